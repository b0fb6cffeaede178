/*
 * Wraps the wtlogin SDK helper. Each request method forwards to an SDK call and passes the return
 * code through convertErrorCode. The SDK's On* overrides feed results into three dispatch methods
 * (login, register, state-pass), which forward them to the single HelperCallback held in a field.
 * Login and state-pass codes are converted before forwarding, and registration codes go through as
 * received. Errors raised inside the SDK go to onLoginError or onRegError. While the callback is
 * null, results are dropped; it is set at construction and can be replaced with setCallback.
 */
package com.tencent.wns.wtlogin;

import android.content.Context;

import com.tencent.base.util.StrUtils;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

import java.io.UnsupportedEncodingException;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

/*
 * WtloginHelper 增强.
 */
public class WtBaseHelper extends WtloginHelper implements Const.WtLogin {

	/**
	 * Final mode argument of each SDK sign-in call in this class: the login overloads, sync, open
	 * and refresh.
	 */
	public static final int ASYNC = 0;

	/**
	 * Receives every result this helper forwards. Login and state-pass codes arrive already
	 * converted by convertErrorCode; registration codes and onRegError values arrive as the SDK
	 * gave them.
	 */
	public static interface HelperCallback {

		void onLoginResult(String userAccount, long appId, long subAppId, WUserSigInfo userSigInfo, byte[] verifyCode, int ret, boolean isSync, String errMsg);

		void onRegisterResult(int action, int type, int ret, String msg, int next_chk_time, int total_time_over, long uin, byte[] supersig, String mobile, String url, byte[] pic);

		void onStatePassResult(int action, String userAccount, byte[] appName, byte[] errMsg, long time, int ret, byte[][] data);

		void onLoginError(int cmd);

		void onRegError(int ret);
	}

	// -----> field
	private HelperCallback callback;

	// <----- field

