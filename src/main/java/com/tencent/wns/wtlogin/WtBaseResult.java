/*
 * Base result of a login SDK task, holding only its error code.
 */
package com.tencent.wns.wtlogin;

/**
 * 登录 SDK 任务的结果
 */
public class WtBaseResult {
	private int errCode;

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
}
