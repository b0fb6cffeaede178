/*
 * Hosts the client side of a bound remote service. It loads the native libraries, or downloads and
 * unzips them if loading fails, then starts and binds the service component and wraps each remote
 * command in a RemoteCode that carries its callback and timeout. Commands run on a request
 * HandlerThreadEx, which blocks in remoteService() until a binder arrives, while a separate
 * timeout HandlerThreadEx fires onTimeout for calls that get no answer. Service events come back
 * through the event thread's Messenger and reach Observers unless onServiceEvent consumes them.
 * Until native code is loaded, every call times out at once, and after a disconnect a user-started
 * service is rebound up to Const.IPC.MaxRestartTimes times.
 */
package com.tencent.wns.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import com.tencent.base.Global;
import com.tencent.base.os.HandlerThreadEx;
import com.tencent.base.os.Http;
import com.tencent.base.os.Native;
import com.tencent.base.util.FileUtils;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Extends Observable so unhandled service events can be broadcast, and is itself the
 * ServiceConnection passed to every bind and unbind.
 */
public class WnsServiceHost extends Observable implements ServiceConnection {
	public static final String TAG = "WnsClient";

	private Client client;
	/**
	 * Set by onServiceConnected and nulled by every stopService(Reason); null means callers must
	 * go through remoteService(), which rebinds and waits.
	 */
	private volatile IWnsService remoteService;

	/**
	 * Process id returned by setClientInfo; Integer.MIN_VALUE is both the initial value and the
	 * failure value checked in onServiceConnected.
	 */
	private volatile int servicePid = Integer.MIN_VALUE;
	/**
	 * True from a successful bindService until onServiceConnected, so repeated startService calls
	 * do not bind twice.
	 */
	private volatile boolean serviceConnecting = false;
	/**
	 * Monitor that remoteService() waits on and onServiceConnected notifies, whether the
	 * connection worked or failed.
	 */
	private volatile Object SERVICE_LOCK = new Object();
	/**
	 * Set only by a UserCall start and cleared by a UserCall stop; onServiceDisconnected restarts
	 * the service only while it is true.
	 */
	private volatile boolean userStartService = false;

	/**
	 * Three separate threads: service events, queued remote invocations, and call timeouts;
	 * keeping timeouts off the request thread lets them fire while that thread blocks waiting for
	 * a binder.
	 */
	private HandlerThreadEx eventCenter;
	private HandlerThreadEx requestCenter;
	private HandlerThreadEx timeoutMonitor;

