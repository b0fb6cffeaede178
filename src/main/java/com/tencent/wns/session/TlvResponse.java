/*
 * One segment of a TLV response, paired with its request; isLast marks the final segment.
 */
package com.tencent.wns.session;

import com.tencent.wns.data.protocol.Request;

/**
 * TLV 回包的一段
 */
public class TlvResponse {
	public final Request request;
	public final boolean isLast;
	public final byte[] data;

	public TlvResponse(Request request, boolean isLast, byte[] data) {
		this.request = request;
		this.isLast = isLast;
		this.data = data;
	}
}
