/*
 * Serves the client's IPC calls inside the service process and keeps one WnsBizServant per
 * logged-in account, in a map keyed by name account. The constructor hooks itself to the session,
 * push, alarm, runtime and network sources, then restores the client and accounts saved in the
 * wns.protection preferences, which protect() rewrites after every account change. Auth, register
 * and state-pass calls run asynchronous tasks and answer through IRemoteCallback. Per-account
 * events go to the servant whose uin matches, and broadcast events go to a copy of all servants.
 */
package com.tencent.wns.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.base.os.Device;
import com.tencent.base.os.info.NetworkState;
import com.tencent.base.os.info.NetworkStateListener;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.protocol.Stream;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.data.push.BusinessPushListener;
import com.tencent.wns.data.push.LogUploadPush;
import com.tencent.wns.data.push.LogUploadPushListener;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.session.ISessionManagerListener;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.wtlogin.WtBaseListener;
import com.tencent.wns.wtlogin.WtBaseResult;
import com.tencent.wns.wtlogin.WtBaseTask;
import com.tencent.wns.wtlogin.WtHelper;
import com.tencent.wns.wtlogin.WtLoginListener;
import com.tencent.wns.wtlogin.WtLoginResult;
import com.tencent.wns.wtlogin.WtLoginTask;
import com.tencent.wns.wtlogin.WtRegResult;
import com.tencent.wns.wtlogin.WtRegTask;
import com.tencent.wns.wtlogin.WtStatePassResult;
import com.tencent.wns.wtlogin.WtStatePassTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务进程的 Binder: 每个登录的账号一个 {@link WnsBizServant}; 把会话, Push, 闹钟和网络事件分给它们
 */
