/*
 * A request that reports speed-test results: it copies the non-null entries of the given list,
 * encodes them as a WnsCmdSpeed4TestReq for the body, and on success or failure clears the list
 * and forwards the result to the callback.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdSpeed4TestReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wns.util.WupTool;

import java.util.ArrayList;

public class SpeedTestReportRequest extends Request {
	private final static String TAG = "SpeedTestReportRequest";
	/**
	 * Set to null once a reply or failure arrives.
	 */
	ArrayList<WnsReportTestIpInfo> ipList = new ArrayList<WnsReportTestIpInfo>();

	public SpeedTestReportRequest(long uin, ArrayList<WnsReportTestIpInfo> iplist) {
		super(uin);
		this.setCommand("wns.speed4test");
		for (WnsReportTestIpInfo info : iplist) {
			if (info != null) {
				ipList.add(info);
			}
		}
	}

	@Override
	void requestSuccess(QmfDownstream stream) {
		WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "Speed Test Report success");
		if (ipList != null) {
			ipList.clear();
			ipList = null;
		}

		if (mCallback != null) {
		    // Success always reports code 0 with no stream.
		    mCallback.onDataSendSuccess(getResponseUin(), 0, null, false);
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
	    WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "Speed Test Report Failed errCode = " + errCode);
		if (ipList != null) {
			ipList.clear();
			ipList = null;
		}

		if (mCallback != null) {
		    mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	@Override
	byte[] getBusiData() {
		byte[] data = null;
		WnsCmdSpeed4TestReq speedReq = new WnsCmdSpeed4TestReq();
		speedReq.test_ip_info = ipList;
		data = WupTool.encodeWup(speedReq);

		return data;
	}

	/**
	 * This request does not use a session id.
	 */
	protected boolean requestSessionIdSupported() {
		return false;
	}

}
