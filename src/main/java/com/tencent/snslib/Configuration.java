/*
 * Holds the application context as a process-wide instance, and reads resources, strings, system
 * services, the storage directory and the package version from it. setInstance must be called
 * before any static getter, since each one dereferences sInstance directly. Version values are
 * read from the package manager on every call, not cached.
 */
package com.tencent.snslib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;

/**
 * 应用的运行环境: Context, 资源, 版本, 存储目录. 应用启动时以 {@link #setInstance} 设置
 */
public class Configuration {

    private static Configuration sInstance;

    private final Context mAppContext;

    public Configuration(Context context) {
        // The application context outlives activities; when getApplicationContext returns null,
        // the given context is kept.
        mAppContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Configuration getInstance() {
        return sInstance;
    }

    public static void setInstance(Configuration configuration) {
        sInstance = configuration;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public static Context getApplicationContext() {
        return sInstance.mAppContext;
    }

    public static Resources getResources() {
        return sInstance.mAppContext.getResources();
    }

    public static String getString(int resId) {
        return sInstance.mAppContext.getString(resId);
    }

    public static Object getSystemService(String name) {
        return sInstance.mAppContext.getSystemService(name);
    }

    /**
     * 应用文件的根目录: 外部存储可用时在外部存储上
     */
    public File getStorageHome() {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files directory is used instead.
        File home = mAppContext.getExternalFilesDir(null);
        if (home == null) {
            home = mAppContext.getFilesDir();
        }
        // The directory is created on every call so callers can write into it at once; mkdirs just
        // returns false when it already exists.
        home.mkdirs();
        return home;
    }

    private PackageInfo getPackageInfo() {
        try {
            return mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this lookup is not expected to fail.
            throw new IllegalStateException(e);
        }
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }
}
