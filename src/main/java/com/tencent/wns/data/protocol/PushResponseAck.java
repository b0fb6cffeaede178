/*
 * Acknowledges a received push. setNeedResponse(false) marks that no reply is expected, so both
 * result handlers only log. getBusiData builds a PushRsp from the UID in the local B2 ticket, the
 * push time and mark in PushRspData, and the power-saving flag as byte 1 or 0.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.PUSHAPI.PushRsp;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.WupTool;

public class PushResponseAck extends Request {
	private final static String TAG = "PushResponseAck";
	
	byte[] UID = null;
	boolean isInPowerSavingMode = false;
	
	PushRspData pushRspData = null;
	
	/**
	 * Push time and mark echoed back in the acknowledgement; defaults are 0 and an empty string.
	 */
	public static class PushRspData{
		private long pushTime =0;
		private String Mark = "";
		
		public PushRspData(long pushTime, String Mark){
			setPushTime(pushTime);
			setMark(Mark);
		}
		
		public long getPushTime() {
			return pushTime;
		}
		public void setPushTime(long pushTime) {
			this.pushTime = pushTime;
		}
		public String getMark() {
			return Mark;
		}
		public void setMark(String mark) {
			Mark = mark;
		}
		
	};

	public PushResponseAck(long uin, PushRspData rspData, byte [] uid,boolean isInPowerSavingMode) {
		super(uin);
		setNeedResponse(false);
		setCommand("wns.pushrsp");

		B2Ticket ticket = TicketDB.getLocalB2Ticket(uin);
		if (ticket != null) {
			UID = ticket.getUid();
		}
		else {
			UID = null;
		}
		
		pushRspData = rspData;
		this.isInPowerSavingMode = isInPowerSavingMode;
	}

	@Override
	void requestSuccess(QmfDownstream response) {
		WnsLog.i(TAG, String.format("[S:%d] ", this.getSeqNo()).concat("requestSuccess"));
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", this.getSeqNo()).concat("requestFailed errCode = ") + errCode);
	}

	@Override
	byte[] getBusiData() {
		// rspData must be non-null, because its fields are read here directly without a check.
		PushRsp rsp = new PushRsp(this.UID, this.pushRspData.pushTime,
				pushRspData.Mark, (isInPowerSavingMode)? (byte)1 : 0 , Convert.bytesToASCIIString(UID));
		byte[] body = WupTool.encodeWup(rsp);
		return body;
	}
	
}
