/*
 * Events that TcpConnection raises from its worker thread for connect results, received bytes,
 * send progress, timeouts and errors.
 */
package com.tencent.wns.network;

/**
 * 连接线程上的事件
 */
public interface IConnectionCallback {
	boolean onStart();

	boolean OnConnect(boolean isSucc, int errcode);

	boolean OnDisconnect();

	boolean onError(int error);

	boolean OnRecv(byte[] buf);

	boolean onSendBegin(int seqNo);

	boolean onSendEnd(int seqNo);

	boolean OnTimeOut(int seqNo, int reason);
}