public class WnsBinder extends IWnsService.Stub implements ISessionManagerListener, BusinessPushListener,
		LogUploadPushListener, WnsAlarm.WnsAlarmListener, WnsGlobal.RuntimeStateListener, NetworkStateListener {

	private static final String TAG = Const.Tag.Service;

	/**
	 * Guarded by its own monitor. servant(uin) and allServants read it under that lock and return
	 * before any servant method is called, so callbacks never run while the lock is held.
	 */
	private final HashMap<String, WnsBizServant> servants = new HashMap<String, WnsBizServant>();
	private final SharedPreferences protection;

	public WnsBinder() {
		protection = Global.getContext().getSharedPreferences("wns.protection", Context.MODE_PRIVATE);
		SessionManager.Instance().setListener(this);
		BusinessPush.Instance().setListener(this);
		LogUploadPush.Instance().setListener(this);
		WnsAlarm.addListener(this);
		WnsGlobal.addRuntimeStateListener(this);
		Device.Network.addListener(this);
		restore();
	}

	/**
	 * 服务重启后恢复客户端信息和已登录的账号
	 */
	private void restore() {
		// Nothing is restored unless a client was saved, and applyClient runs before the servants
		// are rebuilt. Each saved string is the toString of a servant written by protect(), and it
		// is skipped if isAvailableProtection rejects it.
		String client = protection.getString(Const.Protection.Client, null);
		if (client == null) {
			return;
		}
		applyClient(new Client(client));
		for (String saved : protection.getStringSet(Const.Protection.Account, new HashSet<String>())) {
			if (WnsBizServant.isAvailableProtection(saved)) {
				WnsBizServant servant = new WnsBizServant(this, saved);
				synchronized (servants) {
					servants.put(servant.getNameAccount(), servant);
				}
			}
		}
	}

	/**
	 * Writes the whole account set anew with commit(), so the stored set matches the map at the
	 * time of the call; an empty map stores an empty set.
	 */
	private void protect() {
		Set<String> saved = new HashSet<String>();
		synchronized (servants) {
			for (WnsBizServant servant : servants.values()) {
				saved.add(servant.toString());
			}
		}
		protection.edit().putStringSet(Const.Protection.Account, saved).commit();
	}

	private static void applyClient(Client client) {
		WnsGlobal.setClient(client);
		Stream.setQUA(client.getQUA());
		Stream.setAppID(client.getAppId());
	}

	/**
	 * A linear scan by uin that returns the first match, or null.
	 */
	private WnsBizServant servant(long uin) {
		synchronized (servants) {
			for (WnsBizServant servant : servants.values()) {
				if (servant.getAccountUin() == uin) {
					return servant;
				}
			}
		}
		return null;
	}

	/**
	 * The copy is taken under the lock so broadcasts can call servants without holding it.
	 */
	private List<WnsBizServant> allServants() {
		synchronized (servants) {
			return new ArrayList<WnsBizServant>(servants.values());
		}
	}

	/**
	 * A null callback is skipped, and a RemoteException is only logged, so a dead client never
	 * breaks the caller.
	 */
	private static void reply(IRemoteCallback callback, RemoteData result) {
		if (callback != null) {
			try {
				callback.onRemoteCallback(result.toBundle());
			} catch (RemoteException e) {
				WnsLog.e(TAG, "callback failed", e);
			}
		}
	}

	/*------------------------------ IWnsService -------------------------------*/

	@Override
	public boolean ping() {
		return true;
	}

	@Override
	public int setClientInfo(Bundle info) {
		// The class loader must be set before getParcelable so the Bundle can rebuild the Client
		// class. The method returns Integer.MIN_VALUE when no client is sent, otherwise this
		// process's pid, and it stores the client string for restore().
		info.setClassLoader(Client.class.getClassLoader());
		Client client = info.getParcelable(Const.IPC.ClientInfo);
		if (client == null) {
			return Integer.MIN_VALUE;
		}
		applyClient(client);
		WnsNotify.setMessenger((Messenger) info.getParcelable(Const.IPC.ClientNotifier));
		protection.edit().putString(Const.Protection.Client, client.toString()).commit();
		return Process.myPid();
	}

	@Override
	public void setExtraParams(String key, String value) {
		// Unknown keys are only logged. parseBoolean gives false for anything other than a
		// case-insensitive "true", and a non-numeric timespan makes parseLong throw
		// NumberFormatException to the caller.
		WnsLog.i(TAG, "extra param " + key + " = " + value);
		if (Const.Extra.BackgroundMode.equals(key)) {
			WnsGlobal.setBackground(Boolean.parseBoolean(value));
		} else if (Const.Extra.SuicideEnabled.equals(key)) {
			WnsSuicide.setEnabled(Boolean.parseBoolean(value));
		} else if (Const.Extra.SuicideTimespan.equals(key)) {
			WnsSuicide.setTimespan(Long.parseLong(value));
		} else if (Const.Extra.GuestPostfix.equals(key)) {
			WnsGlobal.setGuestPrefix(value);
		} else if (Const.Extra.WnsDebugIP.equals(key)) {
			SessionManager.Instance().setDebugServer(value);
		} else if (Const.Extra.WtLoginTestIP.equals(key)) {
			WtHelper.setDebugIP(value);
		}
	}

	@Override
	public void invoke(int cmd, Bundle args, final IRemoteCallback callback) throws RemoteException {
		switch (cmd) {
		case Const.IPC.Auth:
			auth(new RemoteData.AuthArgs(args), callback);
			break;
		case Const.IPC.Register:
			register(new RemoteData.RegArgs(args), callback);
			break;
		case Const.IPC.StatePass:
			statePass(new RemoteData.StatePassArgs(args), callback);
			break;
		case Const.IPC.Login:
			login(new RemoteData.LoginArgs(args), callback);
			break;
		case Const.IPC.Transfer:
			// Transfer needs a servant found by uin; without one, the caller gets wns code 520 and
			// a message naming the uin.
			RemoteData.TransferArgs ta = new RemoteData.TransferArgs(args);
			WnsBizServant servant = servant(ta.getAccountUin());
			if (servant != null) {
				servant.transfer(ta, callback);
			} else {
				RemoteData.TransferResult tr = new RemoteData.TransferResult();
				tr.setWnsCode(520);
				tr.setBizMsg("account " + ta.getAccountUin() + " is not logged in");
				reply(callback, tr);
			}
			break;
		case Const.IPC.Logout:
			logout(new RemoteData.LogoutArgs(args), callback);
			break;
		default:
			// An unknown command gets no reply, so its callback is never called.
			WnsLog.e(TAG, "unknown command " + cmd);
			break;
		}
	}

	private void auth(final RemoteData.AuthArgs args, final IRemoteCallback callback) {
		WtLoginTask task = new WtLoginTask(args.getNameAccount(), args.getAction(), args.getData(),
				args.getSrcAppId(), args.getDstAppId(), args.getSubAppId());
		task.setListener(new WtLoginListener() {
			@Override
			public void onWtLoginComplete(WtLoginTask task, WtLoginResult result) {
				RemoteData.AuthResult ar = new RemoteData.AuthResult();
				ar.setResultCode(result.getErrCode());
				ar.setErrMsg(result.getErrMsg());
				ar.setVerifyCode(result.getVerifyCodeImage());
				// Account info is saved only on success with an A2 ticket, and any non-zero code
				// also raises AUTH_FAIL. The caller always gets a reply with the code, the message
				// and the verify code image.
				if (result.getErrCode() == 0 && result.getA2Ticket() != null) {
					AccountDB.saveAccountInfo(args.getNameAccount(), result.getAccountInfo());
					ar.setA2Ticket(result.getA2Ticket());
					ar.setAccountInfo(result.getAccountInfo());
				} else if (result.getErrCode() != 0) {
					WnsNotify.sendEvent(Const.Event.AUTH_FAIL, result.getErrCode(), result.getErrMsg());
				}
				reply(callback, ar);
			}
		});
		task.start();
	}

	private void register(final RemoteData.RegArgs args, final IRemoteCallback callback) {
		WtRegTask task = new WtRegTask(args);
		task.setListener(new WtBaseListener() {
			@Override
			public void onTaskComplete(WtBaseTask task, WtBaseResult result) {
				WtRegResult wr = (WtRegResult) result;
				RemoteData.RegResult rr = new RemoteData.RegResult();
				rr.setHasError(wr.getHasError());
				rr.setResultCode(wr.getErrCode());
				rr.setAction(args.getAction());
				rr.setType(wr.getType());
				rr.setErrMsg(wr.getMsg());
				rr.setUin(wr.getUin());
				rr.setNextChkTime(wr.getNextChkTime());
				reply(callback, rr);
			}
		});
		task.start();
	}

	private void statePass(final RemoteData.StatePassArgs args, final IRemoteCallback callback) {
		WtStatePassTask task = new WtStatePassTask(args);
		task.setListener(new WtBaseListener() {
			@Override
			public void onTaskComplete(WtBaseTask task, WtBaseResult result) {
				WtStatePassResult sr = (WtStatePassResult) result;
				RemoteData.StatePassResult spr = new RemoteData.StatePassResult();
				spr.setResultCode(sr.getErrCode());
				spr.setAction(args.getAction());
				spr.setTime(sr.getTime());
				// The error message arrives as bytes and is converted to a string; null stays
				// null.
				spr.setErrMsg(sr.getErrMsg() == null ? null : Convert.bytesToStr(sr.getErrMsg()));
				reply(callback, spr);
			}
		});
		task.start();
	}

	/**
	 * No network work happens here: the servant is created or updated under the lock, and the
	 * reply is always code 0. isNoUin is used only when the servant is created; an existing
	 * servant only gets its guest and push settings updated.
	 */
	private void login(RemoteData.LoginArgs args, IRemoteCallback callback) {
		String name = args.getNameAccount();
		WnsBizServant servant;
		synchronized (servants) {
			servant = servants.get(name);
			if (servant == null) {
				servant = new WnsBizServant(this, name, args.isGuest(), args.isPushEnabled(), args.getPushFlag(),
						args.isNoUin());
				servants.put(name, servant);
			} else {
				servant.setGuest(args.isGuest());
				servant.setPushArgs(args.isPushEnabled(), args.getPushFlag());
			}
		}
		protect();
		RemoteData.LoginResult lr = new RemoteData.LoginResult();
		lr.setResultCode(0);
		reply(callback, lr);
	}

	/**
	 * 退出账号; exceptMode 时退出除它以外的账号; 没给账号时退出全部
	 */
	public void logout(RemoteData.LogoutArgs args, IRemoteCallback callback) throws RemoteException {
		// named is true when the uin or the name matches. With a uin below 0 and no name, every
		// servant goes; otherwise a servant goes when named differs from exceptMode. With A at uin
		// 1 and B at uin 2, a call with uin 1 and exceptMode true keeps A and logs out B.
		List<WnsBizServant> targets = new ArrayList<WnsBizServant>();
		synchronized (servants) {
			for (WnsBizServant servant : servants.values()) {
				boolean named = servant.getAccountUin() == args.getUin()
						|| servant.getNameAccount().equals(args.getNameAccount());
				boolean anyone = args.getUin() < 0 && args.getNameAccount() == null;
				if (anyone || named != args.isExceptMode()) {
					targets.add(servant);
				}
			}
			// Servants leave the map before their logout and ticket removal run outside the lock,
			// so events that arrive meanwhile no longer reach them.
			for (WnsBizServant servant : targets) {
				servants.remove(servant.getNameAccount());
			}
		}
		for (WnsBizServant servant : targets) {
			servant.logout(args.isTellServer());
			TicketDB.removeTickets(servant.getAccountUin());
		}
		protect();
		RemoteData.LogoutResult lr = new RemoteData.LogoutResult();
		lr.setResultCode(0);
		reply(callback, lr);
	}

	@Override
	public Map getLoginedAccounts() {
		HashMap<Long, String> accounts = new HashMap<Long, String>();
		for (WnsBizServant servant : allServants()) {
			accounts.put(servant.getAccountUin(), servant.getNameAccount());
		}
		return accounts;
	}

	@Override
	public A2Ticket getA2Ticket(String nameAccount) {
		return TicketDB.getLocalA2Ticket(TicketDB.toUin(nameAccount));
	}

	@Override
	public Map getA2TicketList(String[] nameAccounts) {
		// Accounts that lack stored account info or an A2 ticket are left out of the map.
		HashMap<AccountInfo, A2Ticket> tickets = new HashMap<AccountInfo, A2Ticket>();
		for (String name : nameAccounts) {
			AccountInfo info = AccountDB.getAccountInfo(name);
			A2Ticket ticket = getA2Ticket(name);
			if (info != null && ticket != null) {
				tickets.put(info, ticket);
			}
		}
		return tickets;
	}

	@Override
	public B2Ticket getB2Ticket(long uin) {
		return TicketDB.getLocalB2Ticket(uin);
	}

	@Override
	public void setPushState(long uin, boolean enabled, int flag) {
		WnsBizServant servant = servant(uin);
		if (servant != null) {
			servant.setPushArgs(enabled, flag);
			protect();
		}
	}

	@Override
	public int getServerState() {
		switch (SessionManager.Instance().getState()) {
		case SessionManager.STATE_AVAILABLE:
			return Const.ServerState.Connected;
		case SessionManager.STATE_OPENING:
			return Const.ServerState.Connecting;
		default:
			return Const.ServerState.NotConnected;
		}
	}

	@Override
	public Map getConfig() {
		return ConfigManager.getInstance().getConfig();
	}

	/*------------------------------ 会话事件 -------------------------------*/

	@Override
	public boolean onB2LoginResult(long uin, int resultCode, B2Ticket ticket) {
		// A success with a ticket saves it, a failure raises SERVER_LOGIN_FAIL, and a success
		// without a ticket does neither. The result is false when no servant has this uin.
		if (resultCode == 0 && ticket != null) {
			TicketDB.saveB2Ticket(uin, ticket);
		} else if (resultCode != 0) {
			WnsNotify.sendEvent(Const.Event.SERVER_LOGIN_FAIL, resultCode);
		}
		WnsBizServant servant = servant(uin);
		return servant != null && servant.onB2LoginResult(resultCode);
	}

	@Override
	public boolean onB2LoginNoUinResult(String nameAccount, long uin, int resultCode, B2Ticket ticket) {
		WnsBizServant servant;
		synchronized (servants) {
			// Looked up by name because the servant may not have a uin yet; on success the uin is
			// set on it so later uin lookups find it. The ticket is saved even when no servant
			// exists.
			servant = servants.get(nameAccount);
		}
		if (resultCode == 0 && ticket != null) {
			TicketDB.saveB2Ticket(uin, ticket);
			if (servant != null) {
				servant.setAccountUin(uin);
			}
		}
		return servant != null && servant.onB2LoginResult(resultCode);
	}

	@Override
	public boolean onSessionStateChanged(int oldState, int currentState) {
		// Every servant is told first, then the client gets the new state as mapped by
		// getServerState.
		for (WnsBizServant servant : allServants()) {
			servant.onSessionStateChanged(oldState, currentState);
		}
		WnsNotify.sendEvent(Const.Event.SERVER_STATE_UPDATED, getServerState());
		return true;
	}

	@Override
	public boolean onHeartBeatResult(long uin, int resultCode, byte[] serverBuf, byte heartBeatType) {
		// The heartbeat event goes to the client even when no servant owns the uin.
		WnsNotify.sendEvent(Const.Event.WNS_HEARTBEAT, resultCode);
		WnsBizServant servant = servant(uin);
		if (servant != null) {
			servant.onHeartBeatResult(resultCode, heartBeatType);
		}
		return servant != null;
	}

	@Override
	public boolean onPushRegister(long uin, int resultCode, byte[] uid) {
		WnsBizServant servant = servant(uin);
		if (servant != null) {
			servant.onPushRegisterResult(resultCode);
		}
		return servant != null;
	}

	@Override
	public boolean onError(int errorCode, String reason, Object data) {
		// Code 1915 raises EXP_VERSION_LIMIT and casts data to String, so for that code data must
		// be a String or null; every other code is reported as WNS_INTERNAL_ERROR.
		if (errorCode == 1915) {
			WnsNotify.sendEvent(Const.Event.EXP_VERSION_LIMIT, errorCode, reason, (String) data);
		} else {
			WnsNotify.sendEvent(Const.Event.WNS_INTERNAL_ERROR, errorCode, reason);
		}
		return true;
	}

	@Override
	public boolean onOpenSessionResult(long result, int code) {
		WnsLog.i(TAG, "open session result " + result + ", " + code);
		return true;
	}

	@Override
	public boolean notifyListener(long uin, ArrayList<STMsg> msgs) {
		WnsBizServant servant = servant(uin);
		return servant != null && servant.onPushArrived(msgs);
	}

	/**
	 * 按服务器的指令把这段时间的日志上报到它给的地址
	 */
	@Override
	public boolean notifyListener(long uin, WnsCmdLogUploadReq req) {
		// report_ip is turned into bytes and then dotted text, and the port is masked with 0xffff,
		// so a value of -15536 becomes 50000. The times are multiplied by 1000L in long
		// arithmetic, since 3,000,000 seconds times 1000 would already overflow an int.
		String server = "http://" + Convert.IPv4ToStr(Convert.intToBytes(req.report_ip)) + ":"
				+ (req.report_port & 0xffff) + "/";
		WnsTraceUpload.send(uin, server, null, req.starttime * 1000L, req.endtime * 1000L, req.loglevel);
		return true;
	}

	@Override
	public void onAlarmArrived() {
		// Each alarm asks every servant for a heartbeat with type byte 3.
		for (WnsBizServant servant : allServants()) {
			servant.heartbeat((byte) 3);
		}
	}

	@Override
	public void onRuntimeStateChanged(WnsGlobal.RuntimeState from, WnsGlobal.RuntimeState to) {
		// Power saving switches the alarm to the power-save heartbeat interval; any other state
		// restores the default interval.
		WnsAlarm.setInterval(to == WnsGlobal.RuntimeState.PowerSaving ? Const.Service.DefPowerSaveHeartBeatInterval
				: Const.Service.DefHeartBeatInterval);
	}

	@Override
	public void onNetworkStateChanged(NetworkState lastState, NetworkState currentState) {
		// Network changes are passed to every servant, with no filtering here.
		for (WnsBizServant servant : allServants()) {
			servant.onNetworkStateChanged(lastState, currentState);
		}
	}
}
