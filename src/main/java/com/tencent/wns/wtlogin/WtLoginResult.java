/*
 * Login outcome passed to WtLoginListener: the error code from the base class, plus account
 * information, an A2 ticket, an error message or a verify-code image.
 */
package com.tencent.wns.wtlogin;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;

/**
 * 登录结果: 账号信息, A2 票据, 或验证码图片
 */
public class WtLoginResult extends WtBaseResult {
	/**
	 * Fields stay null unless set; WtLoginTask.run sets only the error code.
	 */
	private AccountInfo accountInfo;
	private A2Ticket a2Ticket;
	private String errMsg;
	private byte[] verifyCodeImage;

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}

	public A2Ticket getA2Ticket() {
		return a2Ticket;
	}

	public void setA2Ticket(A2Ticket a2Ticket) {
		this.a2Ticket = a2Ticket;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public byte[] getVerifyCodeImage() {
		return verifyCodeImage;
	}

	public void setVerifyCodeImage(byte[] image) {
		this.verifyCodeImage = image;
	}
}
