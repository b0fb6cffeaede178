/*
 * Registers or unregisters push for a uin. The constructor takes the UID from the locally stored
 * B2 ticket, and getBusiData packs that UID with the on/off switch and the push flag into a
 * WnsCmdPushRegisterReq. requestSuccess decodes a WnsCmdPushRegisterRsp and passes its UID to the
 * callback. Every failure path goes through requestFailed, which reports getResponseUin.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterRsp;
import com.tencent.wns.util.WupTool;

public class PushRegisterRequest extends Request {
	private final static String TAG = "PushRegisterRequest";
	
	/**
	 * true to register and false to unregister; the constructor overwrites both defaults.
	 */
	public boolean onoff = true;
	public int pushFlag = 1;
	
	byte[] UID = null;
	
	public PushRegisterRequest(long uin, boolean ONorOFF, int pFlag,byte []uid) {
		super(uin);
		setCommand("wns.push.register");

		// If no B2 ticket is stored for the uin, UID stays null and is sent as null.
		B2Ticket ticket = TicketDB.getLocalB2Ticket(uin);
		if (ticket != null) {
			UID = ticket.getUid();
		}
		else {
			UID = null;
		}
		
		onoff = ONorOFF;
		pushFlag = pFlag;
		WnsLog.i(TAG, "PUSH-REGISTER init, with ON-OFF = " + onoff + " & flag = " + pFlag);
	}

	@Override
	void requestSuccess(QmfDownstream response) {
		if (response != null) {
			WnsLog.i(TAG, String.format("[S:%d] ", this.getSeqNo()).concat("PushRegisterRequest Success"));

			// A missing or empty body fails with 539, a body that fails to decode with 526.
			if (response.getBusiBuff() != null && response.getBusiBuff().length > 0) {
				WnsCmdPushRegisterRsp rsp = WupTool.decodeWup(WnsCmdPushRegisterRsp.class, response.getBusiBuff());
				if (rsp == null) {
					WnsLog.e(TAG, "WnsCmdPushRegisterRsp null");
					// Routing through requestFailed keeps the same logging and callback as a
					// transport failure.
					requestFailed(526, "wns package error");
				}
				else {
					if (mCallback != null) {
						mCallback.onDataSendSuccess(getResponseUin(), 0, rsp.UID, false);
					}
				}
			} else {
				requestFailed(539, "Success But No Data !?");
			}
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", this.getSeqNo()).concat("PUSH-REGISTER Request Failed errCode = ") + errCode);
		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, "PUSH-REGISTER buildBusiData");
		
		// The UID is sent twice, as raw bytes and as an ASCII string.
		WnsCmdPushRegisterReq registerReq = new WnsCmdPushRegisterReq(this.UID, null, onoff, false, (short)0, (short)0, Convert.bytesToASCIIString(UID),pushFlag,"");
		
		byte[] body = WupTool.encodeWup(registerReq);
		
		// never send an empty body
		if (body.length == 0) {
			// The substitute is a one-byte body.
			body = new byte[1];
			body[0] = 32;
		}
		
		return body;
	}
}
