/*
 * Uploads a caller-supplied log byte array unchanged as the request body, with optional
 * compression and a choice between the normal and forced report commands; results are only logged.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class LogReportRequest extends Request{
	public static final String TAG = "LogReportRequest";

	/**
	 * getBusiData returns this same array reference, so the caller's later changes to it are sent
	 * as well.
	 */
	byte[] data = null;

	public LogReportRequest(long uin, byte[] data, boolean compress, boolean reportForce) {
		super(uin);
		this.setNeedCompress(compress);
		
		setCommand(reportForce ? COMMAND.WNS_REPORTLOG_FORCE : COMMAND.WNS_REPORTLOG);
		this.data = data;
	}

	@Override
	byte[] getBusiData() {
		return data;
	}

	@Override
	void requestSuccess(QmfDownstream rspPack) {
		WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "LogReportRequest success");
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "LogReportRequest Failed errCode = " + errCode);	
	}
}
