/*
 * Keeps debug and upload-server settings in the private "configuration" preferences file and
 * pushes each change at once: the debug address goes to WnsDelegate, the upload choice to
 * UploadService through applyUploadServer. commit() writes synchronously, so the stored value is
 * in place before the service is told. applyUploadServer is also called by LoveZoneApp.initEnv, so
 * a stored choice takes effect at start-up.
 */
package com.tencent.loverzone;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.component.upload.UploadService;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

/**
 * 应用的设置; 调试服务器地址和上传服务器的选择改变时马上交给网络客户端和上传服务
 */
public class Configuration extends com.tencent.snslib.Configuration {

    private static final String KEY_WNS_DEBUG_IP = "wns_debug_ip";
    private static final String KEY_UPLOAD_TEST_SERVER = "upload_test_server";
    private static final String KEY_UPLOAD_TEST_HOST = "upload_test_host";
    /** 正式环境的上传服务器 */
    private static final String UPLOAD_HOST = "up.upqzfile.com";
    private static final int UPLOAD_PORT = 80;
    private static final int UPLOAD_PORT_BACKUP = 8080;

    private final SharedPreferences mPrefs;

    public Configuration(Context context) {
        super(context);
        mPrefs = getAppContext().getSharedPreferences("configuration", Context.MODE_PRIVATE);
    }

    /**
     * @return 存储目录写不进文件, 图片和声音都存不下
     */
    public static boolean isStorageDisable() {
        return !getInstance().getStorageHome().canWrite();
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

    /**
     * @return 1 为预发布环境的上传服务器, 0 为正式环境
     */
    public int getUploadTestServer() {
        return mPrefs.getInt(KEY_UPLOAD_TEST_SERVER, 0);
    }

    public void setUploadTestServer(int server) {
        mPrefs.edit().putInt(KEY_UPLOAD_TEST_SERVER, server).commit();
        applyUploadServer();
    }

    /**
     * @param host 预发布环境的上传服务器 "ip:port"
     */
    public void setUploadTestHost(String host) {
        mPrefs.edit().putString(KEY_UPLOAD_TEST_HOST, host).commit();
        applyUploadServer();
    }

    /**
     * 把选中的上传服务器交给上传服务
     */
    public void applyUploadServer() {
        String testHost = mPrefs.getString(KEY_UPLOAD_TEST_HOST, "");
        UploadService service = UploadService.getInstance();
        service.setContext(getAppContext());
        // The test host is used only when the test server is chosen and its text holds a colon;
        // otherwise the production host with its main and backup ports is used, so a test host
        // without a colon falls back silently.
        if (getUploadTestServer() == 1 && testHost.contains(":")) {
            // Split at the last colon: "testhost:8080" gives host "testhost" and port 8080; the
            // part after it must be numeric or parseInt throws NumberFormatException.
            int colon = testHost.lastIndexOf(':');
            service.setHost(testHost.substring(0, colon));
            service.setPort(Integer.parseInt(testHost.substring(colon + 1)));
        } else {
            service.setHost(UPLOAD_HOST);
            service.setPort(UPLOAD_PORT, UPLOAD_PORT_BACKUP);
        }
    }
}
