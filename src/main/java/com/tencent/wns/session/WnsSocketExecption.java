/*
 * Checked exception for receive errors, carrying a WNS error code in errCode.
 */
package com.tencent.wns.session;

/**
 * 收包出错, errCode 为 WNS 错误码
 */
public class WnsSocketExecption extends Exception {
	public int errCode;

	public WnsSocketExecption(String message, int errCode) {
		super(message);
		this.errCode = errCode;
	}
}