	public int login(String userAccount, long dwAppid, long subAppid, String password, byte[] passwordMd5, byte[] A1) {
		int ret = -899;
		WUserSigInfo userSigInfo = new WUserSigInfo();
		// Only one credential is used, checked in this order: plain password, then MD5 bytes, then
		// the A1 signature. A non-null password wins even if the others are also given.
		if (password != null) {
			ret = GetStWithPasswd(userAccount, dwAppid, 209650, subAppid, null, false, password, userSigInfo, null, ASYNC);
			ret = convertErrorCode(ret);
		} else if (passwordMd5 != null) {
			// If the byte-to-string step below fails, 0x200 (512) is returned as is, without
			// conversion.
			ret = 0x200;// 使用密码的MD5进行登录
			String md5 = null;
			try {
				// ISO-8859-1 maps each byte to exactly one char, so the MD5 bytes pass through the
				// String unchanged. Java always supports this charset. This call differs from the
				// plain-password one only in its true flag.
				md5 = new String(passwordMd5, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				return ret;
			}
			ret = GetStWithPasswd(userAccount, dwAppid, 209650, subAppid, null, true, md5, userSigInfo, null, ASYNC);
			ret = convertErrorCode(ret);
		} else {
			// With neither password form given, the A1 signature goes in through the sig info
			// object and the password argument is null.
			userSigInfo._userPasswdSig = A1;
			ret = GetStWithPasswd(userAccount, dwAppid, 209650, subAppid, null, false, null, userSigInfo, null, ASYNC);
			ret = convertErrorCode(ret);
		}
		return ret;
	}

	/**
	 * Signs in to a destination app from the session of a source app, without a password. The
	 * result comes back through OnGetStWithoutPasswd.
	 */
	public int login(String userAccount, long dwSrcAppid, long subAppid, long dwDstAppid) {
		int ret = -899;
		WUserSigInfo userSigInfo = new WUserSigInfo();
		ret = GetStWithoutPasswd(userAccount, dwSrcAppid, dwDstAppid, -1, 209650, subAppid, null, userSigInfo, null, null, ASYNC);
		return convertErrorCode(ret);
	}

	/**
	 * Sends the user's answer to a picture check; the outcome comes back through
	 * OnCheckPictureAndGetSt.
	 */
	public int login(String userAccount, byte[] userInput) {
		int ret = -899;
		WUserSigInfo userSigInfo = new WUserSigInfo();
		ret = CheckPictureAndGetSt(userAccount, userInput, userSigInfo, ASYNC);
		return convertErrorCode(ret);
	}

	/**
	 * Asks for tickets for dstAppId from the stored A2, D2 and A2Key under APPID_MSF. It always
	 * returns convertErrorCode(-1001), which is 257, the STARTED value, so the caller always waits
	 * for the callback.
	 */
	public int sync(String userAccount, long dstAppId, long subAppId, byte[] A2, byte[] D2, byte[] A2Key) {
		int ret = -899;
		WUserSigInfo userSigInfo = new WUserSigInfo();
		// Missing tickets are reported through the callback path with code 0x210 before returning,
		// so a waiting task still finishes. 0x210 is 528 and conversion leaves it unchanged.
		// Because the source app is APPID_MSF, isSync is true.
		if ((A2 == null) || (D2 == null) || (A2Key == null)) {
			OnGetStWithoutPasswd(userAccount, APPID_MSF, dstAppId, -1, 209650, null, null, null, 0x210);
			return convertErrorCode(-1001);
		}
		// Reserve layout: a one-byte flag set to 1, then A2, D2 and A2Key in that order.
		byte[][] reserve = new byte[4][];
		reserve[0] = new byte[1];
		reserve[0][0] = 1;
		reserve[1] = A2;
		reserve[2] = D2;
		reserve[3] = A2Key;
		ret = GetStWithoutPasswd(userAccount, APPID_MSF, dstAppId, -1, 209650, subAppId, null, userSigInfo, null, reserve, ASYNC);
		// -1001 means the SDK will answer later. Any other code is already the result, so it is
		// handed to the callback here; for example, -1 arrives there as -743.
		if (ret != -1001) {
			OnGetStWithoutPasswd(userAccount, APPID_MSF, dstAppId, -1, 209650, null, null, null, ret);
		}
		return convertErrorCode(-1001);
	}

	public int open(String userAccount, long srcAppId, long dstSubAppId) {
		WUserSigInfo userSigInfo = new WUserSigInfo();
		// Destination is fixed to APPID_OPEN_PLATFORM, with 0x40c0 where the other calls pass
		// 209650. isSync in the callback is true only if srcAppId is APPID_MSF.
		int ret = GetStWithoutPasswd(userAccount, srcAppId, APPID_OPEN_PLATFORM, -1, 0x40c0, dstSubAppId, null, userSigInfo, null, null, ASYNC);
		return convertErrorCode(ret);
	}

	/**
	 * Asks for a new verification picture; it arrives in OnRefreshPictureData.
	 */
	public int refresh(String userAccount) {
		int ret = -899;
		ret = RefreshPictureData(userAccount, ASYNC);
		return convertErrorCode(ret);
	}

	public long getUinByNameAccount(String nameAccount) {
		long uin = 0;
		// Empty input gives 0. Input under 11 chars that parses as a long is the number itself,
		// e.g. "10001" gives 10001. Anything else, such as "abc" or an 11-digit string, is looked
		// up in the SDK's stored user info.
		if (StrUtils.isTextEmpty(nameAccount)) {
			return uin;
		} else if (nameAccount.length() < 11) {
			try {
				return Long.parseLong(nameAccount);
			} catch (NumberFormatException e) {
			}
		}
		WloginSimpleInfo info = new WloginSimpleInfo();
		GetBasicUserInfo(nameAccount, info);
		uin = info._uin;
		return uin;
	}

	public int queryAccount(String userAccount, int type, long appid) {
		// getBytes uses the platform default charset. A null account throws NullPointerException
		// before the SDK is called.
		int ret = RegQueryAccount(type, userAccount.getBytes(), appid);
		return convertErrorCode(ret);
	}

	public int submitMobile(String mobile, String appName, long appid, String appVersion, int country, int language, int sigpictype) {
		// Each string is sent as default-charset bytes, so none of them may be null.
		int ret = RegSubmitMobile(mobile.getBytes(), appName.getBytes(), appVersion.getBytes(), country, language, sigpictype, appid);
		return convertErrorCode(ret);
	}

	public int submitCheckMsg(String msg) {
		int ret = RegSubmitMsgChk(msg);
		return convertErrorCode(ret);
	}

	public int resendDownloadMsg() {
		int ret = RegRequestServerResendMsg();
		return convertErrorCode(ret);
	}

	public int queryUploadMsgStatus() {
		int ret = RegQueryClientSendedMsgStatus();
		return convertErrorCode(ret);
	}

	public int submitPassword(String msg, String cgiMsg, String password, int version) {
		int ret = RegGetAccount(msg, cgiMsg, password, version);
		return convertErrorCode(ret);
	}

	public int verify2DCode(String userAccount, long appid, boolean isVerify, byte[] crCode, int[] tlv, int version) {
		int ret = VerifyCode(userAccount, appid, isVerify, crCode, tlv, version);
		return convertErrorCode(ret);
	}

	public int close2DCode(String userAccount, long appid, byte[] appName, int version, byte[][] data) {
		int ret = CloseCode(userAccount, appid, appName, version, data);
		return convertErrorCode(ret);
	}

	///////////// 回调 /////////////

	public void onLoginResult(String userAccount, long appId, long subAppId, WUserSigInfo userSigInfo, byte[] verifyCode, int ret, boolean isSync) {
		// While no callback is set, nothing is converted or forwarded.
		if (callback != null) {
			ret = convertErrorCode(ret);

			String errMsg = null;
			// The SDK's last error message is preferred. The local table, keyed by the converted
			// code, is the fallback.
			ErrMsg msg = GetLastErrMsg();
			if (msg == null) {
				errMsg = com.tencent.wns.data.Error.getErrorMessage(ret);
			} else {
				errMsg = msg.getMessage();
			}
			callback.onLoginResult(userAccount, appId, subAppId, userSigInfo, verifyCode, ret, isSync, errMsg);
		}
	}

	public void onRegisterResult(int action, int type, int ret, String msg, int next_chk_time, int total_time_over, long uin, byte[] supersig, String mobile, String url, byte[] pic) {
		if (callback != null) {
			// Registration codes are forwarded unchanged, unlike the login and state-pass paths.
			callback.onRegisterResult(action, type, ret, msg, next_chk_time, total_time_over, uin, supersig, mobile, url, pic);
		}
	}

	public void onStatePassResult(int action, String userAccount, byte[] appName, byte[] errMsg, long time, int ret, byte[][] data) {
		if (callback != null) {
			callback.onStatePassResult(action, userAccount, appName, errMsg, time, convertErrorCode(ret), data);
		}
	}

	// WLogin 错误码不好统一处理，这里将错误码重写一遍
	public int convertErrorCode(int errCode) {
		int error = errCode;
		// Negative SDK codes fold to -744 - code, so -1001 becomes 257 and -1 becomes -743. Zero
		// and positive codes, such as 2, are returned unchanged.
		if (errCode < 0) {
			error = -744 - errCode;
		}
		return error;
	}

	/**
	 * Reads a 4-byte entry count, then for each entry a 1-byte key length, the key, a 4-byte value
	 * length and the value. Returns the value of the first "pic_reason" key. Returns null when the
	 * buffer has fewer than 4 bytes or no such key is reached. Keys and values decode with the
	 * platform default charset.
	 */
	public static String getImagePrompt(String userAccount, byte[] imagePrompt) {
		String prompt_value = null;
		if (imagePrompt != null && imagePrompt.length > 3) {
			int pos = 0;
			int dwCnt = util.buf_to_int32(imagePrompt, pos);
			pos += 4;
			for (int i = 0; i < dwCnt; i++) {

				if (imagePrompt.length < pos + 1) {
					break;
				}

				int key_len = util.buf_to_int8(imagePrompt, pos);
				pos += 1;
				if (imagePrompt.length < pos + key_len) {
					break;
				}

				String key_data = new String(imagePrompt, pos, key_len);
				pos += key_len;
				if (imagePrompt.length < pos + 2) {
					break;
				}

				int value_len = util.buf_to_int32(imagePrompt, pos);
				pos += 4;
				if (imagePrompt.length < pos + value_len) {
					break;
				}

				String value = new String(imagePrompt, pos, value_len);
				pos += value_len;
				// Every entry read is logged at warning level.
				WnsLog.w("WtLogin", "key_data:" + key_data + " value:" + value);
				// The first match ends the scan; later entries are never read.
				if (key_data.equals("pic_reason")) {
					prompt_value = value;
					break;
				}
			}

		}
		return prompt_value;
	}

	/**
	 * The callback is set before any request can run. SetTimeOut applies DefTimeout to later SDK
	 * calls.
	 */
	public WtBaseHelper(Context context, HelperCallback cb) {
		super(context);
		setCallback(cb);
		SetTimeOut(DefTimeout);
	}

	public void setCallback(HelperCallback callback) {
		this.callback = callback;
	}

	public HelperCallback getCallback() {
		return callback;
	}

	@Override
	public void OnException(Exception e, int cmd) {
		WnsLog.e("WtLogin", "WtLogin 异步线程出现异常 ", e);
		if (getCallback() != null) {
			getCallback().onLoginError(cmd);
		}
	}

	@Override
	public void OnRegError(int ret) {
		WnsLog.e("WtLogin", "WtLogin 注册发生错误 => " + ret);
		if (getCallback() != null) {
			getCallback().onRegError(ret);
		}
	}

	@Override
	public void OnGetStWithPasswd(String userAccount, long dwAppid, int dwMainSigMap, long dwSubDstAppid, String userPasswd, WUserSigInfo userSigInfo, int ret) {
		onLoginResult(userAccount, dwAppid, dwSubDstAppid, userSigInfo, null, ret, false);
	}

	@Override
	public void OnGetStWithPasswd(String userAccount, long dwAppid, int dwMainSigMap, long dwSubDstAppid, long[] dwSubAppid, String userPasswd, WUserSigInfo userSigInfo, byte[][] st, int ret) {
		onLoginResult(userAccount, dwAppid, dwSubDstAppid, userSigInfo, null, ret, false);
	}

	@Override
	public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, WUserSigInfo userSigInfo, int ret) {
		onLoginResult(userAccount, dwDstAppid, dwSubDstAppid, userSigInfo, null, ret, dwSrcAppid == APPID_MSF);
	}

