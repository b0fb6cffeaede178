/*
 * Sends login, registration, state-pass and logout requests through the inherited service host,
 * and passes a few settings to it. Each public method packs its arguments into a fresh RemoteData
 * args object and hands it, with the caller's callback, to the matching inherited auth, register,
 * statePass, login or logout method. The settings go to setExtraParams as string key/value pairs.
 * Loading the class cancels two alarm broadcasts. The constructor also passes its Client to the
 * shared AccessCollector.
 */
package com.tencent.wns.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.base.util.DataUtils;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

@SuppressWarnings("deprecation")
public final class WnsClient extends WnsServiceHost implements Const.WtLogin {

	static {
		// Runs once, when the class is loaded. AlarmManager.cancel removes alarms whose
		// PendingIntent matches by action and request code, so these intents, with request code 0,
		// only cancel alarms that were set with the same two actions.
		try {
			 AlarmManager am = (AlarmManager) Global.getSystemService(Context.ALARM_SERVICE);
			 // If no AlarmManager is returned, nothing is cancelled and no error is raised.
			 if (am != null) {
				 Intent masterIntent = new Intent("com.tencent.wns.alarm.MASTER");
				 Intent slaveIntent = new Intent("com.tencent.wns.alarm.SLAVE");
				 PendingIntent masterAlarm = PendingIntent.getBroadcast(Global.getContext(), 0, masterIntent, 0);
				 PendingIntent slaveAlarm = PendingIntent.getBroadcast(Global.getContext(), 0, slaveIntent, 0);
		    	
		    	am.cancel(masterAlarm);
		    	am.cancel(slaveAlarm);
			 }
		}
		catch (Exception e) {
			// Any failure while cancelling is logged and swallowed, so the class still loads.
			WnsClientLog.w("WnsBinder", "There's Something Happened, Morgan may Know ... ");
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	public WnsClient(Client client) {
		super(client);
		
		// The shared AccessCollector instance receives the same Client that was passed to the
		// host.
		AccessCollector.getInstance().setClient(client);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	public void authPassword(String appAccount, byte[] mdPassword, RemoteCallback.AuthCallback cb) {
		// AuthArgs takes the account, action, payload and three app ids. For the password action
		// the first id is APPID_NONE, while the signature and ticket actions use APPID_WNS there.
		RemoteData.AuthArgs auth = new RemoteData.AuthArgs(appAccount, ACTION_PASSWORD, mdPassword, APPID_NONE, APPID_WNS, getClient().getAppId());
		
		auth(auth, cb);
	}

	@Deprecated
	public void authPassword(String appAccount, String password, RemoteCallback.AuthCallback cb) {
		// Hashes the plain-text password with DataUtils.strToMd5 and delegates, so both overloads
		// send the same kind of request.
		authPassword(appAccount, DataUtils.strToMd5(password), cb);
	}

	public void authPasswordSig(String appAccount, RemoteCallback.AuthCallback cb) {
		// Sends no payload; only the action and the first app id differ from authPassword.
		RemoteData.AuthArgs auth = new RemoteData.AuthArgs(appAccount, ACTION_PASSWORD_SIG, null, APPID_WNS, APPID_WNS, getClient().getAppId());
		
		auth(auth, cb);
	}
	
	public void authSyncWithMsf(String appAccount, RemoteCallback.AuthCallback cb) {
		// The first app id comes from the client's sync app id rather than a fixed constant.
		RemoteData.AuthArgs auth = new RemoteData.AuthArgs(appAccount, ACTION_SYNC_FROM_MSF, null, getClient().getSyncAppId(), APPID_WNS, getClient().getAppId());
		
		auth(auth, cb);
	}

	public void authSubmitCode(String appAccount, byte[] authData, RemoteCallback.AuthCallback cb) {
		// Verify-code requests carry only the account and authData; all three app ids are
		// APPID_NONE.
		RemoteData.AuthArgs auth = new RemoteData.AuthArgs(appAccount, ACTION_VERIFY_CODE, authData, APPID_NONE, APPID_NONE, APPID_NONE);
		
		auth(auth, cb);
	}

	public void authRefreshCode(String appAccount, RemoteCallback.AuthCallback cb) {
		RemoteData.AuthArgs auth = new RemoteData.AuthArgs(appAccount, ACTION_REFRESH_VERIFY_CODE, null, APPID_NONE, APPID_NONE, APPID_NONE);
		
		auth(auth, cb);
	}
	
	public void authOpenPlatform(String openid, long appId, RemoteCallback.AuthCallback cb) {
		// The caller's appId fills the last slot, where the other actions use the client's own app
		// id.
		RemoteData.AuthArgs auth = new RemoteData.AuthArgs(openid, ACTION_OPEN_PLATFORM, null, APPID_WNS, APPID_OPEN_PLATFORM, appId);
		
		auth(auth, cb);
	}

	public void authRefreshTickets(String uin, RemoteCallback.AuthCallback cb) {
		RemoteData.AuthArgs auth = new RemoteData.AuthArgs(uin, ACTION_A2, null, APPID_WNS, APPID_WNS, getClient().getAppId());
		
		auth(auth, cb);
	}
	
	/**
	 * 等同于 {@link #authRefreshTickets(String, RemoteCallback.AuthCallback)}
	 * @param uin
	 * @param cb
	 */
	public void authWithLogined(String uin, RemoteCallback.AuthCallback cb) {
		// An alias only; it sends exactly the request authRefreshTickets builds.
		authRefreshTickets(uin, cb);
	}
	
	/**
	 * 非ISP账号的认证
	 * @param uin
	 * @param secret
	 * @param cb
	 */
	public void authNoUin(String uin, byte[] secret, RemoteCallback.AuthCallback cb) {
		// Same app ids as authRefreshTickets, but with the ACTION_NO_UIN action and the caller's
		// secret bytes as the payload.
		RemoteData.AuthArgs auth = new RemoteData.AuthArgs(uin, ACTION_NO_UIN, secret, APPID_WNS, APPID_WNS, getClient().getAppId());
		
		auth(auth, cb);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////

	public void regQueryAccount(String appAccount, int type, RemoteCallback.RegCallback cb) {
		// Each registration call builds new RegArgs and sets only the fields its action uses,
		// leaving the rest at the RegArgs defaults.
		RemoteData.RegArgs reg = new RemoteData.RegArgs();
		reg.setAction(REG_QUERY_ACCOUNT);
		reg.setNameAccount(appAccount);
		reg.setType(type);
		// Only the query and submit-mobile steps set the client app id.
		reg.setAppId(getClient().getAppId());

		register(reg, cb);
	}

	public void regSubmitMobile(String mobile, String appName, String appVersion, int countryCode, int languageCode, int sigPicType, RemoteCallback.RegCallback cb) {
		RemoteData.RegArgs reg = new RemoteData.RegArgs();
		reg.setAction(REG_SUBMIT_MOBILE);
		reg.setMobile(mobile);
		reg.setAppId(getClient().getAppId());
		reg.setAppName(appName);
		reg.setAppVersion(appVersion);
		reg.setCountry(countryCode);
		reg.setLanguage(languageCode);
		reg.setSigPicType(sigPicType);

		register(reg, cb);
	}

	public void regResendDownloadMsg(RemoteCallback.RegCallback cb) {
		RemoteData.RegArgs reg = new RemoteData.RegArgs();
		// The resend and status-query steps carry nothing but the action.
		reg.setAction(REG_RESEND_DOWN_MSG);

		register(reg, cb);
	}

	public void regQueryUploadMsgStatus(RemoteCallback.RegCallback cb) {
		RemoteData.RegArgs reg = new RemoteData.RegArgs();
		reg.setAction(REG_QUERY_UPMSG_STATUS);

		register(reg, cb);
	}

	public void regSubmitCheckMsg(String checkMsg, RemoteCallback.RegCallback cb) {
		RemoteData.RegArgs reg = new RemoteData.RegArgs();
		reg.setAction(REG_SUBMIT_CHECKMSG);
		reg.setCheckMsg(checkMsg);

		register(reg, cb);
	}

	public void regSubmitPassword(String checkMsg, String cgiMsg, String password, int type, RemoteCallback.RegCallback cb) {
		RemoteData.RegArgs reg = new RemoteData.RegArgs();
		// The password step has no app id or account; it sends checkMsg, cgiMsg, the password and
		// type as given.
		reg.setAction(REG_SUBMIT_PASSWORD);
		reg.setCheckMsg(checkMsg);
		reg.setCgiMsg(cgiMsg);
		reg.setPassword(password);
		reg.setType(type);

		register(reg, cb);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 认证statepass
	 * @param uin
	 * @param always
	 * @param key
	 * @param version
	 */
	public void statepassVerify(String uin, boolean always, String key, int version, RemoteCallback.StatePassCallback cb) {
		RemoteData.StatePassArgs spa = new RemoteData.StatePassArgs();
		spa.setAction(STATEPASS_VERIFY);
		spa.setNameAccount(uin);
		// State-pass requests always use the fixed APPID_WNS, not the client's app id.
		spa.setAppId(APPID_WNS);
		// The always argument is stored as the close flag.
		spa.setClose(always);
		spa.setCode(key);
		spa.setVersion(version);

		statePass(spa, cb);
	}
	
	public void statepassClose(String uin, String pwd, int version, RemoteCallback.StatePassCallback cb) {
		RemoteData.StatePassArgs spa = new RemoteData.StatePassArgs();
		spa.setAction(STATEPASS_CLOSE);
		spa.setNameAccount(uin);
		spa.setAppId(APPID_WNS);
		// Close sends the password in the code field and never sets the close flag.
		spa.setCode(pwd);
		spa.setVersion(version);

		statePass(spa, cb);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 登录
	 * @param nameAccount
	 * @param cb
	 */
	public void login(String nameAccount, boolean guest, boolean usePush, int pushFlag, RemoteCallback.LoginCallback cb) {
		RemoteData.LoginArgs la = new RemoteData.LoginArgs();
		la.setNameAccount(nameAccount);
		la.setGuest(guest);
		la.setPushEnabled(usePush);
		la.setPushFlag(pushFlag);
		// An explicit false separates this path from loginNoUin, which sets it to true.
		la.setNoUin(false);
		
		login(la, cb);
	}
	
	/**
	 * 匿名登录
	 */
	public void loginAnonymous(RemoteCallback.LoginCallback cb) {
		RemoteData.LoginArgs la = new RemoteData.LoginArgs();
		// Anonymous login is fixed: the constant anonymous account, guest true, push off and push
		// flag 0.
		la.setNameAccount(Const.Login.AnonymousAccount);
		la.setGuest(true);
		la.setPushEnabled(false);
		la.setPushFlag(0);
		la.setNoUin(false);
		
		login(la, cb);
	}
	
	public void loginNoUin(String uin, boolean usePush, int pushFlag, RemoteCallback.LoginCallback cb) {
		RemoteData.LoginArgs la = new RemoteData.LoginArgs();
		la.setNameAccount(uin);
		la.setGuest(false);
		la.setPushEnabled(usePush);
		la.setPushFlag(pushFlag);
		la.setNoUin(true);
		
		login(la, cb);
	}
	
	public void logout(long dwuin, boolean notify, RemoteCallback.LogoutCallback cb) {
		// Every logout overload funnels into the five-argument form. Number-based overloads pass a
		// null name, and name-based ones pass -1 as the uin. For example, logoutExcept("x", true,
		// cb) becomes logout(-1, "x", true, true, cb).
		logout(dwuin, null, notify, false, cb);
	}
	
	public void logout(String szSgid, boolean notify, RemoteCallback.LogoutCallback cb) {
		logout(-1, szSgid, notify, false, cb);
	}
	
	public void logoutAll(boolean notify, RemoteCallback.LogoutCallback cb) {
		// Passes both -1 and null, with the except flag set to true.
		logout(-1, null, notify, true, cb);
	}
	
	public void logoutExcept(long dwuin, boolean notify, RemoteCallback.LogoutCallback cb) {
		logout(dwuin, null, notify, true, cb);
	}
	
	public void logoutExcept(String szSgid, boolean notify, RemoteCallback.LogoutCallback cb) {
		logout(-1, szSgid, notify, true, cb);
	}
	
	public void logout(long dwuin, boolean notify, boolean except, RemoteCallback.LogoutCallback cb) {
		logout(dwuin, null, notify, except, cb);
	}
	
	public void logout(String szSgid, boolean notify, boolean except, RemoteCallback.LogoutCallback cb) {
		logout(-1, szSgid, notify, except, cb);
	}
	
	public void logout(long dwuin, String szSgid, boolean notify, boolean except, RemoteCallback.LogoutCallback cb) {
		RemoteData.LogoutArgs lo = new RemoteData.LogoutArgs();
		lo.setUin(dwuin);
		lo.setNameAccount(szSgid);
		// notify decides whether the server is told about the logout.
		lo.setTellServer(notify);
		lo.setExceptMode(except);
		
		logout(lo, cb);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 设置是否进入后台模式
	 * @param is_idle
	 */
	public void setBackgroundMode(boolean is_idle) {
		// The flag is sent as the text "true" or "false".
		setExtraParams("idle.timespan", String.valueOf(is_idle));
	}
	
	/**
	 * 设置自杀间隔
	 * @param timespan
	 */
	public void setSuicideTimespan(long timespan) {
		// Sent as decimal text; for example, 30000 becomes "30000".
		setExtraParams("suicide.time.startup", String.valueOf(timespan));
	}
	
	/**
	 * 设置是否开启主动自杀
	 * @param yes
	 */
	public void setSuicideEnabled(boolean yes) {
		setExtraParams("suicide.enabled", String.valueOf(yes));
	}
	
	/**
	 * 设置测试环境 IP 地址及端口
	 * @param ip
	 * @param port
	 */
	public void setDebugIp(byte[] ip, int port) {
		// The address from Convert.IPv4ToStr is joined to the port with a colon, so port 8080
		// gives "<address>:8080".
		setDebugIp(Convert.IPv4ToStr(ip) + ":" + port);
	}
	
	/**
	 * 设置测试环境 IP 地址:端口
	 * @param ip_and_port
	 */
	public void setDebugIp(String ip_and_port) {
		WnsClientLog.i("WnsClient", "Set Debug Server => " + ip_and_port);
		// setDebugServer is always called. The extra parameter is forwarded only when
		// isServiceAvailable is true, so with no service only the setDebugServer call takes
		// effect.
		setDebugServer(ip_and_port);
		
		if (isServiceAvailable()) {
			setExtraParams("wns.debug.ip", ip_and_port);
		}
	}
	
	/**
	 * 设置访客后缀, 以';'拼接后传给服务
	 * @param postfixes
	 */
	public void setGuestPostfix(String[] postfixes) {
		// A null array is ignored. Each entry is followed by ';', including the last, so {"a","b"}
		// gives "a;b;" and an empty array sends "".
		if (postfixes != null) {
			StringBuilder sb = new StringBuilder();
			for (String ptf : postfixes) {
				sb.append(ptf).append(';');
			}
			setExtraParams("guest.postfix", sb.toString());
		}
	}

}
