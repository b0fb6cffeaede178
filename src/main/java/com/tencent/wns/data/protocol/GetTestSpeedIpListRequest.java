/*
 * Asks the server for a list of IPs to speed-test, keyed by the carrier code given to the
 * constructor. Only the test_ip_info part of the decoded reply is passed to the callback, with
 * code 0.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.config.Operator;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTestSpeedIpListReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetTestSpeedIpListRsp;
import com.tencent.wns.util.WupTool;

public class GetTestSpeedIpListRequest extends Request {
	
	private static final String TAG = "GetTestSpeedIpListRequest";
	
	/**
	 * The Unknown default is always overwritten by the constructor argument.
	 */
	byte mOperator = Operator.Unknown.operatorCode();
	
	public GetTestSpeedIpListRequest(long uin, byte operator) {
		super(uin);
		mOperator = operator;
		setCommand(COMMAND.WNS_GET_TEST_IP);
	}

	@Override
	byte[] getBusiData() {
		WnsCmdGetTestSpeedIpListReq getTestSpeedIpListReq = new WnsCmdGetTestSpeedIpListReq(mOperator);
		return (WupTool.encodeWup(getTestSpeedIpListReq));
	}

	@Override
	void requestSuccess(QmfDownstream rspPack) {
		// A null packet or an empty body ends without any callback; a failed decode is logged but
		// also leaves the callback uncalled.
		if (rspPack != null && rspPack.BusiBuff != null && rspPack.BusiBuff.length > 0) {
			WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "GetTestSpeedIpListRequest Success");
			WnsCmdGetTestSpeedIpListRsp getTestSpeedIpListRsp = WupTool.decodeWup(WnsCmdGetTestSpeedIpListRsp.class,
					rspPack.getBusiBuff());
			if (getTestSpeedIpListRsp == null) {
				WnsLog.e(TAG, "WnsCmdGetTestSpeedIpListRsp is null");
			} else {
				if (mCallback != null) {
					mCallback.onDataSendSuccess(getResponseUin(), 0, getTestSpeedIpListRsp.getTest_ip_info(), false);
				}
			}
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "GetTestSpeedIpListRequest Failed errCode= " + errCode);
		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}
	
	/**
	 * Always false, so this request reports that it does not support a session ID.
	 */
	protected boolean requestSessionIdSupported() {
		return false;
	}
}