	private Handler.Callback eventCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false lets the Handler's own handleMessage run as well; events not
			// consumed by onServiceEvent go to observers as the raw Message.
			if (!onServiceEvent(msg)) {
				setChanged();
				notifyObservers(msg);
			}
			return false;
		}
	};

	/**
	 * The request and timeout threads only run posted Runnables, so their callbacks ignore
	 * messages.
	 */
	private Handler.Callback requestCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	};

	private Handler.Callback timeoutCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	};

	/**
	 * Event Handler
	 */
	protected boolean onServiceEvent(Message event) {
		// Only RUNTIME_CHANGED is consumed, handing arg1 to AccessCollector as the run mode; an
		// override returning true keeps other events from observers.
		boolean catched = false;
		// run mode notification from the service
		if (event.what == Const.Event.RUNTIME_CHANGED) {
			AccessCollector.getInstance().setRunMode(event.arg1);
			catched = true;
		}
		return catched;
	}

	/**
	 * Constructor
	 * 
	 * @param client
	 *            the client of the host
	 */
	public WnsServiceHost(Client client) {
		setClient(client);
		eventCenter = new HandlerThreadEx("Wns.Event.Notifier", true, 0,
				eventCallback);
		requestCenter = new HandlerThreadEx("Wns.Service.Invoker", true, 0,
				requestCallback);
		timeoutMonitor = new HandlerThreadEx("Wns.Timeout.Monitor", true, 0,
				timeoutCallback);
		// Calls awaiting a reply or timeout; the set is also the lock for its own updates.
		remoteCodeSet = new HashSet<RemoteCode>();
	}

	/**
	 * Cause of a start or stop; its text is what appears in the START and STOP log lines, and only
	 * UserCall unbinds and stops the service.
	 */
	private enum Reason {
		UserCall("用户调用"),
		Restart("断开后重连"),
		Disconnect("服务主动断开"),
		ClientError("发生错误断开"),
		RemoteDead("服务挂了"),
		SystemFatal("服务启动失败");

		private String reason;

		private Reason(String _reason) {
			this.reason = _reason;
		}

		public String toString() {
			return this.reason;
		}
	}

	/**
	 * prepare the service for run
	 */
	private void initService() {
		Intent service = new Intent();
		
		WnsClientLog.v(TAG, "Service Prepared Flag = " + service.getFlags());
		int flag = service.getFlags();
		// Clears FLAG_FROM_BACKGROUND so the start is not marked as coming from a background
		// operation.
		flag &= ~Intent.FLAG_FROM_BACKGROUND;
		
		service.setFlags(flag);
		service.setComponent(new ComponentName(Global.getContext(),
				"com.tencent.wns.service.WnsMain"));

		// Starting the service before binding keeps it running independently of the binding, so
		// unbinding alone does not end it.
		ComponentName cn = Global.startService(service);
		WnsClientLog.v(TAG, "Service Prepared as <" + cn + "> with flag = "
				+ flag);
	}
	
	/**
	 * Calls with autoDownload false, so a NativeException reaches the caller; the listener only
	 * logs.
	 */
	public boolean startService() throws Native.NativeException {
		return startService(false, new OnServiceStartListener() {
			@Override
			public void onServiceStarted(ServiceStartResult result) {
				WnsLog.v(TAG, "THE startService(void) is NOT supported from Now");
			}
		});
	}

	/**
	 * With autoDownload true, a native load failure triggers a background download and the
	 * listener gets the final result from that thread.
	 */
	public boolean startService(OnServiceStartListener listener) {
		return startService(true, listener);
	}

	/**
	 * start the service
	 * 
	 * @throws Native.NativeException
	 *             if the native libs can't be loaded and autoDownload is false
	 */
	public boolean startService(boolean autoDownload, OnServiceStartListener listener) {
		boolean resu = false;
		
		try {
			// try to load the native libs
			Native.prepare();
			synchronized (WnsServiceHost.this) {
				// isNativePreparing starts true and is cleared only after Native.prepare succeeds;
				// until then startService(Reason) refuses and RemoteCode.execute times calls out
				// immediately.
				this.isNativePreparing = false;
			}
			// Any start failure after a successful native load is reported as SystemError.
			resu = startService(Reason.UserCall);
			if (listener != null) {
				listener.onServiceStarted(resu ? ServiceStartResult.Success : ServiceStartResult.SystemError);
			}
		} catch (Native.NativeException e) {
			if (!autoDownload) {
				throw e;
			}
			// exception handled
			WnsClientLog.e(TAG, "Native Libraries Prepared Failed : ", e);
			// resu stays false here; the outcome arrives later through the listener.
			installNativeLibs(listener);
		}

		return resu;
	}
	
	/**
	 * Runs download, unzip and start on a new thread, reporting one ServiceStartResult:
	 * NativeDownloadFailed, NativeUnzipFailed, or Success or NativeLoadFailed from the final
	 * start.
	 */
	private void installNativeLibs(final OnServiceStartListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The app's own cache, which other apps cannot write to.
				File tencent = Global.getCacheDir();
				
				File nativeZip = new File(tencent, "wns_network_lib.zip");
				// A zip left from an earlier attempt is removed so the download writes a fresh
				// file.
				if (nativeZip.exists()) {					
					nativeZip.delete();
				}
				
				// to start the network downloading
				WnsClientLog.w(TAG, "Prepare to Download Native Libs From Network ... ");
				WnsClientLog.w(TAG, "Url = " + getNativeUrl());
				
				boolean resu = Http.isSuccess(Http.download(getNativeUrl(), nativeZip));
				WnsClientLog.w(TAG, "Download Native Libs => " + resu);
				
				if (!resu) {
					if (listener != null) {
						listener.onServiceStarted(ServiceStartResult.NativeDownloadFailed);
					}
					return;
				}
				
				// to unzip the native libs
				WnsClientLog.w(TAG, "Prepare to Install Native Libs ...");
				// Extracts into the native library directory; the zip is deleted afterwards
				// whether or not extraction worked.
				resu = FileUtils.unzip(nativeZip, com.tencent.base.os.Native.getLibDir());
				WnsClientLog.w(TAG, "Install Native Libs => " + resu);
				
				if (nativeZip.exists()) {
					nativeZip.delete();
				}
				
				if (!resu) {
					if (listener != null) {
						listener.onServiceStarted(ServiceStartResult.NativeUnzipFailed);
					}
					return;
				}
				
				// start the service as normally.
				WnsClientLog.w(TAG, "Prepare to Start Service ... ");
				synchronized (this) {
					isNativePreparing = false;
				}
				// Native.prepare is not called again on this path; the start relies on the
				// extracted files.
				resu = startService(Reason.UserCall);
				WnsClientLog.w(TAG, "Start Service with Downloaded Libs => " + resu);
				if (listener != null) {
					listener.onServiceStarted(resu?ServiceStartResult.Success:ServiceStartResult.NativeLoadFailed);
				}
			}
		});
		
		thread.setName("Wns.Native.Downloader");
		thread.start();
		
	}

	/**
	 * stop the running service
	 */
	public void stopService() {
		stopService(true);
	}

	/**
	 * stop the running service
	 */
	public void stopService(boolean needKillProcess) {
		// A UserCall stop unbinds, stops the component and disables automatic restarts;
		// killService then ends the process by the pid recorded at connection.
		stopService(Reason.UserCall);
		if (needKillProcess) {
			killService();
		}
	}

	/**
	 * start the service
	 */
	private boolean startService(Reason reason) {
		// Returns true when a bind was issued or one is already pending, false when native code is
		// not ready or both bind attempts fail.
		boolean resu = true;
		
		synchronized (WnsServiceHost.this) {
			if (isNativePreparing) {
				WnsClientLog.w(TAG, "Service START for " + reason + ", But Native is Preparing ... ");
				resu = false;
			} else {
				WnsClientLog.w(TAG, "Service START for " + reason);
				
				if (Reason.UserCall.equals(reason)) {
					userStartService = true;
				}
				
				if (serviceConnecting) {
					WnsClientLog.w(TAG, "I'm Connecting now, Take it Easy, Man?");
				} else {
					initService();
					
					Intent service = new Intent();
					int flag = service.getFlags();
					flag &= ~Intent.FLAG_FROM_BACKGROUND;

					service.setFlags(flag);
					service.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
					// A failed bind is retried once after 100 ms.
					resu = Global.bindService(service, this, Context.BIND_AUTO_CREATE);
					if (!resu) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						resu = Global.bindService(service, this, Context.BIND_AUTO_CREATE);
						if (!resu) {
							// SystemFatal is not UserCall, so this stop only nulls remoteService.
							stopService(Reason.SystemFatal);
							// Delivers a connection callback with a null binder after 200 ms;
							// asInterface then yields null, ping throws, and the catch in
							// onServiceConnected stops the service and still notifies
							// SERVICE_LOCK, so any thread already waiting in remoteService() wakes
							// instead of waiting the full 20 s.
							new Handler(Global.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									onServiceConnected(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"), null);
								}
							}, 200);
							return false;
						}
					}
					
					if (resu) {
						serviceConnecting = true;
					}
				}
			}
		}
		
		return resu;
	}

	public void killService() {
		WnsClientLog.e(TAG, "Service[" + servicePid + "] will be Terminated");
		android.os.Process.killProcess(servicePid);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		synchronized (WnsServiceHost.this) {
			try {
				// Cleared first so a later start can bind again; a callback with no pending bind
				// is logged but still processed.
				if (serviceConnecting) {
					serviceConnecting = false;
				} else {
					WnsClientLog
							.e(TAG,
									"Ghost's Call? Nobody binds service but Callback here. WTF!!!");
				}
	
				remoteService = IWnsService.Stub.asInterface(service);
	
				boolean pingResult = remoteService.ping();
				if (!pingResult) {
					stopService(Reason.ClientError);
				}
	
				// The client description and the event thread's Messenger travel together; the
				// Messenger is how events such as RUNTIME_CHANGED reach eventCallback.
				Bundle extra = new Bundle();
	
				// Set client info
				extra.putParcelable("ipc.client.info", getClient());
	
				// Set client notifier
				extra.putParcelable("ipc.client.notifier",
						eventCenter.getMessenger());
	
				servicePid = remoteService.setClientInfo(extra);
	
				if (servicePid == Integer.MIN_VALUE) {
					stopService(Reason.ClientError);
				} else {
					// A debug server set before connecting is applied on each new connection.
					if (mDebugServer != null) {
						WnsClientLog.i(TAG, "Set Debug Server => " + mDebugServer);
						remoteService.setExtraParams("wns.debug.ip", mDebugServer);
					}
				}
			} catch (Exception e) {
				stopService(Reason.ClientError);
			}
	
			// Waiters are released on success and failure alike, since both paths reach this
			// point.
			synchronized (SERVICE_LOCK) {
				SERVICE_LOCK.notifyAll();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		synchronized (WnsServiceHost.this) {
			// Counts disconnects since the last RemoteCode.execute, which resets it to 0; if the
			// limit were 3, the third disconnect without an execute in between leaves 3 and no
			// restart follows.
			++restartTimes;
	
			stopService(Reason.Disconnect);
	
			if (userStartService) {
				// Posted at the front of the timeout queue: pending calls are first ended through
				// onTimeout, so none waits for a reply from the lost connection, then after 500 ms
				// the service is rebound.
				timeoutMonitor.getHandler().postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						clearTimeoutMonitor();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
	
						if (restartTimes < Const.IPC.MaxRestartTimes) {
							startService(Reason.Restart);
						}
					}
				});
			}
		}
	}

	/**
	 * Only UserCall unbinds and stops the component; every reason nulls remoteService, and
	 * exceptions from unbinding are ignored so that nulling still happens.
	 */
	private void stopService(Reason reason) {
		synchronized (WnsServiceHost.this) {
			try {
				WnsClientLog.w(TAG, "Service STOP for " + reason);
	
				if (Reason.UserCall.equals(reason)) {
					userStartService = false;
					serviceConnecting = false;
	
					Global.unbindService(this);
	
					Intent service = new Intent();
					service.setComponent(new ComponentName(Global.getContext(),
							"com.tencent.wns.service.WnsMain"));
					Global.stopService(service);
				}
			} catch (Exception e) {
			}
	
			remoteService = null;
		}
	}

	public boolean isServiceAvailable() {
		// Reflects only whether a binder is held, not whether it is still alive.
		return remoteService != null;
	}

	/**
	 * Blocks until a binder is held: each round requests a Restart start, then waits up to 20000
	 * ms on SERVICE_LOCK if a bind is pending, or sleeps 100 ms if the start was refused while
	 * native code is ready. The loop has no overall limit; its callers here are Code tasks queued
	 * on the request thread.
	 */
	public IWnsService remoteService() throws RemoteException {
		if (remoteService == null) {
			while (remoteService == null) {
				boolean resu = startService(Reason.Restart);
				if (resu) {
					synchronized (SERVICE_LOCK) {
						try {
							SERVICE_LOCK.wait(20000);
						} catch (InterruptedException e) {
						}
					}
				} else if (isNativePreparing) {
					// Native libs not ready (or their install failed): no service to wait for.
					throw new RemoteException("Native is Preparing");
				} else {
					SystemClock.sleep(100);
				}
			}
		}

		return remoteService;
	}

	/**
	 * Both ASYNC forms queue onto the single request thread, so remote invocations run one at a
	 * time in posting order, delayed ones when due.
	 */
	protected void ASYNC(Runnable runnable) {
		requestCenter.getHandler().post(runnable);
	}

	protected void ASYNC(Runnable runnable, long delay) {
		requestCenter.getHandler().postDelayed(runnable, delay);
	}

	/**
	 * Volatile, yet also read and written under the host lock in startService and execute.
	 */
	private volatile boolean isNativePreparing = true;
	
	public interface OnServiceStartListener {
		public void onServiceStarted(ServiceStartResult result);
	}
	
	/**
	 * Success and SystemError come from a direct start; the Native results only from the
	 * background install path.
	 */
	public enum ServiceStartResult {
		Success,
		SystemError,
		NativeDownloadFailed,
		NativeUnzipFailed,
		NativeLoadFailed,
	}

	private volatile int restartTimes = 0;

	/**
	 * One remote command: it is the IRemoteCallback the service answers through and also the
	 * Runnable posted to the timeout thread, with itself as token so it can be removed. Whichever
	 * of reply and timeout marks it finished first wins; later ones are ignored.
	 */
	protected class RemoteCode extends IRemoteCallback.Stub implements Runnable {
		private RemoteData args;
		private RemoteCallback.LocalCallback callback;
		private int cmd;
		private long timeout = Const.IPC.DefAsyncTimeout;
		/**
		 * Guards callback delivery; once true, neither onRemoteCallback nor run reaches the
		 * callback again.
		 */
		protected volatile boolean finished = false;

		public RemoteCode(int cmd, RemoteData args,
				RemoteCallback.LocalCallback callback) {
			this(cmd, args, callback, Const.IPC.DefAsyncTimeout);
		}

		public RemoteCode(int cmd, RemoteData args,
				RemoteCallback.LocalCallback callback, long timeout) {

			setCmd(cmd);
			setArgs(args);
			setCallback(callback);
			setTimeout(timeout);
			setFinished(false);
		}

		public void execute() {
			// A new call resets the disconnect counter, so automatic restarts are allowed again.
			restartTimes = 0;
			
			synchronized (WnsServiceHost.this) {
				// Without native libraries there is no service to call, so the callback gets
				// onTimeout right away.
				if (isNativePreparing) {
					this.run();
					return;
				}
			}
			

			// The timeout is scheduled before the invoke is queued, so time spent waiting for a
			// binder counts toward it.
			monitorRemoteCall(this);

			ASYNC(new Code() {
				@Override
				public void code() throws DeadObjectException, RemoteException {
					// Skips the invoke if the call already timed out while queued.
					if (!isFinished()) {
						remoteService().invoke(cmd, getArgs().toBundle(),
								RemoteCode.this);
					}
				}
			});
		}

		@Override
		public void onRemoteCallback(Bundle data) throws RemoteException {
			try {
				if (callback != null) {
					// Any reply cancels the pending timeout, even when the callback returns false
					// and the call stays open; such a call then ends only by a later reply
					// returning true or by clearTimeoutMonitor.
					timeoutMonitor.getHandler().removeCallbacks(this, this);
					if(!isFinished()) {
						boolean finish = callback.onRemoteCallback(args, data);
						setFinished(finish);
					}
				}
			} catch (Exception e) {
				// Exceptions from local callbacks are logged instead of being thrown back across
				// the binder.
				WnsClientLog.e("Binder", "Remote Exception Protection : ", e);
			}
		}

		@Override
		public void run() {
			if (callback != null && !isFinished()) {
				// Marked finished before onTimeout so a reply arriving during the callback is
				// dropped.
				setFinished(true);
				callback.onTimeout(args);
			}
		}

		public final RemoteData getArgs() {
			return args;
		}

		public final void setArgs(RemoteData args) {
			this.args = args;
		}

		public final RemoteCallback.LocalCallback getCallback() {
			return callback;
		}

		public final void setCallback(RemoteCallback.LocalCallback callback) {
			this.callback = callback;
		}

		public final int getCmd() {
			return cmd;
		}

		public final void setCmd(int cmd) {
			this.cmd = cmd;
		}

		public void setTimeout(long timeout) {
			this.timeout = timeout;
		}

		public long getTimeout() {
			return this.timeout;
		}
		
		public boolean isFinished() {
			synchronized (this) {
				return finished;
			}
		}
		
		public void setFinished(boolean finished) {
			synchronized (this) {
				this.finished = finished;
			}
			// Outside this call's lock: clearTimeoutMonitor holds the set's lock and then takes it.
			if (finished) {
				finishRemoteCall(this);
			}
		}
	}

	private HashSet<RemoteCode> remoteCodeSet;

	private void monitorRemoteCall(RemoteCode remoteCall) {
		// Timeouts of 0 or 1 ms schedule nothing, so such a call never times out on its own, yet
		// it is still tracked for clearTimeoutMonitor. Example: a transfer whose args timeout is
		// 10000 is posted for uptime plus 10000 plus TransferAsyncTimeoutEx.
		if (remoteCall.getTimeout() > 1) {
			timeoutMonitor.getHandler().postAtTime(remoteCall, remoteCall,
					SystemClock.uptimeMillis() + remoteCall.getTimeout());
		}

		synchronized (remoteCodeSet) {
			remoteCodeSet.add(remoteCall);
		}
	}

	private void finishRemoteCall(RemoteCode remoteCall) {
		synchronized (remoteCodeSet) {
			remoteCodeSet.remove(remoteCall);
		}
	}

	private void clearTimeoutMonitor() {
		synchronized (remoteCodeSet) {
			// Iterates a copy because run() leads through setFinished to finishRemoteCall, which
			// removes from remoteCodeSet on this same thread under the re-entrant lock and would
			// break iteration of the live set.
			HashSet<RemoteCode> set = new HashSet<WnsServiceHost.RemoteCode>(
					remoteCodeSet);
			Iterator<RemoteCode> it = set.iterator();
			while (it.hasNext()) {
				RemoteCode runnable = it.next();
				timeoutMonitor.getHandler().removeCallbacks(runnable, runnable);
				runnable.run();
			}

			// Also drops calls whose run() did nothing, such as ones without a callback.
			remoteCodeSet.clear();
		}
	}

	public void auth(RemoteData.AuthArgs args, RemoteCallback.AuthCallback callback) {
		// Every command except transfer uses Const.IPC.DefAsyncTimeout.
		RemoteCode code = new RemoteCode(Const.IPC.Auth, args, callback);
		code.execute();
	}

	public void register(RemoteData.RegArgs args, RemoteCallback.RegCallback callback) {
		RemoteCode code = new RemoteCode(Const.IPC.Register, args,
				callback);
		code.execute();
	}

	public void statePass(RemoteData.StatePassArgs args, RemoteCallback.StatePassCallback callback) {
		RemoteCode code = new RemoteCode(Const.IPC.StatePass, args,
				callback);
		code.execute();
	}

	public void login(RemoteData.LoginArgs args, RemoteCallback.LoginCallback callback) {
		RemoteCode code = new RemoteCode(Const.IPC.Login, args, callback);
		code.execute();
	}

	public void transfer(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {
		// Extends the local timeout beyond the transfer's own by TransferAsyncTimeoutEx.
		RemoteCode code = new RemoteCode(Const.IPC.Transfer, args,
				callback, args.getTimeout() + Const.IPC.TransferAsyncTimeoutEx);
		code.execute();
	}

	public void logout(RemoteData.LogoutArgs args, RemoteCallback.LogoutCallback callback) {
		RemoteCode code = new RemoteCode(Const.IPC.Logout, args, callback);
		code.execute();
	}

	public Map<Long, String> getLoginedAccounts() {
		if (isServiceAvailable()) {
			try {
				// Returns null when there is no binder, the call fails, or the result is not the
				// expected Map type.
				return remoteService.getLoginedAccounts();
			} catch (RemoteException e) {
			} catch (ClassCastException e) {
				WnsClientLog.e(TAG, "Cannot use the Map", e);
			}
		}

		return null;
	}

	public A2Ticket getA2Ticket(String nameAccount) {
		A2Ticket a2Ticket;

		if (isServiceAvailable()) {
			try {
				// A fresh ticket is cached in AccountDB so the fallback below has something to
				// return when the service is down.
				a2Ticket = remoteService.getA2Ticket(nameAccount);
				AccountDB.cacheA2Ticket(nameAccount, a2Ticket);
				return a2Ticket;
			} catch (RemoteException e) {
			}
		}

		a2Ticket = AccountDB.getCachedA2Ticket(nameAccount);
		return a2Ticket;
	}

	@SuppressWarnings("unchecked")
	public HashMap<AccountInfo, A2Ticket> getA2TicketList() {
		if (isServiceAvailable()) {
			List<AccountInfo> list = AccountDB.getAccountList();

			// Names come from the local account list; with no accounts the method returns null
			// without asking the service.
			int size = list == null ? 0 : list.size();

			if (size < 1) {
				return null;
			}

			String[] accounts = new String[size];

			for (int i = 0; i < size; ++i) {
				accounts[i] = list.get(i).getNameAccount();
			}

			try {
				return (HashMap<AccountInfo, A2Ticket>) remoteService
						.getA2TicketList(accounts);
			} catch (RemoteException e) {
			} catch (ClassCastException e) {
			}
		}

		// Reached when the service is unavailable or the remote call fails.
		return AccountDB.getCachedA2TicketList();
	}

	public B2Ticket getB2Ticket(long uin) {
		if (isServiceAvailable()) {
			try {
				return remoteService.getB2Ticket(uin);
			} catch (RemoteException e) {
			}
		}

		// Unlike getA2Ticket, a fetched B2 ticket is not cached here.
		return AccountDB.getCachedB2Ticket(uin);
	}

	public void setPushState(final long uin, final boolean pushEnabled,
			final int pushFlag) {
		// Queued; remoteService() inside may block the request thread until the service is bound.
		ASYNC(new Code() {
			@Override
			public void code() throws RemoteException {
				remoteService().setPushState(uin, pushEnabled, pushFlag);
			}
		});
	}

	public void setExtraParams(final String key, final String value) {
		ASYNC(new Code() {
			@Override
			public void code() throws RemoteException {
				remoteService().setExtraParams(key, value);
			}
		});
	}

	public int getServerState() {
		if (isServiceAvailable()) {
			try {
				return remoteService.getServerState();
			} catch (RemoteException e) {
			}
		}
		return Const.ServerState.NotConnected;
	}

	public Map<String, byte[]> getConfigMap() {
		if (isServiceAvailable()) {
			try {
				return remoteService.getConfig();
			} catch (RemoteException e) {
			}
		}
		return null;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}
	
	/**
	 * Wraps a remote call for the request thread. A DeadObjectException nulls remoteService and
	 * reruns the task, so remoteService() rebinds before code() repeats, for as long as the binder
	 * keeps dying. Other RemoteExceptions are logged and the task is dropped.
	 */
	protected abstract class Code implements Runnable {
		@Override
		public void run() {
			try {
				code();
			} catch (DeadObjectException e) {
				stopService(Reason.RemoteDead);
				run();
			} catch (RemoteException e) {
				WnsClientLog.e(TAG, "Remote Code Exception : ", e);
			}
		}

		public abstract void code() throws RemoteException;
	};
	
	/**
	 * Sent as wns.debug.ip on each connection; null sends nothing.
	 */
	private String mDebugServer = null;
	public void setDebugServer(String server) {
		mDebugServer = server;
	}

	private String nativeUrl = "https://downloads.example/client/network/wns_network_libs_2.0.0.zip";
	
	/**
	 * Source of the native library zip used by installNativeLibs; it is read when the download
	 * thread runs.
	 */
	public String getNativeUrl() {
		return nativeUrl;
	}

	public void setNativeUrl(String nativeUrl) {
		this.nativeUrl = nativeUrl;
	}
}
