/*
 * Singleton that owns the one WtBaseHelper and runs all sign-in and registration work on a
 * dedicated HandlerThread. execute files each task in taskMap under its id and posts it to that
 * thread. SDK answers return through the HelperCallback methods, which build a result, rebuild the
 * task id from the answer and call endTask to remove the task and notify its listeners.
 * onLoginError and onRegError end every pending task of the matching kind at once. Construction
 * blocks until the helper thread has built the WtBaseHelper, so getBaseHelper is non-null once
 * getInstance returns.
 */
package com.tencent.wns.wtlogin;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.debug.WnsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.LogCallBack;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

public class WtHelper implements WtBaseHelper.HelperCallback {

	private static volatile WtHelper instance;

	/**
	 * Double-checked locking. The volatile field makes the fully built instance visible to threads
	 * that skip the lock.
	 */
	public static WtHelper getInstance() {
		if (instance == null) {
			synchronized (WtHelper.class) {
				if (instance == null) {
					instance = new WtHelper();
				}
			}
		}
		return instance;
	}

	public static WtBaseHelper getHelper() {
		return getInstance().getBaseHelper();
	}

	/**
	 * Copies the ticket fields out of the SDK sig info; a null input gives a null ticket.
	 */
	public static A2Ticket createA2Ticket(WUserSigInfo userSigInfo) {
		A2Ticket a2Ticket = null;
		if (userSigInfo != null) {
			a2Ticket = new A2Ticket();
			a2Ticket.setA2(userSigInfo._A2);
			a2Ticket.setSkey(userSigInfo._sKey);
			a2Ticket.setVkey(userSigInfo._vkey);
			a2Ticket.setStKey(userSigInfo._userSt_Key);
			a2Ticket.setStSig(userSigInfo._userStSig);
			a2Ticket.setOpenid(userSigInfo._openid);
			a2Ticket.setOpenkey(userSigInfo._openkey);
			a2Ticket.setSid(userSigInfo._sid);
		}
		return a2Ticket;
	}

	/**
	 * A null account gives null. If the SDK has no stored info, the object keeps only the name and
	 * login time. Age and gender come from the first byte of their arrays.
	 */
	public static AccountInfo createAccountInfo(String nameAccount, long loginTime) {
		AccountInfo acountInfo = null;
		if (nameAccount != null) {
			acountInfo = new AccountInfo();
			acountInfo.setNameAccount(nameAccount);
			acountInfo.setLoginTime(loginTime);
			// 获取用户基础信息
			WloginSimpleInfo info = new WloginSimpleInfo();
			boolean resu = getHelper().GetBasicUserInfo(nameAccount, info);
			if (resu) {
				acountInfo.setUin(info._uin);
				acountInfo.setAge(info._age[0]);
				acountInfo.setGender(info._gander[0]);
				acountInfo.setFaceId(Convert.bytesToShort(info._face));
				acountInfo.setNickName(Convert.bytesToStr(info._nick));
			} else {
				WnsLog.e("WtLogin", "获取用户基础信息失败...");
			}
		}
		return acountInfo;
	}

	// -----> field

	private volatile Object helperLock = new Object();
	private volatile WtBaseHelper baseHelper;
	private HandlerThread thread;
	private Handler handler;

	/**
	 * Latest JSON log record pushed by the SDK, reset to "{}" when the SDK pushes null; read
	 * through getJsonLog.
	 */
	private String jsonLog = "{}";
	private LogCallBack logCallBack = new LogCallBack() {

		@Override
		public void OnLog(String outputMsg) {
			WnsLog.w("WtLogin", outputMsg);
		}

		@Override
		public void OnLog(String format, String outputMsg) {
			WnsLog.w(format, outputMsg);
		}

		@Override
		public void OnLog(JSONObject json) {
			if (json != null) {
				jsonLog = json.toString();
			} else {
				jsonLog = "{}";
			}
		}
	};

	/**
	 * Pending tasks by id. Every read and write of this map happens under this object's monitor.
	 */
	private HashMap<String, WtBaseTask> taskMap = new HashMap<String, WtBaseTask>();

	private WtHelper() {
		init();
	}

	public A2Ticket getLocalA2Ticket(String nameAccount, long appid) {
		WUserSigInfo info = getHelper().GetLocalSig(nameAccount, appid);
		return WtHelper.createA2Ticket(info);
	}

	public String getJsonLog() {
		return jsonLog == null ? "{}" : jsonLog;
	}

	public static void setDebugIP(String ip) {
		// A null address calls SetTestHost with 0 and no host; any other address is passed with 1.
		if (ip == null) {
			getHelper().SetTestHost(0, null);
		} else {
			getHelper().SetTestHost(1, ip);
		}
	}

