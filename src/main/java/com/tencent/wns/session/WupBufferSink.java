/*
 * Receiver for what a buffer splits out: down-stream packets, TLV segments with their compression
 * details, and timeouts by sequence number.
 */
package com.tencent.wns.session;

/**
 * WupBuffer 拆出的包
 */
public interface WupBufferSink {
	boolean OnRecvDownStream(byte[] downStreamBuf);

	boolean OnRecvTlv(boolean isCompressed, boolean isLast, int uncompressLen, byte[] tlv);

	boolean OnAddTimeOut(int seqNo);
}
