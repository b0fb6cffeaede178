/*
 * Receives a request's success, partial TLV chunks and failure, each tagged with the account uin.
 */
package com.tencent.wns.data.protocol;

/**
 * 请求结果回调
 */
public interface OnDataSendListener {
	void onDataSendSuccess(long uin, int code, Object data, boolean hasTlv);

	void onDataSendProgress(long uin, boolean hasNext, byte[] data);

	void onDataSendFailed(long uin, int code, String msg);
}