	@Override
	public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, long[] dwDstSubAppid, WUserSigInfo userSigInfo, byte[][] st, int ret) {
		onLoginResult(userAccount, dwDstAppid, dwSubDstAppid, userSigInfo, null, ret, dwSrcAppid == APPID_MSF);
	}

	@Override
	public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, int ret) {
		onLoginResult(userAccount, 0, -1, userSigInfo, null, ret, false);
	}

	@Override
	public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, byte[][] st, int ret) {
		onLoginResult(userAccount, 0, -1, userSigInfo, null, ret, false);
	}

	@Override
	public void OnRefreshPictureData(String userAccount, byte[] pictureData, int ret) {
		onLoginResult(userAccount, 0, -2, null, pictureData, ret, false);
	}

	@Override
	public void OnRegSubmitMsgChk(int ret) {
		onRegisterResult(REG_SUBMIT_CHECKMSG, 0, ret, null, 0, 0, 0, null, null, null, null);
	}

	@Override
	public void OnRegRequestServerResendMsg(int ret, int next_chk_time, int total_time_over) {
		onRegisterResult(REG_RESEND_DOWN_MSG, 0, ret, null, next_chk_time, total_time_over, 0, null, null, null, null);
	}

	@Override
	public void OnRegGetAccount(int ret, long uin, byte[] supersig) {
		onRegisterResult(REG_SUBMIT_PASSWORD, 0, ret, null, 0, 0, uin, supersig, null, null, null);
	}

	@Override
	public void OnRegQueryClientSendedMsgStatus(int ret, int next_chk_time, int total_time_over) {
		onRegisterResult(REG_QUERY_UPMSG_STATUS, 0, ret, null, next_chk_time, total_time_over, 0, null, null, null, null);
	}

	@Override
	public void OnRegQueryAccount(int ret, byte[] msg) {
		onRegisterResult(REG_QUERY_ACCOUNT, 0, ret, msg == null ? null : new String(msg), 0, 0, 0, null, null, null, null);
	}

	@Override
	public void OnRegCheckDownloadMsg(int ret, String msg) {
		onRegisterResult(REG_SUBMIT_MOBILE, REG_CHECK_DOWN_MSG, ret, msg, 0, 0, 0, null, null, null, null);
	}

	@Override
	public void OnRegCheckUploadMsg(String mobile, String msg) {
		onRegisterResult(REG_SUBMIT_MOBILE, REG_CHECK_UP_MSG, 0, msg, 0, 0, 0, null, mobile, null, null);
	}

	@Override
	public void OnRegCheckValidImg(byte[] pic, byte[] sig) {
		onRegisterResult(REG_SUBMIT_MOBILE, REG_CHECK_PIC, 0, null, 0, 0, 0, sig, null, null, pic);
	}

	@Override
	public void OnRegCheckValidUrl(String url) {
		onRegisterResult(REG_SUBMIT_MOBILE, REG_CHECK_URL, 0, null, 0, 0, 0, null, null, url, null);
	}

	@Override
	public void OnVerifyCode(String userAccount, byte[] appName, long time, byte[][] data, byte[] errMsg, int ret) {
		onStatePassResult(STATEPASS_VERIFY, userAccount, appName, errMsg, time, ret, data);
	}

	@Override
	public void OnCloseCode(String userAccount, byte[] appName, long time, byte[] errMsg, int ret) {
		onStatePassResult(STATEPASS_CLOSE, userAccount, appName, errMsg, time, ret, null);
	}
}
