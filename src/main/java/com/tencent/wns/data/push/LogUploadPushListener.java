package com.tencent.wns.data.push;

import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;

/**
 * 服务器要求上报日志
 */
public interface LogUploadPushListener {
	boolean notifyListener(long uin, WnsCmdLogUploadReq request);
}
