/*
 * Logs the user off by sending the UID from the stored B2 ticket, both as bytes and as an ASCII
 * string. Success reaches the callback with code 0 and null data, and failures are passed on with
 * their code and message.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginOff;
import com.tencent.wns.util.WupTool;

public class LogoffRequest extends Request {
	
	private static final String TAG = "LogoffRequest";
	
	/**
	 * Filled from the local B2 ticket at construction and null when none exists; setUid can
	 * replace it before the body is built.
	 */
	byte uid[] = null;
	
	public LogoffRequest(long uin) {
		super(uin);
		B2Ticket b2Ticket = TicketDB.getLocalB2Ticket(uin);
		if (b2Ticket != null) {
			uid = b2Ticket.getUid();
		} else {
			uid = null;
		}
		setCommand(COMMAND.WNS_B2LOGOFF);
	}

	@Override
	byte[] getBusiData() {
		WnsCmdLoginOff loginOff = new WnsCmdLoginOff(uid, Convert.bytesToASCIIString(uid));
		return (WupTool.encodeWup(loginOff));
	}

	@Override
	void requestSuccess(QmfDownstream rspPack) {
		// The reply is never read, so even a null packet yields the code-0 callback.
		WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "LogoffRequest success");
		if (mCallback != null) {
			mCallback.onDataSendSuccess(getResponseUin(), 0, null, false);
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "LogoffRequest Failed errCode = " + errCode);
		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}
	
	public byte[] getUid() {
		return uid;
	}

	public void setUid(byte[] uid) {
		this.uid = uid;
	}
}
