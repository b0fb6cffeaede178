/*
 * Runs the networking client as an Android service: binding hands back the service object itself,
 * and most console calls go straight to the ServiceManager, GlobalManager, DataModule, PushLogic,
 * SessionManager or Oicq singletons. Startup comes from onStartCommand or a start overload; the
 * full start reads defaults, applies the caller's identity settings, then brings up the session,
 * service, device and statistics modules once. mIsInit guards that setup and is cleared by stop,
 * which onUnbind triggers. After stop, mDataModule, mGlobalManager and mWtRegisterHandler stay
 * null until the next start.
 */
package com.tencent.wns;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tencent.wns.Configuration.DataModule;
import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Configuration.GlobalSharedConfig;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.PushLogic.PushLogic;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Tools.Cryptor;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WTLogin.WtRegisterHandler;
import com.tencent.wns.oicq.Oicq;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WnsService extends Service implements IWnsConsole {
	private static final String TAG = WnsService.class.getName();

	private GlobalManager mGlobalManager = GlobalManager.Instance();
	private DataModule mDataModule = DataModule.Instance();
	private WtRegisterHandler mWtRegisterHandler = null;

	/**
	 * Volatile so that a start or stop on one thread is seen by the next start check on another.
	 */
	private volatile boolean mIsInit = false;
	private final IBinder mBinder = new WnsBinder();
	public boolean WAKELOCK_ENABLED = true;

	/**
	 * Lets a client in the same process that binds to the service call the console methods
	 * directly on the returned instance.
	 */
	public class WnsBinder extends Binder {
		public WnsService getService() {
			return WnsService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		WNSLog.i(TAG, "WNS service was created.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Unbinding shuts down every module, so the next client must call start again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		stop(this);
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 2 is Service.START_NOT_STICKY, which is returned whenever the intent is null or the
		// service is already initialised.
		int startMethod = 2;
		if (!mIsInit && intent != null) {
			int bizAppId = 0;
			int releaseVersion = 0;
			// Missing extras leave bizAppId and releaseVersion at 0, and leave the three strings
			// null.
			bizAppId = intent.getIntExtra("BizAppId", bizAppId);
			releaseVersion = intent.getIntExtra("ReleaseVersion",
					releaseVersion);
			String qua = intent.getStringExtra("QUA");
			String versionStr = intent.getStringExtra("VersionStr");
			String buildStr = intent.getStringExtra("Build");
			// The "Sticky" extra picks the Android restart mode this call returns: 0 is
			// START_STICKY_COMPATIBILITY, 1 is START_STICKY and 2 is START_NOT_STICKY.
			startMethod = intent.getIntExtra("Sticky", 2);
			start(getApplicationContext(), bizAppId, releaseVersion, qua,
					versionStr, buildStr, startMethod);
		}
		// fall back to the default start mode if the requested one is out of range
		if (startMethod < 0 || startMethod > 2) {
			startMethod = 2;
		}
		return startMethod;
	}

	@Override
	public void onDestroy() {
		// Only logs, because module teardown happens in stop, reached through onUnbind.
		WNSLog.e(TAG, "WNS service was destroyed.");
	}

	@Override
	public void start(final Context context, int bizAppId, int releaseVersion,
			final String qua) {
		// The release number doubles as the version string, e.g. 120 becomes "120", and the build
		// is the fixed "NoBuildNo.".
		start(context, bizAppId, releaseVersion,
				String.valueOf(releaseVersion), qua, "NoBuildNo.");
	}

	@Override
	public void start(final Context context, int bizAppId, int releaseVersion,
			final String versionStr, final String qua, final String build) {
		// This overload takes versionStr before qua, but the full overload takes qua first, so the
		// arguments are swapped on purpose here.
		start(context, bizAppId, releaseVersion, qua, versionStr, build,
				2);
	}

	@Override
	public void start(final Context context, int bizAppId, int releaseVersion,
			final String qua, final String versionStr, final String build,
			int sticky) {
		// Later calls while initialised do nothing, so new ids or versions only apply after a
		// stop.
		if (!mIsInit) {
			mGlobalManager = GlobalManager.Instance();
			mDataModule = DataModule.Instance();
			// Logging is set up first so that the module setup below can already write logs.
			WNSLog.init(context, bizAppId, 30);

			// Defaults are loaded before the setters so that the caller's app id, versions, QUA
			// and build win over them.
			mGlobalManager.readDefaultSettings(context);
			mGlobalManager.setAppId(bizAppId);
			mGlobalManager.setReleaseVersion(releaseVersion);
			mGlobalManager.setVersionString(versionStr);
			mGlobalManager.setQua(qua);
			mGlobalManager.setBuildNumber(build);

			mDataModule.init(context);

			SessionManager.Instance().initialize();
			ServiceManager.Instance().initialize(context);
			AndroidDevice.Instance().initialize(context);

			mWtRegisterHandler = new WtRegisterHandler();

			// WnsCollector is registered for log reports and config updates before its init,
			// refreshSettings and startWork run, so it misses no update sent once it is working.
			SessionManager.Instance().addLogReport(WnsCollector.Instance());
			GlobalManager.Instance().addUpdateConfigListener(
					WnsCollector.Instance());
			WnsCollector.Instance().init();
			WnsCollector.Instance().refreshSettings();
			WnsCollector.Instance().startWork();

			// Reads the settings loaded by readDefaultSettings above, so it must stay after that
			// call.
			WNSLog.setLogFileConfig(mGlobalManager.getSettings().max_log_file_size, mGlobalManager.getSettings().log_catch_time);
			// 仅设置日志文件的配置
			
			mIsInit = true;
		}
	}

	@Override
	public void stop(Context context) {
		// Statistics stop first, before the log flush and the DataModule shutdown that follow.
		WnsCollector.Instance().stopWork();
		// 保证WNSLog中缓存的本地日志都能写入文件
		WNSLog.ensureLogsToFile();

		DataModule.Instance().finialize();
		// After stop, mDataModule and mGlobalManager stay null until start assigns them again;
		// the methods that can run while stopped reach the modules through Instance().
		mDataModule = null;
		mWtRegisterHandler = null;
		mIsInit = false;
		AndroidDevice.Instance().unlockWifi();
		AndroidDevice.Instance().release();
		// Clears the shared configuration that belongs to this service context.
		GlobalSharedConfig.clear(this);
		// The listener is notified only after every module has been released.
		WnsListener listener = GlobalManager.Instance().getWnsListener();
		if(null != listener){
			listener.onStopWns();
		}
		mGlobalManager = null;
	}

	@Override
	public void setListener(WnsListener listener) {
		GlobalManager.Instance().setWnsListener(listener);
	}

	/**
	 * Turns push on while at least one push receiver is registered and off when the count falls to
	 * 0.
	 */
	private PushLogic.OnPushListenerCountChanged onCountChanged = new PushLogic.OnPushListenerCountChanged() {
		@Override
		public void onPushListenerCountChanged(int count) {
			ServiceManager.Instance().setPushEnabled(count > 0);
		}
	};

	/**
	 * Same count rule as onCountChanged, but passes the extra true argument to setPushEnabled when
	 * the change comes from the push flag.
	 */
	private PushLogic.OnPushListenerCountChanged onFlagChanged = new PushLogic.OnPushListenerCountChanged() {
		@Override
		public void onPushListenerCountChanged(int count) {
			ServiceManager.Instance().setPushEnabled(count > 0, true);
		}
	};
	
	@Override
	public void addPushListener(OnPushReceiveListener pushListener, int filter) {
		PushLogic.Instance()
				.addPushReceiver(pushListener, filter, onCountChanged);
	}

	@Override
	public void setPushListenerFlag(int flag) {
		PushLogic.Instance().setPushFlag(flag, onFlagChanged);
	}

	@Override
	public int getPushListenerFlag() {
		return PushLogic.Instance().getPushFlag();
	}

	@Override
	public int getPushRegisterState() {
		boolean resu = ServiceManager.Instance().getPushRegisterState();
		// 0: registered, 1: not registered
		return resu ? 0 : 1;
	}

	@Override
	public void removePushListener(OnPushReceiveListener pushListener) {
		PushLogic.Instance().removePushReceiver(pushListener, onCountChanged);
	}

	@Override
	public void setDebugIP(final byte[] domain, final int port) {
		if (domain != null) {
			SessionManager.Instance().setDebugIP(domain, port);
		}
	}

	@Override
	public boolean login(String userAccount, int loginType) {
		return ServiceManager.Instance().login(WnsConst.LoginOpType.LOGIN_PWDSIG,
				userAccount, null, null, loginType);
	}

	@Override
	public boolean login(String userName, String password, int loginType) {
		return ServiceManager.Instance().login(WnsConst.LoginOpType.LOGIN_PWD, userName,
				password, null, loginType);
	}

	@Override
	public boolean loginMD5(String userName, byte[] password, int loginType) {
		String pwd = "";
		try {
			// ISO-8859-1 maps each byte to exactly one char from 0 to 255, so the raw MD5 digest
			// survives the trip into a String; the catch only satisfies the checked exception,
			// since Java always supports this charset.
			pwd = new String(password, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		return ServiceManager.Instance().login(WnsConst.LoginOpType.LOGIN_PWDMD5,
				userName, null, pwd, loginType);
	}

	@Override
	public boolean autoLogin(String userAccount) {
		// Automatic login always uses login type 2.
		return this.autoLogin(userAccount, 2);
	}

	private boolean autoLogin(String userAccount, int loginType) {
		return ServiceManager.Instance().login(WnsConst.LoginOpType.LOGIN_AUTO,
				userAccount, null, null, loginType);
	}

	@Override
	public int tryFastLogin(String userAccount) {
		return ServiceManager.Instance().tryAutoLogin(userAccount);
	}

	@Override
	public boolean fastLogin(String userAccount) {
		// Like autoLogin, the fast-try login is fixed to login type 2.
		return ServiceManager.Instance().login(WnsConst.LoginOpType.FAST_TRY,
				userAccount, null, null,
				2);
	}

	@Override
	public boolean submitVerifyCode(String userAccount, byte[] userInput) {
		// When no WtLogin handler exists yet, the code logs and returns false instead of throwing.
		if (ServiceManager.Instance().getWtLoginHandler() != null)
			return ServiceManager.Instance().getWtLoginHandler()
					.submitVerifyCode(userAccount, userInput);
		else {
			WNSLog.e(TAG,
					"submitVerifyCode() : WtLoginHandler is null.");
			return false;
		}
	}

	@Override
	public void refreshVerifyCode(String userAccount) {
		if (ServiceManager.Instance().getWtLoginHandler() != null)
			ServiceManager.Instance().getWtLoginHandler()
					.refreshVerifyCode(userAccount);
		else
			WNSLog.e(TAG,
					"refreshVerifyCode() : WtLoginHandler is null.");
	}

	@Override
	public boolean syncLogin(String userAccount, int syncAppId, boolean forceSync,
			int loginType) {
		// The sync app id is sent as a decimal string, e.g. 16 becomes "16", with forceSync in the
		// slot that password logins use for the MD5 text.
		String sAppid = String.valueOf(syncAppId);
		return ServiceManager.Instance().login(WnsConst.LoginOpType.MOBILEQQ_SYNC,
				userAccount, sAppid, forceSync, loginType);
	}

	@Override
	public boolean verify2DCode(String userAccount, boolean close,
			String uri) {
		if (ServiceManager.Instance().getWtLoginHandler() != null)
			return ServiceManager.Instance().getWtLoginHandler()
					.verify2DCode(userAccount, close, uri);
		else {
			WNSLog.e(TAG,
					"verify2DCode() : WtLoginHandler is null.");
			return false;
		}
	}

	@Override
	public boolean close2DCode(String userAccount, String uri) {
		if (ServiceManager.Instance().getWtLoginHandler() != null)
			return ServiceManager.Instance().getWtLoginHandler()
					.close2DCode(userAccount, uri);
		else {
			WNSLog.e(TAG,
					"close2DCode() : WtLoginHandler is null.");
			return false;
		}
	}

	@Override
	public boolean logout(boolean fastExit) {
		return ServiceManager.Instance().logout(fastExit, true);
	}

	@Override
	public List<WnsType.UserInfo> getUserList() {
		return DataModule.Instance().getUserList();
	}

	@Override
	public WnsType.UserInfo getCurrentLoginUserInfo() {
		// Returns null unless the login state is ELoggedin, so a login that is still running gives
		// no user.
		return ServiceManager.Instance().getLoginState()
				.equals(ServiceManager.LoginState.ELoggedin) ? GlobalManager.Instance()
				.getUserInfo() : null;
	}

	@Override
	public WnsType.UserInfo getLastLoginUserInfo() {
		WnsType.UserInfo userInfo = null;
		// Returns null when the Oicq layer is unavailable or no users are stored.
		if (Oicq.getInitState() == Oicq.InitState.Avalible) {
			List<WnsType.UserInfo> userList = DataModule.Instance().getUserList();
			if (userList != null && userList.size() > 0) {
				for (WnsType.UserInfo ui : userList) {
					if (userInfo == null) {
						userInfo = ui;
					} else if (ui.getLoginTime() > userInfo.getLoginTime()) {
						userInfo = ui;
					}
				}
			}
		} else {
			WNSLog.e(TAG,
					"getLastLoginUserInfo() : WtLoginHandler is not inited.");
		}
		return userInfo;
	}

	@Override
	public boolean getBasicUserInfo(String userAccount, WnsType.UserSimpleInfo userInfo) {
		boolean isGet = false;
		if (Oicq.getInitState() == Oicq.InitState.Avalible) {
			WloginSimpleInfo winfo = new WloginSimpleInfo();
			isGet = Oicq.getUserInfoService().getBasicUserInfo(userAccount,
					winfo);
			// The caller's userInfo object is filled only on success; on failure it is left as it
			// was.
			if (isGet) {
				userInfo.mAcount = userAccount;
				userInfo.mUin = winfo._uin;
				userInfo.mFace = winfo._face;
				userInfo.mAge = winfo._age;
				userInfo.mGander = winfo._gander;
				userInfo.mNick = winfo._nick;
			}
		} else {
			WNSLog.e(TAG,
					"getLastLoginUserInfo() : WtLoginHandler is not inited.");
		}
		return isGet;
	}

	@Override
	public boolean clearUserLoginData(String userAccount, boolean clearAll) {
		boolean bRet = false;
		// Returns false while stopped, because mDataModule is null from stop until the next start.
		if (userAccount != null && mDataModule != null) {
			bRet = true;
			WNSLog.i(TAG,
					"clearUserLoginData userAccount = " + userAccount);
			mDataModule.deleteUser(userAccount);
			// Without clearAll only the local user record is deleted, and the Oicq login data for
			// that account stays.
			if (clearAll) {
				Oicq.Helper.ClearUserLoginData(userAccount);
			}
		}
		return bRet;
	}

	@Override
	public String getLoginLastErrorMessage() {
		return Oicq.GetLastErrorMsg();
	}

	@Override
	public int sendDataAnonymous(byte[] dataSend, String busiCode,
			boolean needCompress, OnDataSendListener listener, int timeoutInSecond) {
		return ServiceManager.Instance().sendPDUAnonymous(dataSend, busiCode,
				needCompress, listener, timeoutInSecond);
	}

	@Override
	public int sendData(byte[] dataSend, String busiCode, boolean needCompress,
			OnDataSendListener listener, int timeoutInSecond) {
		return ServiceManager.Instance().sendPDU(dataSend, busiCode, needCompress,
				listener, timeoutInSecond);
	}

	@Override
	public int isUserSigInfoExpired() {
		return ServiceManager.Instance().isUserSigInfoExpired();
	}

	@Override
	public boolean refreshUserSigInfo(WnsListener.OnRefreshTicketComplete completeHandler) {
		return ServiceManager.Instance()
				.refreshUserSigInfo(completeHandler);
	}

	@Override
	public WnsType.UserSigInfo getUserSigInfo() {
		// Always returns a new object; when no signature info exists, only mB2 is filled in.
		WnsType.UserSigInfo userSigInfo = new WnsType.UserSigInfo();
		WUserSigInfo sigInfo = GlobalManager.Instance().getWUserSigInfo();
		if (sigInfo != null) {
			// The raw A2 is always copied, but the encrypted mA2 stays unset unless both A2 and
			// the B2 key are present.
			userSigInfo.mNakedA2 = sigInfo._A2;
			// A2 is handed out encrypted with the B2 session key
			if (sigInfo._A2 != null
					&& GlobalManager.Instance().getGTKEY_B2() != null) {
				userSigInfo.mA2 = Cryptor.encrypt(sigInfo._A2, 0,
						sigInfo._A2.length,
						GlobalManager.Instance().getGTKEY_B2());
			}
			userSigInfo.mSid = sigInfo._vkey;
			userSigInfo.sKey = sigInfo._sKey;
		}
		userSigInfo.mB2 = GlobalManager.Instance().getB2();
		return userSigInfo;
	}

	@Override
	public void switchIP(byte[] host, int port) {
		SessionManager.Instance()
				.switchDebugIP(host, port);
	}

	@Override
	public IWnsConsole.IWnsRegister RegisterService() {
		// Null before the first start and after stop, because the handler is created in start and
		// cleared in stop.
		return mWtRegisterHandler;
	}

	@Override
	public void powerSavingMode(boolean enabled) {
		ServiceManager.Instance()
				.powerSavingMode(enabled);
	}

	@Override
	public Map<String, byte[]> getConfig() {

		return GlobalManager.Instance().getConfig();
	}

	@Override
	public String getDeviceInfo() {
		// Holding the service's own lock makes concurrent device-info queries run one at a time.
		synchronized (this) {
			return AndroidDevice.Instance().getDeviceInfo();
		}
	}
	
	@Override
	public boolean setLoginType(String userAccount, int loginType) {
		// Always reports success, since updateLoginType gives no result to check.
		DataModule.Instance().updateLoginType(userAccount, loginType);
		return true;
	}

	@Override
	public int getConnectionState() {
		return ServiceManager.Instance().getConnectionState();
	}

	@Override
	public void setGuestMode(boolean enable) {
		GlobalManager.Instance().setGuestMode(enable);
	}

	@Override
	public int getLoginState() {
		ServiceManager.LoginState state = ServiceManager.Instance().getLoginState();
		// 0: logged in, 1: logging in, 2: logged out
		return state == ServiceManager.LoginState.ELoggedin ? 0
				: (state == ServiceManager.LoginState.ELoggingin ? 1
						: 2);
	}
	
	@Override
	public byte[] getUID() {
		return GlobalManager.Instance().getUID();
	}

}
