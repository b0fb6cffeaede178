/*
 * Thin wrappers that pass the tag, the message and an optional Throwable straight to
 * android.util.Log at verbose, info, warn and error levels.
 */
package com.tencent.wns.client;

import android.util.Log;

/**
 * 客户端(应用进程)日志
 */
public final class WnsClientLog {

	private WnsClientLog() {
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
