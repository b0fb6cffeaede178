/*
 * Holds one process-wide Context and forwards common Context calls to it. Code with no Context of
 * its own can use it to reach system services, start or bind services, register receivers and read
 * app info. init stores the context. Every forwarding method fetches it through require, which
 * fails fast instead of passing null along.
 */
package com.tencent.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;

import java.io.File;

/**
 * Process-wide access to the application context. {@link #init(Context)} must run first, normally
 * from Application.onCreate or Service.onCreate; every other member delegates to the stored
 * context and throws IllegalStateException before that, except getContext, which returns null.
 */
public final class Global {

    /**
     * volatile so that a context stored by init on one thread is seen by callers on other threads
     * without locking.
     */
    private static volatile Context context;

    /**
     * The constructor is private because all access is static.
     */
    private Global() {
    }

    /**
     * Stores the application context of the given one (or the context itself when it has none).
     * Calling it again replaces the stored context.
     */
    public static void init(Context ctx) {
        // Keeping the application context rather than, for example, an Activity avoids holding a
        // component that the system may destroy long before the process ends.
        Context app = ctx.getApplicationContext();
        context = (app != null) ? app : ctx;
    }

    /** The stored context, or null before init. */
    public static Context getContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return require();
    }

    private static Context require() {
        // The field is read once so the check and the return use the same value even if init runs
        // at the same time.
        Context ctx = context;
        if (ctx == null) {
            throw new IllegalStateException("Global.init(Context) has not been called");
        }
        return ctx;
    }

    public static Object getSystemService(String name) {
        return require().getSystemService(name);
    }

    public static ComponentName startService(Intent service) {
        return require().startService(service);
    }

    public static boolean stopService(Intent service) {
        return require().stopService(service);
    }

    public static boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return require().bindService(service, conn, flags);
    }

    public static void unbindService(ServiceConnection conn) {
        require().unbindService(conn);
    }

    public static Looper getMainLooper() {
        return require().getMainLooper();
    }

    public static File getCacheDir() {
        return require().getCacheDir();
    }

    public static String getPackageName() {
        return require().getPackageName();
    }

    public static ApplicationInfo getApplicationInfo() {
        return require().getApplicationInfo();
    }

    /**
     * Registers on the application context. On API 33+ the receiver is not exported: it still gets
     * broadcasts from the system and from this app's own processes, which is all the callers need.
     */
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context ctx = require();
        // The three-argument overload and RECEIVER_NOT_EXPORTED exist only from API 33. Older
        // releases fall back to the two-argument call, where the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return ctx.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        require().unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        require().sendBroadcast(intent);
    }
}
