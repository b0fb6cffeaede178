/*
 * Sets up the feedback library's Java and native crash reporting, keyed by a user number, and lets
 * the user id be changed once setup has run. init turns the library's debug and test-server
 * switches off and registers the reporter. When a context is available, it also installs a native
 * crash handler that writes to the app's "tombs" directory.
 */
package com.tencent.wns.util;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.eup.ExceptionUpload;
import com.tencent.feedback.eup.jni.NativeExceptionHandlerRQDImp;
import com.tencent.feedback.eup.jni.NativeExceptionUpload;

/**
 * 崩溃统计
 */
public class CrashReportImpl{
	
	static boolean bInit = false;
	
	public static void init(long uin){
		// Numbers below 10000 are reported as "0"; e.g. 9999 becomes "0" and 10001 stays "10001".
		String strUin = String.valueOf(uin<10000?0:uin);
		bInit = true;

		Context context = Global.getApplicationContext();

		Constants.IS_DEBUG = false;
		Constants.IS_CORE_DEBUG = false;
		Constants.IS_USETESTSERVER = false;
		Constants.Is_AutoCheckOpen = false;

		ExceptionUpload.setEupParams(null, 300);
		ExceptionUpload.setDefaultEUP(true);
		ExceptionUpload.setDefaultContract(strUin);

		ExceptionUpload eup = ExceptionUpload.getInstance(context, strUin, true, null);
		eup.setIsUseEup(true);

		if(context != null) {
			NativeExceptionUpload.setmHandler(new NativeExceptionHandlerRQDImp(context));
			NativeExceptionUpload.setNativeLogMode(NativeExceptionUpload.ANDROID_LOG_ERROR);
			String tombPath = context.getDir("tombs", 0).getAbsolutePath();
			NativeExceptionUpload.registEUP(context, tombPath);
			NativeExceptionUpload.enableNativeEUP(true);
		}
	}
	
	public static void setUserId(String userid){
		// Calls made before init are ignored.
		if(bInit){
			ExceptionUpload.setUserID(userid);
			ExceptionUpload.setDefaultContract(userid);
		}
	}	
	
}
