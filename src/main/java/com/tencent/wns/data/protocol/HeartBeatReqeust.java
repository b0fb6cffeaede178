/*
 * Builds the heartbeat, which carries the UID from the stored B2 ticket, the push time,
 * connection-manager info, a sham flag and a scene byte. buildExtraData also attaches a config
 * request in the extra data. On a reply, a non-empty body goes to BusinessPush. A config response
 * found in the extra data is decoded, and unzipped when flagged, then passed to the callback with
 * code 548. A statistic is recorded and the callback then gets code 0 with null data, so one reply
 * can produce a 548 call followed by a 0 call.
 */
package com.tencent.wns.data.protocol;

import QMF_PROTOCAL.mobile_get_config_req;
import QMF_PROTOCAL.mobile_get_config_rsp;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.data.Convert;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHeartBeat;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;

public class HeartBeatReqeust extends Request {
	private static final String TAG = "HeartBeatReqeust";

	/**
	 * Read once in the constructor from the local B2 ticket; stays null when no ticket exists for
	 * the UIN.
	 */
	byte[] UID = null;
	
	private byte ipPrinciple = 4;
	private byte apnType = Operator.Unknown.operatorCode();
	private byte isBackground = 0;
	
	private byte mScene;
	
	private boolean isShamHeartBeat = false;

	public HeartBeatReqeust(long uin, byte ipPrinciple, byte apnType, byte isBackground, boolean isShamHeartBeat, byte scene) {
		super(uin);
		setCommand(COMMAND.WNS_HEARTBEAT);
		B2Ticket b2ticket = TicketDB.getLocalB2Ticket(uin);
		if (b2ticket != null) {
			UID = b2ticket.getUid();
		} else {
			UID = null;
		}
		
		this.ipPrinciple = ipPrinciple;
		this.apnType = apnType;		
		this.isBackground = isBackground;	
		
		this.isShamHeartBeat = isShamHeartBeat;
		
		mScene = scene;
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, "getBusiData UID = " + Convert.bytesToASCIIString(UID));
		long pushTime = BusinessPush.Instance().getPushTime();
		
		// The cast narrows the long push time to int, keeping only its low 32 bits; the sham flag
		// is sent as the byte 1 or 0.
		WnsCmdHeartBeat heartBeatReq = new WnsCmdHeartBeat(UID, (int) pushTime, 
				new SdkConnMgrInfo(ipPrinciple, apnType, isBackground), 
				Convert.bytesToASCIIString(UID), (byte) (isShamHeartBeat ? 1 : 0), mScene);
		return (WupTool.encodeWup(heartBeatReq));
	}

	@Override
	void requestSuccess(QmfDownstream rspPack) {
		if (rspPack != null) {
			WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "HeartBeatReqeust success");
			if (rspPack.BusiBuff != null && rspPack.BusiBuff.length > 0) {
				if (mCallback != null) {
					// Push handling depends on a listener: with mCallback null the body is skipped
					// entirely, not just the notification.
					BusinessPush.Instance().handlePush(rspPack);
				}
			}
			if (rspPack.Extra != null && rspPack.Extra.length > 0) {
				UniAttribute attr = new UniAttribute();
				attr.decode(rspPack.Extra);
				
				if (attr.containsKey("conf_info_rsp_len")) {
					// Two shapes are accepted. With conf_info_rsp_len present, conf_info_rsp holds
					// bytes to decode; without it, conf_info_rsp is read as an already-built
					// mobile_get_config_rsp.
					int lenAfterUnCompressSrv = (Integer) attr.get("conf_info_rsp_len");
					byte[] body = (byte[]) attr.get("conf_info_rsp");
					mobile_get_config_rsp getConfigRsp = null;
					// a non-zero length means the config response is zip-compressed
					if (lenAfterUnCompressSrv != 0) {
						// If no ZIP codec is available, getConfigRsp stays null and no config
						// callback is made.
						ICompression codec = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
						if (codec != null) {
							byte [] unzippedBody = codec.decompress(body);
							getConfigRsp = WupTool.decodeWup(mobile_get_config_rsp.class, unzippedBody);
						}
					} else {
						getConfigRsp = WupTool.decodeWup(mobile_get_config_rsp.class, body);
					}
					
					if(getConfigRsp != null && mCallback != null){
						// Code 548 marks this as the config delivery, distinct from the final
						// code-0 call.
						mCallback.onDataSendSuccess(getResponseUin(), 548, getConfigRsp, false);
					}
				}else{
					mobile_get_config_rsp getConfigRsp = (mobile_get_config_rsp) attr.get("conf_info_rsp");
					if(getConfigRsp != null && mCallback != null){
			    		mCallback.onDataSendSuccess(getResponseUin(), 548, getConfigRsp, false);
					}
				}
			} 
			statistic("wns.internal.heartbeat", rspPack,  "protocol = " + getProtocol());
			if (mCallback != null) {
				// Sent for every non-null reply, after any 548 config delivery; the data argument
				// is always null here.
				mCallback.onDataSendSuccess(getResponseUin(), 0, null, false);
			}
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "HeartBeatReqeust Failed errCode = " + errCode);
		// For 526 the statistic carries only WupTool's last error. The callback runs after the
		// statistic, the reverse of HandShakeRequest's order.
		if (errCode == 526) {
			statistic("wns.internal.heartbeat", errCode, WupTool.getLastError());
			AccessCollector.getInstance().forceDeliver();
			AccessCollector.getInstance().flush();
		}else {
			statistic("wns.internal.heartbeat", errCode, "protocol = " + getProtocol());
		}
		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	@Override
    protected void buildExtraData(UniAttribute attr) {
		// Uses this heartbeat's scene, so the heartbeat also asks for configuration;
		// requestSuccess reads the matching conf_info_rsp.
		mobile_get_config_req getConfigReq = new mobile_get_config_req(Request.getAppID(), mScene,
				ConfigManager.getInstance().getConfigCookies());
		attr.put("conf_info_req", getConfigReq);
    }
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(" seqNO = ");
		strBuilder.append(getSeqNo());
		strBuilder.append(" command = ");
		strBuilder.append(getCommand());
		strBuilder.append(" isShamHeartBeat = ");
		strBuilder.append(isShamHeartBeat);
		return strBuilder.toString();
	}
}
