/*
 * Builds and caches a short query-style string describing the device: device id, model, OS
 * release, SDK level, network type, external storage state, screen size and manufacturer. The
 * single instance registers itself as a network listener when created. It rebuilds the string on
 * every network change, so the "n" field follows the current Wi-Fi or mobile state.
 */
package com.tencent.wns.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.base.Global;
import com.tencent.base.os.Device;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.NetworkState;
import com.tencent.base.os.info.NetworkStateListener;

public class DeviceInfos implements NetworkStateListener {
	// 单例对象 
	private static DeviceInfos deviceInfos = new DeviceInfos();
	private String mSimpleDeviceInfo = null;
	
	private DeviceInfos() {
		Device.Network.addListener(this);
	}
	
	public static synchronized DeviceInfos getInstance() {
		return deviceInfos;
	}
	
	public synchronized String getSimpleDeviceInfos(boolean remake) {


		// A cached non-empty value is reused unless remake forces a rebuild.
		if(mSimpleDeviceInfo != null && mSimpleDeviceInfo.length() > 0 && !remake){
			return mSimpleDeviceInfo;
		}
		
		Context context = Global.getContext();
		
    	// Without a context, the previous value, possibly null, is returned unchanged.
    	if(context==null){
			return mSimpleDeviceInfo;
		}
    	
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 		
		TelephonyManager mTelephonyMgr = (TelephonyManager) Global.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    	DisplayMetrics dm = new DisplayMetrics();
    	wm.getDefaultDisplay().getMetrics(dm); 
    	
    	
    	StringBuilder deviceInfos = new StringBuilder();
    	// Reading the device id can throw, e.g. without the phone-state permission; "N/A" is used
    	// instead so the remaining fields are still built.
    	try{
    		deviceInfos.append("i=").append(mTelephonyMgr.getDeviceId()).append('&');
    	}catch(Exception e){
    		deviceInfos.append("i=").append("N/A").append('&');
    	}
    	
    	deviceInfos.append("m=").append(Build.MODEL).append('&');
    	deviceInfos.append("o=").append(Build.VERSION.RELEASE).append('&');
    	deviceInfos.append("a=").append(Build.VERSION.SDK_INT).append('&');
    	deviceInfos.append("n=").append(NetworkDash.isWifi()?"wifi":"wan").append('&');
    	deviceInfos.append("sc=").append(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)?1:0).append('&');
    	deviceInfos.append("sd=").append("0").append('&');
    	// Screen size is width*height in pixels, e.g. "p=1080*1920&". Every field, the last one
    	// included, ends with '&'.
    	deviceInfos.append("p=").append(dm.widthPixels).append('*').append(dm.heightPixels).append('&');
    	deviceInfos.append("f=").append(Build.MANUFACTURER).append("&");
    	
    	mSimpleDeviceInfo = deviceInfos.toString();  	
    	return mSimpleDeviceInfo;
	}

	@Override
	public void onNetworkStateChanged(NetworkState lastState, NetworkState currentState) {		
		// The forced rebuild keeps the cached network type in step with the new state.
		getSimpleDeviceInfos(true);
	}
	
	
}