	@Override
	public void onLoginResult(String nameAccount, long appId, long subAppId, WUserSigInfo userSigInfo, byte[] verifyImage, int errCode, boolean isSync, String errMsg) {
		WtLoginResult result = new WtLoginResult();
		result.setErrCode(errCode);
		result.setAccountInfo(WtHelper.createAccountInfo(nameAccount, System.currentTimeMillis()));
		result.setA2Ticket(WtHelper.createA2Ticket(userSigInfo));
		result.setErrMsg(errMsg);
		// For code 2, the picture and its prompt are fetched from the SDK. The prompt's pic_reason
		// text replaces errMsg, which becomes null if the prompt holds no such key.
		if (errCode == 2) {
			result.setVerifyCodeImage(getBaseHelper().GetPictureData(nameAccount));
			byte[] imagePrompt = getHelper().GetPicturePrompt(nameAccount);
			if (imagePrompt != null) {
				result.setErrMsg(WtBaseHelper.getImagePrompt(nameAccount, imagePrompt));
			}
		} else {
			result.setVerifyCodeImage(verifyImage);
		}
		// This id must equal the one the waiting task was filed under; if no task has it, endTask
		// drops the result.
		String taskId = WtLoginTask.getId(nameAccount, appId, subAppId);
		endTask(taskId, result);
	}

	@Override
	public void onRegisterResult(int action, int type, int errCode, String errMsg, int nextChkTime, int totalTime, long uin, byte[] superSig, String mobile, String url, byte[] pic) {
		WtRegResult result = new WtRegResult();
		result.setHasError(0);
		result.setErrCode(errCode);
		result.setType(type);
		result.setAction(action);
		result.setMsg(errMsg);
		result.setNextChkTime(nextChkTime);
		result.setTotalTime(totalTime);
		result.setUin(uin);
		result.setSuperSig(superSig);
		result.setMobile(mobile);
		result.setUrl(url);
		result.setPic(pic);

		// Registration results are matched to tasks by action alone.
		String taskId = WtRegTask.getId(action);
		endTask(taskId, result);
	}

	@Override
	public void onStatePassResult(int action, String userAccount, byte[] appName, byte[] errMsg, long time, int ret, byte[][] data) {
		WtStatePassResult result = new WtStatePassResult();
		result.setErrCode(ret);
		result.setAction(action);
		result.setUserAccount(userAccount);
		result.setAppName(appName);
		result.setErrMsg(errMsg);
		result.setTime(time);
		result.setData(data);

		String taskId = WtStatePassTask.getId(action);
		endTask(taskId, result);
	}

	@Override
	public void onLoginError(int cmd) {
		// Keys are gathered first because endTask removes entries from taskMap, which would break
		// iteration over its entry set. The monitor is reentrant, so endTask's own lock does not
		// block here. Every login task gets the same result object, with code 512.
		synchronized (this) {
			ArrayList<String> list = new ArrayList<String>();
			for (Map.Entry<String, WtBaseTask> entry : taskMap.entrySet()) {
				if (entry.getValue() instanceof WtLoginTask) {
					list.add(entry.getKey());
				}
			}

			WtLoginResult result = new WtLoginResult();
			result.setErrCode(512);
			for (String taskId : list) {
				endTask(taskId, result);
			}
		}
	}

	@Override
	public void onRegError(int ret) {
		synchronized (this) {
			ArrayList<String> list = new ArrayList<String>();
			for (Map.Entry<String, WtBaseTask> entry : taskMap.entrySet()) {
				if (entry.getValue() instanceof WtRegTask) {
					list.add(entry.getKey());
				}
			}

			// hasError carries the SDK code; no other field of the result is set.
			WtRegResult result = new WtRegResult();
			result.setHasError(ret);
			for (String taskId : list) {
				endTask(taskId, result);
			}
		}
	}

	private void init() {
		// Routes SDK logging into WnsLog, and its JSON records into jsonLog, through logCallBack.
		util.LOG_LEVEL = 1;
		util.LCB = logCallBack;
		if (thread == null) {
			thread = new HandlerThread("Wns.WtLogin.Helper");
		}
		if (!thread.isAlive()) {
			thread.start();
		}
		handler = new Handler(thread.getLooper());
		// The WtBaseHelper is built on the helper thread itself while the calling thread waits
		// below.
		handler.post(new Runnable() {

			@Override
			public void run() {
				synchronized (helperLock) {
					baseHelper = new WtBaseHelper(Global.getContext(), WtHelper.this);
					synchronized (helperLock) {
						helperLock.notifyAll();
					}
				}
			}
		});
		// The loop re-checks baseHelper after every wakeup. Interrupts are swallowed, so the wait
		// ends only once the helper exists.
		synchronized (helperLock) {
			while (baseHelper == null) {
				try {
					helperLock.wait();
				} catch (InterruptedException e) {
					// ignore...
				}
			}
		}
	}

	public void execute(WtBaseTask newTask) {
		synchronized (this) {
			String taskId = newTask.getTaskId();
			// A second request with the same id is not posted; its listener, if any, joins the
			// pending task, so both receive one result.
			if (taskMap.containsKey(taskId)) {
				WtBaseTask oldTask = taskMap.get(taskId);
				if (newTask.getListener() != null) {
					oldTask.appendListener(newTask.getListener());
				}
			} else {
				taskMap.put(taskId, newTask);
				// The task's run method executes on the helper thread, in posting order.
				handler.post(newTask);
			}
		}
	}

	private void endTask(final String taskId, final WtBaseResult result) {
		WtBaseTask task = null;
		synchronized (this) {
			// Removing under the lock means each task finishes at most once, even if two answers
			// share an id. Listeners are called after this method releases its own lock.
			task = taskMap.remove(taskId);
		}
		if (task != null) {
			task.finish(result);
		}
	}

	public WtBaseHelper getBaseHelper() {
		return baseHelper;
	}

	// <---- field

}
