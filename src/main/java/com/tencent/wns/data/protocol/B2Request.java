/*
 * Sends a login request carrying a UID and turns the server's reply into a B2Ticket for the
 * callback. getBusiData encodes the UID twice, once as raw bytes and once as an ASCII string.
 * requestSuccess decodes the login response, hands back the ticket, records a statistic and forces
 * the access collector to deliver and flush. getCryptor chooses the encryption from the locally
 * stored A2 ticket.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

public class B2Request extends Request {
	
	private static final String TAG = "B2Request";
	
	/**
	 * Stays null unless setUID is called; getBusiData reads it when the body is built.
	 */
	byte UID[] = null;
	
	public B2Request(long uin) {
		super(uin);
		setCommand(COMMAND.WNS_B2LOGIN);
		WnsLog.i(TAG, "B2Request init");
	}
	
	public byte[] getUID() {
		return UID;
	}

	public void setUID(byte[] uID) {
		UID = uID;
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, "B2Request getBusiData");
		WnsCmdLoginReq loginReq = new WnsCmdLoginReq(UID, null, 0, Convert.bytesToASCIIString(UID));
		return (WupTool.encodeWup(loginReq));
	}

	@Override
	void requestSuccess(QmfDownstream rspPack) {
		if (rspPack != null) {
			if (rspPack.BusiBuff != null && rspPack.BusiBuff.length > 0) {
				WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "B2Request success");
				WnsCmdLoginRsp loginRsp = WupTool.decodeWup(WnsCmdLoginRsp.class, rspPack.getBusiBuff());
				if (loginRsp == null) {
					WnsLog.e(TAG, "WnsCmdLoginRsp null");
					return;
				}
				if (mCallback != null) {
					// The ticket pairs the UIN from the reply packet with the B2 key, its GTKEY
					// and the UID returned by the server, not the UID that was sent.
					mCallback.onDataSendSuccess(getResponseUin(), 0, new B2Ticket(rspPack.Uin, loginRsp.B2, loginRsp.GTKEY_B2, loginRsp.UID), mHasTlv);
				}
			}
			// Reached for a non-null reply with an empty body as well as after a good decode; a
			// body that fails to decode returns earlier and records nothing.
			statistic("wns.internal.login.b2", rspPack, "protocol = " + getProtocol());
			AccessCollector.getInstance().forceDeliver();
			AccessCollector.getInstance().flush();
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "B2Request failed errCode = " + errCode);
		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
		statistic("wns.internal.login.b2", errCode, "protocol = " + getProtocol());
	}
	
	@Override
	protected Cryptor getCryptor() {
		// Reloads the A2 ticket into the inherited field on every call. With no stored ticket, or
		// a ticket without an ST key, the request goes out through an EmptyCryptor.
		a2ticket = TicketDB.getLocalA2Ticket(getUIN());
		if (a2ticket != null) {
			if (a2ticket.getStKey() != null) {
				return new WNSCryptor(Cryptor.ENC.ST, a2ticket.getStKey());
			} else {
				return new EmptyCryptor();
			}
		} else {
			return new EmptyCryptor();
		}
	}
}
