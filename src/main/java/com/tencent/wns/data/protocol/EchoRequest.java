/*
 * Sends a zero-filled body of a chosen size under the echo command; success and failure are only
 * logged and no callback is invoked.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class EchoRequest extends Request {
	
	private static final String TAG = "EchoRequest";

	/**
	 * The default of 128 is always replaced by the constructor argument; a negative size makes
	 * getBusiData throw NegativeArraySizeException.
	 */
	private int mBufSize = 128;

	public EchoRequest(long uin, int bufSize) {
		super(uin);
		setCommand(COMMAND.WNS_ECHO);
		mBufSize = bufSize;
		
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, "EchoRequest buildBusiData mBufSize = " + mBufSize);
		
		byte[] busiBuff = new byte[mBufSize];
		
		return (busiBuff);
	}
	
	@Override
	void requestSuccess(QmfDownstream rspPack) {
		WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "EchoRequest success");
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "EchoRequest Failed errCode = " + errCode);

	}
	
}
