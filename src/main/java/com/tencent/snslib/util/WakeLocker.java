/*
 * Holds one static full wake lock that turns the screen on, created lazily from the first caller's
 * context and tagged with that context's class name. Reference counting is off, so repeated
 * acquires don't stack and one release frees it.
 */
package com.tencent.snslib.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 屏幕助手
 */
public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;
	/**
	 * 2 × 60 × 1000 = 120000 ms, the limit acquire(context) uses.
	 */
	private static long MAX_TIMEOUT = 2 * 60 * 1000L;

	/**
	 * 获取屏幕唤醒
	 * 
	 * @param context
	 */
	public synchronized static void acquire(Context context) {
		acquire(context, true);
	}

	/**
	 * 获取屏幕唤醒
	 * 
	 * @param context
	 * @param autoRelease
	 *            是否在最长120秒自动释放，用户屏幕全程开启，使用时务必小心
	 */
	public synchronized static void acquire(Context context,
			boolean autoRelease) {
		PowerManager powerMgr = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (null == wakeLock) {
			wakeLock = powerMgr.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE, context.getClass()
							.getCanonicalName());

			if (null != wakeLock) {
				wakeLock.setReferenceCounted(false);
			}
		}

		// Failures are swallowed; callers that need to know should check isHeld.
		try {
			if (autoRelease) {
				wakeLock.acquire(MAX_TIMEOUT);
			} else {
				wakeLock.acquire();
			}
		} catch (Exception e) {

		}
	}

	public synchronized static boolean isHeld() {
		return wakeLock != null && wakeLock.isHeld();
	}

	/**
	 * 释放屏幕
	 */
	public synchronized static void release() {
		if (isHeld()) {
			try {
				wakeLock.release();
			} catch (RuntimeException e) {
			}
			// Dropping the lock makes the next acquire create a new one; a timed-out lock is not
			// held, so it is kept and reused.
			wakeLock = null;
		}
	}
}
