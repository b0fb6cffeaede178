package com.tencent.loverzone;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.snslib.connectivity.wns.WnsDelegate;

/**
 * 应用的设置; 调试服务器地址改变时马上交给网络客户端
 */
public class Configuration extends com.tencent.snslib.Configuration {

    private static final String KEY_WNS_DEBUG_IP = "wns_debug_ip";

    private final SharedPreferences mPrefs;

    public Configuration(Context context) {
        super(context);
        mPrefs = getAppContext().getSharedPreferences("configuration", Context.MODE_PRIVATE);
    }

    /**
     * @return WNS 调试服务器 "ip:port"; 空为正式环境
     */
    public String getWnsDebugIp() {
        return mPrefs.getString(KEY_WNS_DEBUG_IP, "");
    }

    public void setWnsDebugIp(String ip) {
        mPrefs.edit().putString(KEY_WNS_DEBUG_IP, ip).commit();
        WnsDelegate.setDebugIp(ip);
    }
}
