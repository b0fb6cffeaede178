/*
 * Asks for the app's configuration by sending the app ID and the stored config cookies, then
 * passes the decoded config response to the callback with code 0.
 */
package com.tencent.wns.data.protocol;

import QMF_PROTOCAL.mobile_get_config_req;
import QMF_PROTOCAL.mobile_get_config_rsp;

import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.WupTool;

public class GetConfigRequest extends Request {
	private static final String TAG = "GetConfigRequest";

	public GetConfigRequest(long uin) {
		super(uin);
		setCommand(COMMAND.WNS_GETCONFIG);
	}

	@Override
	byte[] getBusiData() {		
		// The second argument is where HeartBeatReqeust passes its scene byte; here it is fixed at
		// 0.
		mobile_get_config_req getConfigReq = new mobile_get_config_req(Request.getAppID(), 0, 
				ConfigManager.getInstance().getConfigCookies());
		return (WupTool.encodeWup(getConfigReq));
	}

	@Override
	void requestSuccess(QmfDownstream rspPack) {
		// A null packet or an empty body ends here silently, with no log and no callback.
		if (rspPack != null && (rspPack.BusiBuff != null && rspPack.BusiBuff.length > 0)) {
			WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "GetConfigRequest success");
			mobile_get_config_rsp getconfigRsp = WupTool.decodeWup(mobile_get_config_rsp.class, rspPack.BusiBuff);
			// A failed decode is only logged, so the listener hears nothing for this reply.
			if (getconfigRsp == null) {
				WnsLog.e(TAG, "mobile_get_config_rsp null");
			} else {
				if (mCallback != null) {
					mCallback.onDataSendSuccess(getResponseUin(), 0, getconfigRsp, false);
				}
			}
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "GetConfigRequest Failed errCode = " + errCode);
		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}
}
