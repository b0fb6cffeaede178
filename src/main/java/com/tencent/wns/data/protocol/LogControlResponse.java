/*
 * Answers the server's log-control command with a one-shot request whose body carries the current
 * time in seconds and 0; no reply is awaited and only a failure is logged.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlRsp;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.WupTool;

/**
 * 回应服务器的日志上报指令(wns.logcontrol), 不等回包
 */
public class LogControlResponse extends Request {
	private static final String TAG = "LogControlResponse";

	public LogControlResponse(long uin) {
		super(uin);
		// With needResponse false no downstream packet is expected, which is why requestSuccess
		// has nothing to do.
		setNeedResponse(false);
		setCommand(COMMAND.WNS_LOGCTRL);
	}

	@Override
	byte[] getBusiData() {
		return WupTool.encodeWup(new WnsCmdLogControlRsp((int) (System.currentTimeMillis() / 1000), 0));
	}

	@Override
	void requestSuccess(QmfDownstream stream) {
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, "log control response failed errCode = " + errCode);
	}
}
