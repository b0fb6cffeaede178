/*
 * Base unit of work for the WtHelper queue. start hands the task to the WtHelper singleton, which
 * runs it on the helper thread unless a task with the same id is pending. finish delivers the
 * result to the main listener, then to each listener appended by later duplicate requests. run
 * does nothing here.
 */
package com.tencent.wns.wtlogin;

import java.util.ArrayList;
import java.util.List;

public class WtBaseTask implements Runnable {

	/**
	 * 登录 SDK 已受理请求(-1001 转换后), 结果由回调给出
	 */
	protected static final int STARTED = -744 - (-1001);

	// -----> field

	private long beginTime;
	private String nameAccount;
	private long appId;

	private WtBaseListener listener;
	private List<WtBaseListener> appendListeners;

	// <----- field

	public String getTaskId() {
		// The id is '#' + account + '#' + app id, so account "10001" and app 5 give "#10001#5".
		// WtHelper merges tasks with equal ids.
		return new StringBuilder()
				.append('#')
				.append(getNameAccount())
				.append('#')
				.append(getAppId())
				.toString();
	}

	public WtBaseTask() {
		beginTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
	}

	public void start() {
		WtHelper.getInstance().execute(this);
	}

	public void finish(WtBaseResult result) {
		if (listener != null) {
			listener.onTaskComplete(this, result);
		}
		if (appendListeners != null) {
			for (WtBaseListener callback : appendListeners) {
				callback.onTaskComplete(this, result);
			}
		}
	}

	public String getNameAccount() {
		return nameAccount;
	}

	public void setNameAccount(String nameAccount) {
		this.nameAccount = nameAccount;
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public WtBaseListener getListener() {
		return listener;
	}

	public void setListener(WtBaseListener listener) {
		this.listener = listener;
	}

	public void appendListener(WtBaseListener listener) {
		// Both list changes lock on the task itself. The list is created on the first append.
		synchronized (this) {
			if (appendListeners == null) {
				appendListeners = new ArrayList<WtBaseListener>();
			}
			appendListeners.add(listener);
		}
	}

	public void removeListener(WtBaseListener callback) {
		synchronized (this) {
			if (appendListeners != null) {
				appendListeners.remove(callback);
			}
		}
	}
}
