/*
 * Handles an uncaught exception by logging its stack trace and then a report with device model,
 * SDK level, a timestamp, the trace again and memory figures. It then passes the exception to the
 * handler that was the default when this class loaded. The log is flushed, given a one-second
 * pause and stopped before that handoff, so the report can reach the log before the default
 * handler runs. getMemoryInfo gathers runtime heap numbers and Debug.MemoryInfo figures into one
 * text block.
 */
package com.tencent.wns.data;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.format.Formatter;
import android.text.format.Time;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class WNSExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static String TAG = WNSExceptionHandler.class.getName();
	/**
	 * Captured once, when the class initializes. If this handler is later installed as the
	 * default, it still forwards to the earlier handler rather than to itself.
	 */
	private static final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	/** PHONE MODEL */
	private String mPhoneModel = Build.MODEL;

	/** ANDROID SDK */
	private String mPhoneSdk = Build.VERSION.SDK;

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// Collect stack data from thread
		final Writer stackResult = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(stackResult);
		ex.printStackTrace(printWriter);
		WnsLog.e("CrashHandler", ex.getMessage() + "\n" + stackResult.toString());
		Time now = new Time();
		now.setToNow();
		String sTime = now.format("%Y-%m-%d %H:%M:%S");

		/** CREATING HEADER DATA ABOUT PHONE AND ANDROID SDK VERSION */
		final String phoneModel = "PHONE_MODEL:" + mPhoneModel + "\t\n";
		final String androidSdk = "ANDROID_SDK:" + mPhoneSdk + "\t\n";
		final String logHead = sTime + "\t\n";

		/** CREATING STACK MESSAGE */
		final String stackTrace = stackResult.toString();

		String memoryInfo = getMemoryInfo(Global.getContext());
		
		final String errorReport = "\t\n" + "==================" + "LOG" + "=================" + "\t\n" + phoneModel + androidSdk
				+ logHead + stackTrace + "\t\n" + "==================" + "MemoryInfo" + "=================" + "\t\n"
				+  memoryInfo + "\t\n" + "--------------------------------------" + "\t\n";

		WnsLog.i(TAG, errorReport);
		

		// The order is flush, wait, then stop. The sleep gives the logger time to write out, and
		// the default handler comes last because it may end the process.
		WnsLog.getInstance().flush();

		try {
			// An interrupt only shortens the pause; the handoff to the default handler still
			// happens.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// ignore
		}
		
		WnsLog.getInstance().stop();
				
		sDefaultHandler.uncaughtException(thread, ex);
	}
	
	/**
	 * Any exception ends collection and returns whatever lines were appended so far, possibly
	 * none.
	 */
	String getMemoryInfo(Context context) {
		String memoryInfo = "";
		
		try {
			// Runtime figures are byte counts, formatted with the platform file-size formatter for
			// the given context.
			memoryInfo += "\ntotalMemory()=" + toMib(context, Runtime.getRuntime().totalMemory());
			memoryInfo += "\nmaxMemory()=" + toMib(context, Runtime.getRuntime().maxMemory());
			memoryInfo += "\nfreeMemory()=" + toMib(context, Runtime.getRuntime().freeMemory());

			Debug.MemoryInfo mi = new Debug.MemoryInfo();
			Debug.getMemoryInfo(mi);

			// Debug.MemoryInfo reports kilobytes, so the int overload of toMib divides by 1024;
			// for example, 2048 becomes "2.00MB".
			memoryInfo += "\ndbg.mi.dalvikPrivateDirty=" + toMib(mi.dalvikPrivateDirty);
			memoryInfo += "\ndbg.mi.dalvikPss=" + toMib(mi.dalvikPss);
			memoryInfo += "\ndbg.mi.dalvikSharedDirty=" + toMib(mi.dalvikSharedDirty);
			memoryInfo += "\ndbg.mi.nativePrivateDirty=" + toMib(mi.nativePrivateDirty);
			memoryInfo += "\ndbg.mi.nativePss=" + toMib(mi.nativePss);
			memoryInfo += "\ndbg.mi.nativeSharedDirty=" + toMib(mi.nativeSharedDirty);
			memoryInfo += "\ndbg.mi.otherPrivateDirty=" + toMib(mi.otherPrivateDirty);
			memoryInfo += "\ndbg.mi.otherPss" + toMib(mi.otherPss);
			memoryInfo += "\ndbg.mi.otherSharedDirty=" + toMib(mi.otherSharedDirty);

			memoryInfo += "\nTotalPrivateDirty=" + toMib(mi.getTotalPrivateDirty());
			memoryInfo += "\nTotalPss=" + toMib(mi.getTotalPss());
			memoryInfo += "\nTotalSharedDirty=" + toMib(mi.getTotalSharedDirty());
		} catch (Exception e) {			
		}
		
		return memoryInfo;
	}

	private String toMib(Context context, long nativeHeapSize) {
		return Formatter.formatFileSize(context, nativeHeapSize);
	}
	
	/**
	 * The 1024.0 divisor forces floating-point division, so sizes below one megabyte still show
	 * two decimals; for example, 512 becomes "0.50MB".
	 */
	private String toMib(int size) {
		return String.format("%.2fMB", size / 1024.0);
	}
}
