/*
 * Converts a level bit into an Android priority and hands the entry to WnsLog.log.
 */
package com.tencent.wns.debug;

import android.util.Log;

/**
 * 按级别位(1 VERBOSE, 2 DEBUG, 4 INFO, 8 WARN, 16 ERROR, 32 ASSERT)输出日志
 */
public final class WnsTracer {

	private WnsTracer() {
	}

	public static void autoTrace(int level, String tag, String msg, Throwable t) {
		// The lowest set bit decides: 8 has 3 trailing zeros, giving VERBOSE+3 = WARN, while 0
		// gives 32 and is clamped to ASSERT.
		int priority = Log.VERBOSE + Integer.numberOfTrailingZeros(level);
		WnsLog.log(Math.min(priority, Log.ASSERT), tag, msg, t);
	}
}
