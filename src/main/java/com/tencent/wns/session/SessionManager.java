/*
 * Process-wide singleton that opens sessions to several candidate servers in parallel, keeps the
 * first one that succeeds as the master session, and routes every request through it. Requests
 * sent while no session is usable are cached and an open is started. The cache is sent on success,
 * or failed with an error code once every candidate has failed. The server list comes lazily from
 * a debug or a production IServerManager, which is asked for more servers after each failed
 * attempt. Session and cache state is guarded by the instance lock, and a clock tick expires
 * waiting requests.
 */
package com.tencent.wns.session;

import QMF_PROTOCAL.mobile_get_config_rsp;

import com.tencent.base.os.Device;
import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.protocol.B2Request;
import com.tencent.wns.data.protocol.GetConfigRequest;
import com.tencent.wns.data.protocol.HeartBeatReqeust;
import com.tencent.wns.data.protocol.LogControlResponse;
import com.tencent.wns.data.protocol.LogoffRequest;
import com.tencent.wns.data.protocol.NoUinRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.PushRegisterRequest;
import com.tencent.wns.data.protocol.PushResponseAck;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.data.protocol.ResponseManager;
import com.tencent.wns.data.protocol.TransferRequest;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.service.WnsGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话管理: 选服务器并建立会话, 把请求发到可用的会话上(不可用时先缓存), 把结果交给监听者
 */
public class SessionManager {
	private static final String TAG = "SessionManager";

	/** 会话状态 */
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPENING = 1;
	public static final int STATE_AVAILABLE = 3;

	/**
	 * Eager singleton, so the timeout clock is registered when the class loads.
	 */
	private static final SessionManager INSTANCE = new SessionManager();

	private final ResponseManager responseManager = new ResponseManager();
	/**
	 * Sessions started but not yet reported as succeeded or failed; all of them are closed once
	 * one wins.
	 */
	private final List<Session> openingSessions = new ArrayList<Session>();
	/**
	 * Requests waiting for a usable master session, sent in the order they were added.
	 */
	private final List<Request> cachedRequests = new ArrayList<Request>();
	private ISessionManagerListener listener;
	private IServerManager serverManager;
	private String debugServer;
	private Session masterSession;
	private int state = STATE_CLOSED;
	private long uin;
	/**
	 * Network name seen at the previous open, compared at the next open to set newApn.
	 */
	private String lastApn;
	private boolean newApn = true;

	public static SessionManager Instance() {
		return INSTANCE;
	}

	private SessionManager() {
		// Every tick runs checkTimeout, so waiting and in-flight requests expire even when no
		// traffic arrives.
		SimpleClock.set(1000, 1000, new OnClockListener() {
			@Override
			public boolean onClockArrived(Clock sender) {
				checkTimeout();
				return true;
			}
		});
	}

	public void setListener(ISessionManagerListener listener) {
		this.listener = listener;
	}

	/**
	 * 调试服务器("ip:port" 或 JSON, 见 {@link TestServerManager}); null 回到正式服务器. 现有会话关闭
	 */
	public synchronized void setDebugServer(String server) {
		// An empty string is treated like null. Dropping serverManager makes the next open build
		// the matching manager, and closing makes the next send trigger that open.
		debugServer = server == null || server.length() == 0 ? null : server;
		serverManager = null;
		close();
	}

