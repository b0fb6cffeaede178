/*
 * Runs the login for a client that has no UIN yet. getBusiData creates a key pair and sends the
 * public key with the id, keeping the private key in mPriKey. requestSuccess reads the assigned
 * uin and the server's public key from the response Extra, then uses them with mPriKey to decrypt
 * BusiBuff. It decodes the result into a WnsCmdLoginRsp and hands the callback a B2Ticket.
 * getBusiData must therefore run before requestSuccess. getCryptor returns an EmptyCryptor, so the
 * request layer applies no cipher of its own.
 */
package com.tencent.wns.data.protocol;

import QMF_SERVICE.WnsCmdLoginNoUinReq;
import QMF_SERVICE.WnsCmdLoginNoUinRsp;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.Tea;

import java.security.KeyPair;

public class NoUinRequest extends Request {
	private final static String TAG = "NoUinRequest";
	private String mId;
	/**
	 * Encoded public key from the last getBusiData call; it is sent as the request body's key.
	 */
	private byte[] mKey;
	/**
	 * Encoded private key from the same key pair, used later to agree on the key for the reply.
	 */
	private byte[] mPriKey;

	public NoUinRequest(String id) {
		// Starts with the fixed uin 19999, which getBusiData passes to key generation;
		// requestSuccess replaces it with the server's uin.
		super(19999L);
		setCommand("wns.loginnouin");
		setId(id);
		
		WnsLog.i(TAG, "NoUinRequest init");
	}
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
	}

	@Override
	void requestSuccess(QmfDownstream response) {
		if (response != null) {
			// If decoding Extra throws, uin stays 0 and the key stays null, so both failure checks
			// below fire.
			long uin = 0L;
			byte[] server_pub_key = null;
			try {
				UniAttribute uniAttribute = new UniAttribute();
				uniAttribute.decode(response.Extra);
				WnsCmdLoginNoUinRsp loginRsp = (WnsCmdLoginNoUinRsp) uniAttribute
						.get("wns.loginnouin");
				uin = loginRsp.uin_id;
				server_pub_key = loginRsp.public_serverkey;
				
			} catch (Exception e) {
				WnsLog.e(TAG, "Extra Decode Failed", e);
			}
			setUIN(uin);
			setResponseUin(uin);

			// A uin below 1, including the default 0, counts as an invalid server answer.
			if (uin < 1 && mCallback != null) {
				mCallback.onDataSendFailed(0L, 3013, "服务器回应UIN错误");
			}
			
			if (server_pub_key == null && mCallback != null) {
				mCallback.onDataSendFailed(uin, 526, "服务器的公钥获取失败");
			}
			
			byte[] busiData = response.BusiBuff;
			if (busiData != null) {
				try {
					// shared key from our private key and the server's public key
					byte[] sharedKey = Tea.agree(mPriKey, server_pub_key);
					if (sharedKey != null) {
						busiData = Tea.decrypt(busiData, sharedKey);
					} else {
						// A null shared key clears the body so that the 526 read failure below is
						// reported.
						busiData = null;
					}
				} catch (Exception e) {
					WnsLog.e(TAG, "Key Agree Failed", e);
					busiData = null;
				}
			}
			
			if (busiData == null || busiData.length <= 0) {
				if (mCallback != null) {
					mCallback.onDataSendFailed(uin, 526, "服务器回应读取失败");	
				}
			} else {
				WnsLog.i(TAG, String.format("[S:%d] ", this.getSeqNo()).concat("UinRequest success"));
				
				WnsCmdLoginRsp rsp = WupTool.decodeWup(WnsCmdLoginRsp.class, busiData);
				if (rsp == null)
				{
					WnsLog.e(TAG, "WnsCmdLoginRsp null");
					if (mCallback != null) {
						mCallback.onDataSendFailed(uin, 526, "服务器回应错误");
					}
				} else {
					if (mCallback != null) {
						mCallback.onDataSendSuccess(uin,  0, new B2Ticket(uin, rsp.B2,
						rsp.GTKEY_B2, rsp.UID), mHasTlv);
					}
				}
			}
			// Statistics and the collector flush run for every non-null response, whether it
			// succeeded or failed.
			statistic("wns.internal.login.b2", response,	"protocol = " + getProtocol());
			AccessCollector.getInstance().forceDeliver();
			AccessCollector.getInstance().flush();
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", this.getSeqNo()).concat("NoUinRequest failed errCode = ") + errCode);
		if (mCallback != null) {
			mCallback.onDataSendFailed(0L, errCode, errMsg);
		}
		statistic("wns.internal.login.b2", errCode, "protocol = " + getProtocol());
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, "NoUinRequest getBusiData");
		
		try {
			// A new key pair is made on each call, so mPriKey always matches the public key sent
			// most recently.
			KeyPair keyPair = Tea.generate(getUIN());
			mKey = keyPair.getPublic().getEncoded();
			mPriKey = keyPair.getPrivate().getEncoded();
		} catch (Exception e) {
			WnsLog.i(TAG, "NoUinRequest getBusiData Faild", e );
			
			// Key generation failed, so no body is returned and mKey and mPriKey keep their
			// earlier values.
			return null;
		}

		WnsCmdLoginNoUinReq loginReq = new WnsCmdLoginNoUinReq(mKey, mId);
		
		byte[] body = WupTool.encodeWup(loginReq);
		
		return body;
	}

	@Override
	protected Cryptor getCryptor() {
		return new EmptyCryptor();
	}
}
