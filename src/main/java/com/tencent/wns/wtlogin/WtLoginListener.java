/*
 * Typed callback for a finished login task and its result.
 */
package com.tencent.wns.wtlogin;

/**
 * 登录任务完成的回调
 */
public interface WtLoginListener {
	void onWtLoginComplete(WtLoginTask task, WtLoginResult result);
}
