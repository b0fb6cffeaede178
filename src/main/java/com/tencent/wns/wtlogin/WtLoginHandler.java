/*
 * Bridges the application's login requests to the Oicq login and state-pass services and turns
 * their callbacks into results for ServiceManager and the registered WnsListener. Initialization
 * started by initWtLogin reports through onInitComplete and must succeed before a login passes
 * isLoginFuncEnabled. login checks the input and network state, picks a service call by operation
 * type and records the requested login type in mCurrentLoginType, which onLoginSuccessful later
 * uses to build and store the user record. Local failures go through handleWtLoginError into
 * onLoginFail, so they reach ServiceManager.onWtLoginResult the same way as service callbacks.
 */
package com.tencent.wns.WTLogin;

import android.content.Context;

import com.tencent.wns.Configuration.DataModule;
import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Tools.Convert;
import com.tencent.wns.Tools.QRCodeUtil;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsConst;
import com.tencent.wns.WnsListener;
import com.tencent.wns.WnsType;
import com.tencent.wns.oicq.Event;
import com.tencent.wns.oicq.Oicq;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WtLoginHandler implements Event.OicqEvent.OnInitComplete,
		Event.LoginEvent.OnLoginComplete, Event.LoginEvent.OnRefreshVerifyCodeComplete,
		Event.StatePassEvent.OnVerify2DCodeFinished, Event.StatePassEvent.OnClose2DCodeFinished {
	private final String TAG = WtLoginHandler.class.getName();

	private Context mContext = null;
	/**
	 * Set by login before any service call and read back in onLoginSuccessful, so it reflects the
	 * most recent login request.
	 */
	private int mCurrentLoginType = 0;

	public WtLoginHandler(Context theContext) {
		mContext = theContext;
	}

	/**
	 * Starts initialization only while the state is NotAvalible; once it has left that state,
	 * further calls do nothing.
	 */
	public void initWtLogin() {
		if (Oicq.getInitState() == Oicq.InitState.NotAvalible) {
			WNSLog.i(TAG, "Initialize wtlogin module.");
			Oicq.init(mContext, this);
		}
	}

	/**
	 * Returns the service's answer directly; no callback is registered for this check.
	 */
	public boolean tryAutoLogin(String userAccount) {
		return Oicq.getLoginService().isA2EnabledFast(userAccount,
				549000910L);
	}

	/**
	 * When a check fails this returns true, because handleWtLoginError always does, and the caller
	 * learns of the failure only through onLoginFail; otherwise it returns the chosen service
	 * call's result and the outcome arrives later on this object's callbacks.
	 */
	public boolean login(WnsConst.LoginOpType loginType, String userAccount,
			String password, Object extra, int theLoginType) {
		WNSLog.i(TAG, "login(): operation type is " + loginType);

		boolean result = true;

		if (userAccount == null || userAccount.length() < 1) {
			WNSLog.e(TAG, "can not login because userAccount is invalid.");
			return handleWtLoginError(522,
					loginType, userAccount, password, extra, theLoginType);
		}

		// anonymous account does not need network
		final boolean isAnonymous = userAccount.equals("anonymous");

		// network state check
		if (!AndroidDevice.Instance().isNetworkAvailable()) {
			// Without a network, anonymous and FAST_TRY requests still go ahead; every other type
			// fails with 519.
			if (!isAnonymous) {
				if (loginType != WnsConst.LoginOpType.FAST_TRY) {
					WNSLog.e(TAG,
							"can not login because network was not available.");
					return handleWtLoginError(
							519,
							loginType, userAccount, password, extra,
							theLoginType);
				} else {
					WNSLog.w(TAG,
							"NETWORK isn't Avaible, BUT FastLogin won't care :)");
				}
			} else {
				WNSLog.w(TAG,
						"NETWORK isn't Avaible, BUT Anonymous Account wont't care :)");
			}
		}

		// Stored before the enabled check, so even a request rejected with 523 replaces the
		// previous login type.
		mCurrentLoginType = theLoginType;
		if (!isLoginFuncEnabled()) {
			result = handleWtLoginError(523,
					loginType, userAccount, password, extra, theLoginType);
		} else if (!isAnonymous) {
			if (WnsConst.LoginOpType.LOGIN_PWD == loginType) {
				if (password == null || password.length() < 1) {
					WNSLog.i(TAG, "ERROR : Password Login, but NO PASSWORD");
					result = handleWtLoginError(
							522, loginType,
							userAccount, password, extra, theLoginType);
				} else {
					WNSLog.i(TAG, "Login userAccount = " + userAccount);
					result = Oicq.getLoginService().loginPwd(userAccount,
							password, 549000910L,
							GlobalManager.Instance().getAppId(), this);
				}
			} else if (WnsConst.LoginOpType.LOGIN_PWDMD5 == loginType) {
				// For this operation type the hash travels in extra, not in password.
				String md5 = (String) extra;
				if (md5 == null || md5.length() < 1) {
					WNSLog.i(TAG, "ERROR : PWD-MD5 Login, but NO MD5");
					result = handleWtLoginError(
							522, loginType,
							userAccount, md5, extra, theLoginType);
				} else {
					WNSLog.i(TAG, "Login userAccount = " + userAccount
							+ ", with MD5");
					result = Oicq.getLoginService().loginPwdMD5(userAccount,
							md5, 549000910L,
							GlobalManager.Instance().getAppId(), this);
				}
			} else if (WnsConst.LoginOpType.LOGIN_PWDSIG == loginType) {
				// Uses the stored A1 signature for this account; without one the request fails
				// with 529 instead of asking for a password.
				byte[] PasswdSig = Oicq.Helper.GetA1ByAccount(userAccount,
						549000910L);
				if (PasswdSig == null) {
					WNSLog.e(TAG, "NO A1 BUT wanna A1Login > R U Kiddin' me ? ");
					result = handleWtLoginError(
							529, loginType,
							userAccount, password, extra, theLoginType);
				} else {
					WNSLog.i(TAG, "Login userAccount = " + userAccount
							+ ", no password(A1)");
					result = Oicq.getLoginService().loginPwdSig(userAccount,
							PasswdSig, 549000910L,
							GlobalManager.Instance().getAppId(), this);
				}
			} else if (WnsConst.LoginOpType.LOGIN_AUTO == loginType) {
				WNSLog.i(TAG, "Login userAccount = " + userAccount
						+ ", no password(A2)");
				result = Oicq.getLoginService().loginAuto(userAccount,
						549000910L,
						GlobalManager.Instance().getAppId(), this);
			} else if (WnsConst.LoginOpType.FAST_TRY == loginType) {
				WNSLog.i(TAG, "Login userAccount = " + userAccount
						+ ", FAST.");
				result = Oicq.getLoginService().loginAutoFast(userAccount,
						549000910L,
						GlobalManager.Instance().getAppId(), this);
			} else if (WnsConst.LoginOpType.MOBILEQQ_SYNC == loginType) {
				WNSLog.i(TAG, "Login userAccount = " + userAccount
						+ ", with Mobile QQ sync.");

				// A password sync runs when extra says so or the helper reports that the account
				// needs its password; otherwise a plain auto login is used.
				final boolean isSyncByPWD = (Boolean) extra
						|| Oicq.Helper.IsNeedLoginWithPasswd(userAccount,
								549000910L);

				if (isSyncByPWD) {
					// For this type the password argument carries a numeric app id, parsed with 0
					// passed as the fallback.
					final int mobileAppId = Convert.str2Int(password, 0);
					result = Oicq.getLoginService().loginSync(userAccount,
							mobileAppId, Oicq.theContext, this);
				} else {
					result = Oicq.getLoginService().loginAuto(userAccount,
							549000910L,
							GlobalManager.Instance().getAppId(), this);
				}
			}
		} else {
			// The anonymous account never calls the service; success is reported from a new
			// thread, so the callback does not run inside login and login still returns true.
			new Thread(new Runnable() {
				@Override
				public void run() {
					WtLoginHandler.this.onLoginSuccessful("anonymous", null,
							null);
				}
			}).start();
		}

		return result;
	}

	/**
	 * Both conditions are checked and logged separately, so a service that is neither initialized
	 * nor idle logs two errors before this returns false.
	 */
	public boolean isLoginFuncEnabled() {
		boolean objectExist = Oicq.getInitState() == Oicq.InitState.Avalible;
		boolean notWorking = !Oicq.getLoginService().isLogining();

		if (!objectExist) {
			WNSLog.e(TAG, "ERROR : WtLogin is NOT initialized :(");
		}

		if (!notWorking) {
			WNSLog.e(TAG, "ERROR : WtLogin is WORKING now :(");
		}

		return objectExist && notWorking;
	}

	public boolean handleWtLoginError(int resultCode,
			WnsConst.LoginOpType loginType, String userAccount,
			String password, Object extra, int theLoginType) {
		// A null password makes the text read "without Password", any other value "with Password".
		String errorDisp = "ERROR : " + resultCode + " >>> " + loginType
				+ " of " + userAccount + " with"
				+ (password == null ? "out" : "") + " Password ("
				+ theLoginType + ")";
		WNSLog.e(TAG, errorDisp);

		this.onLoginFail(resultCode, userAccount, null, null);

		return true;
	}

	public boolean submitVerifyCode(String userAccount, byte[] code) {
		boolean result = true;

		// A null account or code is treated as a cancel and reported as a failure with 528 as both
		// codes; result then stays true.
		if (userAccount != null && code != null) {
			WNSLog.i(TAG, "submitVerifyCode() userAccount = " + userAccount);
			result = Oicq.getLoginService().submitVerifyCode(userAccount, code,
					this);
		} else {
			WNSLog.e(TAG, "submitVerifyCode() : Invoker Canceled");
			ServiceManager.Instance().onWtLoginResult(false,
					528,
					528);
		}

		return result;
	}

	public void refreshVerifyCode(String userAccount) {
		WNSLog.i(TAG, "refreshVerifyCode() userAccount = " + userAccount);
		Oicq.getLoginService().refreshVerifyCode(userAccount, this);
	}

	public boolean verify2DCode(String userAccount, boolean bIsAuthenData,
			String ticket) {
		boolean result = false;
		// If the ticket cannot be turned into bytes, this returns false without contacting the
		// service; otherwise the outcome arrives in onVerify2DCode.
		final byte[] verifyTicket = QRCodeUtil
				.getQRCodeBytes(ticket);
		if (verifyTicket != null) {
			WNSLog.i(TAG, "verify2dcode() userAccount = " + userAccount);
			result = Oicq.getStatePassService().verify2DCode(userAccount,
					549000910L, bIsAuthenData,
					verifyTicket, GlobalManager.Instance().getReleaseVersion(),
					this);
		} else {
			WNSLog.e(TAG, "verify2DCode() : uri not aviable ： " + ticket);
		}

		return result;
	}
	public boolean close2DCode(String userAccount, String ticket) {
		boolean result = false;
		// Same flow as verify2DCode, with the outcome arriving in onClose2DCode.
		final byte[] verifyTicket = QRCodeUtil
				.getQRCodeBytes(ticket);
		if (verifyTicket != null) {
			WNSLog.i(TAG, "close2dCode() userAccount = " + userAccount);
			result = Oicq.getStatePassService().close2DCode(userAccount,
					549000910L, verifyTicket,
					GlobalManager.Instance().getReleaseVersion(),
					this);
		} else {
			WNSLog.e(TAG, "close2dCode() uri not aviable : " + ticket);
		}

		return result;
	}	

	@Override
	public void onInitComplete(int result) {
		ServiceManager.Instance().onWtLoginInitComplete(result);
	}

	/**
	 * Returns null for a null sigInfo. A1 comes from sigInfo first, then from the helper's store,
	 * and if both lack it a one-byte placeholder is used; onLoginSuccessful needs more than one
	 * byte before saving, so a placeholder record is never stored.
	 */
	private WnsType.UserInfo createUserInfo(final String userAccount,
			final WUserSigInfo sigInfo, int theLoginType) {
		if (sigInfo == null) {
			return null;
		}

		byte[] a1 = sigInfo._userPasswdSig;
		if (a1 == null) {
			a1 = Oicq.Helper.GetA1ByAccount(userAccount,
					549000910L);
		}

		if (a1 == null) {
			a1 = new byte[1];
			WNSLog.i(TAG, "NO A1 in WtLogin, WON'T SAVE THIS :(");
		}
		WloginSimpleInfo info = new WloginSimpleInfo();
		Oicq.getUserInfoService().getBasicUserInfo(userAccount, info);

		final WnsType.UserInfo wns_userInfo = new WnsType.UserInfo(
				userAccount, String.valueOf(info._uin), theLoginType,
				System.currentTimeMillis(), info._age[0], info._gander[0],
				ByteConvert.bytesToShort(info._face), new String(info._nick),
				a1, sigInfo._sKey);

		return wns_userInfo;
	}

	@Override
	public void onLoginSuccessful(String userAccount, WUserSigInfo sigInfo,
			Object extra) {
		WNSLog.i(TAG, "onLoginSuccessful userAccount = " + userAccount);

		boolean ifAnonymous = userAccount.equals("anonymous");
		if (ifAnonymous) {
			// The anonymous account is cached with uin 0 and no user record.
			GlobalManager.Instance().setCachedUin("anonymous", 0L, null);

			ServiceManager.Instance().onWtLoginResult(true,
					0, 0);
		} else {

			// Any exception while building or caching the record is only logged, and the finally
			// still reports success, so the login counts as done even if nothing was cached.
			try {
				final WnsType.UserInfo wns_userInfo = this.createUserInfo(
						userAccount, sigInfo, mCurrentLoginType);
				GlobalManager.Instance().setCachedUin(userAccount,
						Long.parseLong(wns_userInfo.getUin()), wns_userInfo);
				GlobalManager.Instance().setWUserSigInfo(sigInfo);
				// The record is saved only when the login type is not 8, guest mode is off and a
				// real A1 of more than one byte is present.
				if (mCurrentLoginType != 8
						&& !GlobalManager.Instance().isGuestMode()
						&& (wns_userInfo != null
								&& wns_userInfo.getPasswordSig() != null
								&& wns_userInfo.getPasswordSig().length > 1)) {
					DataModule.Instance().replaceUser(wns_userInfo);
				}
			} catch (Exception ex) {
				WNSLog.e(TAG, "Exception Catched > ", ex);
			} finally {
				ServiceManager.Instance().onWtLoginResult(true,
						0, 0);
			}
		}
	}

	@Override
	public void onNeedVerifyCode(String userAccount, WUserSigInfo sigInfo,
			Object extra) {
		WNSLog.d(TAG, "onNeedVerifyCode userAccount = " + userAccount);

		final WnsListener wnsListener = GlobalManager.Instance()
				.getWnsListener();
		if (wnsListener != null) {
			// The picture for this account is fetched from the login service; with no listener
			// registered the request is dropped.
			wnsListener.onVerifyCode(Oicq.getLoginService()
					.getPictureData(userAccount));
		}
	}

	@Override
	public void onLoginFail(int result, String userAccount,
			WUserSigInfo sigInfo, Object extra) {
		int outCode;
		// Negative codes are remapped, for example -5 becomes -744 - (-5) = -739, while zero and
		// positive codes pass through; the raw value goes along as the second code.
		if(result<0){
			// server errors are mapped below -744
			outCode = -744 - result;
		}else{
			outCode = result;
		}
		ServiceManager.Instance()
		.onWtLoginResult(false, outCode, result);
	}

	@Override
	public void onRefreshVerifyCodeComplete(String userAccount, int result,
			byte[] verifyCode) {
		final WnsListener wnsListener = GlobalManager.Instance()
				.getWnsListener();

		// A nonzero result or a null image both reach the listener as null.
		if (result == 0 && verifyCode != null) {
			if (wnsListener != null) {
				wnsListener.onVerifyCode(verifyCode);
			}
		} else {
			if (wnsListener != null) {
				wnsListener.onVerifyCode(null);// 刷新不成功返回null！！！
			}
		}
	}

	@Override
	public void onVerify2DCode(String userAccount, byte[] appName, byte[] errMsg,
			int ret) {
		final WnsListener wnsListener = GlobalManager.Instance()
				.getWnsListener();

		// Passed on unchanged; with no listener registered the result is dropped.
		if (wnsListener != null) {
			wnsListener.onVerify2DCode(userAccount, appName, errMsg, ret);
		}
	}
	
	@Override
	public void onClose2DCode(String userAccount, byte[] appName, byte[] errMsg,
			int ret) {
		final WnsListener wnsListener = GlobalManager.Instance()
				.getWnsListener();

		if (wnsListener != null) {
			wnsListener.onClose2DCode(userAccount, appName, errMsg, ret);
		}		
	}	
}
