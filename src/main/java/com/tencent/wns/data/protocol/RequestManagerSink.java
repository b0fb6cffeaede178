package com.tencent.wns.data.protocol;

/**
 * Callbacks to the owner of a RequestManager, with the sequence number as cookie.
 */
public interface RequestManagerSink {
	/**
	 * 是否真实发送过;
	 * @param dwCookie
	 * @return
	 */
	boolean isSendDone(int dwCookie);
	
	/**
	 * 重发;
	 * @param request
	 * @return
	 */
	boolean reSend(Request request); 
}
