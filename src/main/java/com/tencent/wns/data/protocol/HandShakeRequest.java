/*
 * Sends the handshake through an EmptyCryptor, so no stored ticket is needed. The request says
 * whether a redirect is wanted and carries the connection-manager info: IP principle, APN type and
 * background flag. The whole reply packet goes to the callback before any decoding. The body is
 * then decoded only to record, as a statistic, the first redirect address if one exists. On
 * failure the callback runs first and a statistic follows; error code 526 also records WupTool's
 * last error and forces the access collector to deliver and flush.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.config.Operator;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;

public class HandShakeRequest extends Request {
	private static final String TAG = "HandShakeRequest";

	boolean needRedirect = false;
	
	private byte ipPrinciple = 4;
	private byte apnType = Operator.Unknown.operatorCode();
	private byte isBackground = 0;

	/**
	 * The callback is installed at construction rather than by the caller afterwards.
	 */
	public HandShakeRequest(long uin, boolean needRedirect, OnDataSendListener callback, byte initIPPrinciple, byte apnType, byte isBackground) {
		super(uin);
		setCommand(COMMAND.WNS_HANDSHAKE);
		setCallback(callback);
		this.needRedirect = needRedirect;
		
		ipPrinciple = initIPPrinciple;
		this.apnType = apnType;		
		this.isBackground = isBackground;
	}

	@Override
	protected Cryptor getCryptor() {
		// The handshake is not encrypted, whatever ticket is stored locally.
		return new EmptyCryptor();
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, "getBusiData needRedirect = " + needRedirect + ",ipPrinciple = " + ipPrinciple + ",apnType =" + apnType + ",isBackground = " + isBackground);
		WnsCmdHandShakeReq handShakeReq = new WnsCmdHandShakeReq(needRedirect ? 1 : 0, new SdkConnMgrInfo(ipPrinciple, apnType, isBackground));
		return (WupTool.encodeWup(handShakeReq));
	}

	@Override
	void requestSuccess(QmfDownstream rspPack) {
		if (rspPack != null) {
			WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "HandShakeRequest success");
			if (mCallback != null) {
				// The full packet is handed over with code 0 whether or not the body later
				// decodes.
				mCallback.onDataSendSuccess(getResponseUin(), 0, rspPack, false);
			}
			if (rspPack.BusiBuff != null && rspPack.BusiBuff.length > 0) {
				WnsCmdHandShakeRsp handShakeRsp = WupTool.decodeWup(WnsCmdHandShakeRsp.class, rspPack.BusiBuff);
				if (handShakeRsp != null && handShakeRsp.redirect != null
						&& handShakeRsp.redirect.size() > 0) {
					// Only the first redirect entry is reported, even when several are returned.
					WnsIpInfo ipInfo = handShakeRsp.redirect.get(0);
					StringBuilder redirectInfo = new StringBuilder();
					redirectInfo.append("need redirect ");
					redirectInfo.append("ip = ");
					// The int IP is split into four bytes and then formatted as dotted IPv4 text.
					redirectInfo.append(Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip)));
					redirectInfo.append(",port = ");
					redirectInfo.append(ipInfo.port);
					statistic("wns.internal.handshake", rspPack, redirectInfo.toString());
				} else {
					statistic("wns.internal.handshake", rspPack, "no need redirect");
				}
			} else {
				statistic("wns.internal.handshake", rspPack, "no need redirect");
			}
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "HandShakeRequest Failed errCode = " + errCode);
		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
		String deliverResult = "no need redirect";
		// Only error code 526 appends WupTool.getLastError() to the message and forces an
		// immediate deliver and flush of collected access data.
		if (errCode == 526) {
			StringBuilder failInfo = new StringBuilder();
			failInfo.append(deliverResult);
			failInfo.append(" current errMessage = ");
			failInfo.append(WupTool.getLastError());
			statistic("wns.internal.handshake", errCode, failInfo.toString());
			AccessCollector.getInstance().forceDeliver();
			AccessCollector.getInstance().flush();
		} else {
			statistic("wns.internal.handshake", errCode, deliverResult);
		}
	}
	
}