	public synchronized boolean isOpened() {
		// The state alone isn't enough: the master session itself must still report that it is
		// available.
		return state == STATE_AVAILABLE && masterSession != null && masterSession.isAvailable();
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized boolean isNewApn() {
		return newApn;
	}

	/**
	 * 没有可用会话时, 向服务器列表里的服务器并行建立会话
	 */
	public synchronized void open(long uin) {
		// A call made while an open is already pending just returns, so requests sent meanwhile
		// wait in the cache for that open.
		if (state == STATE_OPENING || isOpened()) {
			return;
		}
		this.uin = uin;
		if (serverManager == null) {
			serverManager = debugServer != null ? new TestServerManager(debugServer) : MutiServerManager.Instance();
		}
		String apn = Device.Network.getApnNameOrWifi();
		// Example: with lastApn null, a non-null apn gives true and a null apn gives false;
		// otherwise any change of name gives true.
		newApn = apn == null ? lastApn != null : !apn.equals(lastApn);
		lastApn = apn;
		ServerProfile[] profiles = serverManager.reset(false);
		if (profiles == null || profiles.length == 0) {
			WnsLog.e(TAG, "no server to open");
			// With no candidates, cached requests fail at once with 513, the state is left as it
			// was and the listener isn't told.
			failCachedRequests(513, "no server");
			return;
		}
		// Every profile is tried at once; the first success wins in onOpenSessionSuccess.
		setState(STATE_OPENING);
		for (ServerProfile profile : profiles) {
			openSession(profile);
		}
	}

	private void openSession(ServerProfile profile) {
		if (profile == null) {
			return;
		}
		Session session = new Session();
		// Added before the open starts, so the success and failure handlers, which remove it, find
		// it in the list.
		openingSessions.add(session);
		session.openSession(uin, profile, true);
	}

	public synchronized void close() {
		if (masterSession != null) {
			masterSession.close();
			masterSession = null;
		}
		for (Session s : openingSessions) {
			s.close();
		}
		openingSessions.clear();
		// Cached requests are kept, so the next send reopens a session and sends them with it.
		setState(STATE_CLOSED);
	}

	public synchronized void onOpenSessionSuccess(Session session, int needRedirect) {
		openingSessions.remove(session);
		// A redirect replaces this session with one to the given server; the state stays OPENING
		// and the other attempts keep running.
		if (needRedirect == 1 && session.getRedirectServerProfile() != null) {
			WnsLog.i(TAG, "redirect to " + session.getRedirectServerProfile());
			session.close();
			openSession(session.getRedirectServerProfile());
			return;
		}
		// Another parallel session already won, so this late one is dropped.
		if (masterSession != null) {
			session.close();
			return;
		}
		masterSession = session;
		for (Session s : openingSessions) {
			s.close();
		}
		openingSessions.clear();
		// Only the winning session's server is recorded, never a late or a redirected one.
		serverManager.save(session.getServerProfile());
		WnsLog.i(TAG, "session opened on " + session.getServerProfile());
		setState(STATE_AVAILABLE);
		// Copied and cleared first, so requests added to the cache while they are handed over
		// don't disturb the loop; the order in which they were cached is kept.
		List<Request> cached = new ArrayList<Request>(cachedRequests);
		cachedRequests.clear();
		for (Request request : cached) {
			masterSession.handleRequest(request);
		}
		if (listener != null) {
			// Result 0 with reason 0 marks success; a failure reports 1 together with the reason.
			listener.onOpenSessionResult(0, 0);
		}
	}

	public synchronized void onOpenSessionFail(Session session, int reason) {
		openingSessions.remove(session);
		session.close();
		// Once a master exists, failures of leftover attempts are ignored.
		if (masterSession != null) {
			return;
		}
		// The failure reason is passed as the scenario for choosing the next servers; null means
		// none are left.
		ServerProfile[] next = serverManager.getNext(session.getServerProfile(), reason);
		if (next != null) {
			for (ServerProfile profile : next) {
				openSession(profile);
			}
		}
		// The open counts as failed only when no attempt remains. Example: reason 1 fails the
		// cached requests with 513, and any other reason fails them with 520.
		if (openingSessions.isEmpty()) {
			WnsLog.e(TAG, "open session failed, reason = " + reason);
			setState(STATE_CLOSED);
			failCachedRequests(reason == 1 ? 513 : 520, "open session failed");
			if (listener != null) {
				listener.onOpenSessionResult(1, reason);
			}
		}
	}

	/**
	 * 主会话出错: 关闭它; 还有待发的请求时重新建立
	 */
	public synchronized void onSessionError(Session session, int error) {
		// Errors from sessions other than the master are ignored.
		if (session != masterSession) {
			return;
		}
		WnsLog.e(TAG, "session error " + error);
		masterSession = null;
		session.close();
		setState(STATE_CLOSED);
		if (listener != null) {
			listener.onError(error, "session error", null);
		}
		// Reopens only when requests are waiting; otherwise the next send starts the open.
		if (!cachedRequests.isEmpty()) {
			open(uin);
		}
	}

	private void setState(int newState) {
		int old = state;
		state = newState;
		// The listener hears only real changes, and always while this lock is held, since every
		// caller is synchronized.
		if (old != newState && listener != null) {
			listener.onSessionStateChanged(old, newState);
		}
	}

	public synchronized void addCacheRequest(Request request) {
		cachedRequests.add(request);
	}

	private synchronized void send(Request request) {
		if (isOpened()) {
			masterSession.handleRequest(request);
		} else {
			cachedRequests.add(request);
			open(request.getUIN());
		}
	}

	private void failCachedRequests(int code, String msg) {
		// Copied and cleared before notifying, so requests that a callback sends again stay queued
		// instead of being failed in this pass.
		List<Request> failed = new ArrayList<Request>(cachedRequests);
		cachedRequests.clear();
		for (Request request : failed) {
			request.notifyError(code, msg);
		}
	}

	private void checkTimeout() {
		List<Request> expired = new ArrayList<Request>();
		// Expired requests are gathered under the lock but notified after it is released, so their
		// callbacks run without it held.
		synchronized (this) {
			if (masterSession != null) {
				masterSession.checkRequestsTimeout();
			}
			for (Request request : cachedRequests) {
				if (request.isRequestTimeout()) {
					expired.add(request);
				}
			}
			cachedRequests.removeAll(expired);
		}
		for (Request request : expired) {
			// Every cached request that times out before a session opens fails with 527.
			request.notifyError(527, "wait for session timeout");
		}
	}

	public void onDataResponse(Object response, int type) {
		// Type 1 carries one TLV segment, passed on with its request and last-segment flag; any
		// other type is a whole Request.
		if (type == 1) {
			TlvResponse tlv = (TlvResponse) response;
			responseManager.handleTlvResponse(tlv.request, tlv.isLast, tlv.data);
		} else {
			responseManager.handleResponse((Request) response);
		}
	}

	public void onDataResponseError(int code, String msg, String appDownloadUrl) {
		if (listener != null) {
			listener.onError(code, msg, appDownloadUrl);
		}
	}

	public void onServerOverload() {
		WnsLog.w(TAG, "server overload");
	}

	public void b2Login(final long uin) {
		B2Request request = new B2Request(uin);
		B2Ticket last = TicketDB.getLocalB2Ticket(uin);
		// The previous UID comes from the locally stored B2 ticket, or is null when there is none.
		request.setUID(last == null ? null : last.getUid());
		request.setCallback(new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long responseUin, int code, Object data, boolean hasTlv) {
				if (listener != null) {
					// Results report the uin captured at call time, not the one in the response.
					listener.onB2LoginResult(uin, code, (B2Ticket) data);
				}
			}

			@Override
			public void onDataSendProgress(long responseUin, boolean hasNext, byte[] data) {
			}

			@Override
			public void onDataSendFailed(long responseUin, int code, String msg) {
				if (listener != null) {
					listener.onB2LoginResult(uin, code, null);
				}
			}
		});
		send(request);
	}

	public void b2LoginNoUin(final String nameAccount) {
		NoUinRequest request = new NoUinRequest(nameAccount);
		request.setCallback(new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long uin, int code, Object data, boolean hasTlv) {
				if (listener != null) {
					// Reports the uin from the response, since none is known before the call.
					listener.onB2LoginNoUinResult(nameAccount, uin, code, (B2Ticket) data);
				}
			}

			@Override
			public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
			}

			@Override
			public void onDataSendFailed(long uin, int code, String msg) {
				if (listener != null) {
					listener.onB2LoginNoUinResult(nameAccount, uin, code, null);
				}
			}
		});
		send(request);
	}

	public void registerPush(final long uin, boolean enabled, int flag) {
		PushRegisterRequest request = new PushRegisterRequest(uin, enabled, flag, null);
		request.setCallback(new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long responseUin, int code, Object data, boolean hasTlv) {
				if (listener != null) {
					listener.onPushRegister(uin, code, (byte[]) data);
				}
			}

			@Override
			public void onDataSendProgress(long responseUin, boolean hasNext, byte[] data) {
			}

			@Override
			public void onDataSendFailed(long responseUin, int code, String msg) {
				if (listener != null) {
					listener.onPushRegister(uin, code, null);
				}
			}
		});
		send(request);
	}

	public void sendHeartBeat(final long uin, final byte scene) {
		// The provider code is looked up from the current network provider's name.
		byte apnType = Operator.getProviderCode(Device.Network.getProvider().getName());
		// The foreground flag is 0 in the foreground and 1 in the background.
		HeartBeatReqeust request = new HeartBeatReqeust(uin, (byte) 4, apnType,
				(byte) (WnsGlobal.isForeground() ? 0 : 1), false, scene);
		request.setCallback(new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long responseUin, int code, Object data, boolean hasTlv) {
				// Code 548 carries a configuration response, which is applied to ConfigManager
				// without telling the listener.
				if (code == 548) {
					ConfigManager.getInstance().onConfigUpdate((mobile_get_config_rsp) data);
				} else if (listener != null) {
					listener.onHeartBeatResult(uin, code, null, scene);
				}
			}

			@Override
			public void onDataSendProgress(long responseUin, boolean hasNext, byte[] data) {
			}

			@Override
			public void onDataSendFailed(long responseUin, int code, String msg) {
				if (listener != null) {
					listener.onHeartBeatResult(uin, code, null, scene);
				}
			}
		});
		send(request);
	}

	public void updateSetting(long uin) {
		GetConfigRequest request = new GetConfigRequest(uin);
		request.setCallback(new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long responseUin, int code, Object data, boolean hasTlv) {
				// Any success code is treated as carrying a configuration response.
				ConfigManager.getInstance().onConfigUpdate((mobile_get_config_rsp) data);
			}

			@Override
			public void onDataSendProgress(long responseUin, boolean hasNext, byte[] data) {
			}

			@Override
			public void onDataSendFailed(long responseUin, int code, String msg) {
				WnsLog.w(TAG, "get config failed " + code);
			}
		});
		send(request);
	}

	public void logOff(long uin) {
		// No callback is set here, nor for the push and log-control replies below.
		send(new LogoffRequest(uin));
	}

	public void sendData(long uin, byte[] data, String command, boolean tlv, boolean compress, int secType,
			int timeout, RetryInfo retryInfo, byte priority, OnDataSendListener callback) {
		TransferRequest request = new TransferRequest(uin, data, command, tlv, compress, secType, timeout,
				retryInfo, callback);
		request.setPriority(priority);
		send(request);
	}

	public void rspPush(long uin, PushResponseAck.PushRspData rspData) {
		send(new PushResponseAck(uin, rspData, null, WnsGlobal.isPowerSave()));
	}

	public void rspLogCtrl(long uin) {
		send(new LogControlResponse(uin));
	}
}
