/*
 * Callback fired when a login SDK task finishes, with its result.
 */
package com.tencent.wns.wtlogin;

/**
 * 登录 SDK 任务完成的回调
 */
public interface WtBaseListener {
	void onTaskComplete(WtBaseTask task, WtBaseResult result);
}
