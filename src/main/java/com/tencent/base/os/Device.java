/*
 * Answers questions about the device: external storage, the active network and its type, APN,
 * carrier, cell and Wi-Fi signal, access point and DNS servers. It reaches the system services
 * through Global's stored context and catches the exceptions that a missing permission raises.
 * Network also keeps listeners: the first listener registers a connectivity receiver. On each
 * broadcast the receiver takes a snapshot of the active network and compares it with the previous
 * one under the Network class lock. It tells every listener only when the state changed. Queries
 * made after Global is initialised pick up a registration that had to wait for a context.
 */
package com.tencent.base.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.base.Global;
import com.tencent.base.os.info.AccessPoint;
import com.tencent.base.os.info.NetworkState;
import com.tencent.base.os.info.NetworkStateListener;
import com.tencent.base.os.info.ServiceProvider;

import java.net.InetAddress;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Facts about the device, read through Global's context. Every query is null-safe: without a
 * context, a system service or the permission to ask it, the answer is "not available"
 * (false, null, -1, NONE).
 */
public final class Device {

    private Device() {
    }

    public static final class Storage {

        private Storage() {
        }

        /** True when the external storage is mounted read-write. */
        public static boolean hasExternal() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
    }

    public static final class Network {

        /**
         * Copy-on-write so that the receiver can iterate over the listeners while addListener runs
         * on another thread, without a ConcurrentModificationException.
         */
        private static final CopyOnWriteArrayList<NetworkStateListener> LISTENERS =
                new CopyOnWriteArrayList<NetworkStateListener>();
        /** The context the change receiver is registered on, null while it is not. */
        private static volatile Context receiverContext;
        /**
         * The last snapshot that listeners were compared against. It is read and written only
         * while holding the Network class lock, which watch also takes because it is a static
         * synchronized method.
         */
        private static NetworkState lastState;

        private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkState last;
                // The snapshot is taken before locking, so the system-service call does not run
                // under the lock.
                NetworkState current = snapshot(context.getApplicationContext());
                synchronized (Network.class) {
                    last = lastState;
                    // Duplicate broadcasts, and states that NetworkState.equals treats as
                    // unchanged, end here without telling anyone.
                    if (current.equals(last)) {
                        return;
                    }
                    lastState = current;
                }
                // Listeners are called after the lock is released, each with the previous snapshot
                // and the new one.
                for (NetworkStateListener listener : LISTENERS) {
                    listener.onNetworkStateChanged(last, current);
                }
            }
        };

        private Network() {
        }

        /**
         * Adds a listener (once) for changes of the active network, told on the main thread. The
         * connectivity receiver is registered on the application context with the first listener;
         * when Global is not initialised yet, that happens with the first query after it is.
         */
        public static void addListener(NetworkStateListener listener) {
            // A null listener adds nothing but still lets the receiver be registered when a
            // context exists.
            if (listener != null) {
                LISTENERS.addIfAbsent(listener);
            }
            Context ctx = Global.getContext();
            if (ctx != null) {
                watch(ctx);
            }
        }

        private static synchronized void watch(Context ctx) {
            // If the context is the one already registered on, there is nothing to do, so repeated
            // calls are cheap.
            if (ctx == receiverContext) {
                return;
            }
            // Global was re-initialised with another context: move the receiver over.
            if (receiverContext != null) {
                try {
                    receiverContext.unregisterReceiver(RECEIVER);
                } catch (IllegalArgumentException e) {
                    // already gone with its context
                }
                // Cleared before registering again, so a failure below leaves the state as not
                // registered.
                receiverContext = null;
            }
            // Taking the baseline before registering means the first broadcast is compared against
            // the state at registration time.
            lastState = snapshot(ctx);
            try {
                // Registration goes through Global, which uses its own stored context. ctx came
                // from Global.getContext, so the two match unless init runs in between.
                Global.registerReceiver(RECEIVER, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                // Set only after registration succeeds, so that active() sees a mismatch and calls
                // watch again on the next query.
                receiverContext = ctx;
            } catch (RuntimeException e) {
                // not registered; the next query tries again
            }
        }

        private static NetworkState snapshot(Context ctx) {
            NetworkInfo info = activeInfo(ctx);
            // Type -1 stands for no active network; the APN part comes from apnName.
            return new NetworkState(info != null && info.isConnected(), info == null ? -1 : info.getType(),
                    apnName(info));
        }

        /** The active network, or null when there is none or it cannot be asked. */
        private static NetworkInfo active() {
            Context ctx = Global.getContext();
            if (ctx == null) {
                return null;
            }
            // Registration is retried or moved only when someone is listening and the context
            // differs from the registered one, for example after addListener ran before init or
            // after a new init.
            if (ctx != receiverContext && !LISTENERS.isEmpty()) {
                watch(ctx);
            }
            return activeInfo(ctx);
        }

        private static NetworkInfo activeInfo(Context ctx) {
            try {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                return cm == null ? null : cm.getActiveNetworkInfo();
            } catch (RuntimeException e) {
                return null; // SecurityException without ACCESS_NETWORK_STATE
            }
        }

        private static boolean isMobile(NetworkInfo info) {
            if (info == null) {
                return false;
            }
            // Every mobile subtype counts, so a HIPRI or MMS network also reads as mobile.
            switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return true;
            default:
                return false;
            }
        }

        private static String apnName(NetworkInfo info) {
            String apn = isMobile(info) ? info.getExtraInfo() : null;
            // Locale.US keeps the lower-casing independent of the device language, which matters
            // for the suffix test in isWap. An empty extra or a network that is not mobile gives
            // NONE's name.
            return apn == null || apn.length() == 0 ? AccessPoint.NONE.getName() : apn.toLowerCase(Locale.US);
        }

        private static <T> T service(String name) {
            Context ctx = Global.getContext();
            try {
                // The cast to T is erased at run time, so a wrong type shows up as a
                // ClassCastException at the caller's assignment, outside this catch.
                @SuppressWarnings("unchecked")
                T service = ctx == null ? null : (T) ctx.getSystemService(name);
                return service;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** True when a network is connected. */
        public static boolean isAvailable() {
            NetworkInfo info = active();
            return info != null && info.isConnected();
        }

        /** True when the active network is Wi-Fi. */
        public static boolean isWifi() {
            NetworkInfo info = active();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        }

        /** True when the active network is a mobile (cellular) one. */
        public static boolean isMobile() {
            return isMobile(active());
        }

        /** True on a mobile network whose APN name ends with "wap" (cmwap, uniwap, ...). */
        public static boolean isWap() {
            // Off a mobile network, the answer depends only on AccessPoint.NONE's name.
            return getApnName().endsWith("wap");
        }

        /** The type name of the active network ("WIFI", "MOBILE", ...), "NONE" without one. */
        public static String getType() {
            NetworkInfo info = active();
            String name = info == null ? "NONE" : info.getTypeName();
            // The fallback can run only with a non-null info, because "NONE" is never null; it
            // covers a missing type name.
            return name != null ? name : "TYPE_" + info.getType();
        }

        /** The lower-case APN name on a mobile network, else AccessPoint.NONE's name; never null. */
        public static String getApnName() {
            return apnName(active());
        }

        /** "wifi" on Wi-Fi, else the same as getApnName(); never null. */
        public static String getApnNameOrWifi() {
            NetworkInfo info = active();
            // Wi-Fi is checked first because apnName would give NONE's name for it.
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : apnName(info);
        }

        /** The SIM's carrier from its operator code (MCC + MNC), NONE when unknown. */
        public static ServiceProvider getProvider() {
            TelephonyManager tm = service(Context.TELEPHONY_SERVICE);
            String code;
            try {
                code = tm == null ? null : tm.getSimOperator();
            } catch (RuntimeException e) {
                code = null;
            }
            // A null code, or any code not listed here, falls through to NONE.
            if ("46000".equals(code) || "46002".equals(code) || "46007".equals(code)) {
                return ServiceProvider.CHINA_MOBILE;
            } else if ("46001".equals(code) || "46006".equals(code)) {
                return ServiceProvider.CHINA_UNICOM;
            } else if ("46003".equals(code) || "46005".equals(code) || "46011".equals(code)) {
                return ServiceProvider.CHINA_TELECOM;
            }
            return ServiceProvider.NONE;
        }

        /** The cellular signal level, 0 (none) to 4 (great); -1 when unknown or before API 28. */
        public static int getCellLevel() {
            // TelephonyManager.getSignalStrength exists only from API 28, hence the early -1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return -1;
            }
            TelephonyManager tm = service(Context.TELEPHONY_SERVICE);
            try {
                SignalStrength strength = tm == null ? null : tm.getSignalStrength();
                // A null strength also gives -1.
                return strength == null ? -1 : strength.getLevel();
            } catch (RuntimeException e) {
                return -1;
            }
        }

        public static final class Wifi {

            private Wifi() {
            }

            private static WifiInfo connection() {
                WifiManager wm = service(Context.WIFI_SERVICE);
                try {
                    return wm == null ? null : wm.getConnectionInfo();
                } catch (RuntimeException e) {
                    return null; // SecurityException without ACCESS_WIFI_STATE
                }
            }

            /** The Wi-Fi signal level, 0 to 4; -1 when Wi-Fi is not the active network. */
            public static int getSignalLevel() {
                // Connection info is read only when Wi-Fi is the active network, so a Wi-Fi link
                // sitting behind mobile data reports -1.
                WifiInfo info = isWifi() ? connection() : null;
                // calculateSignalLevel with 5 levels maps the RSSI onto the range 0 to 4.
                return info == null ? -1 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
            }

            /** The access point's BSSID, or null when not connected or not readable. */
            public static String getBSSID() {
                // Unlike getSignalLevel, this does not check that Wi-Fi is the active network.
                WifiInfo info = connection();
                return info == null ? null : info.getBSSID();
            }
        }

        public static final class Dns {

            private Dns() {
            }

            /**
             * Reads the DNS servers of the active network afresh (API 23+) and returns them, comma
             * separated; "" when none are known.
             */
            public static String updateLocalDns() {
                StringBuilder servers = new StringBuilder();
                // getActiveNetwork needs API 23, so older releases always get "".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ConnectivityManager cm = service(Context.CONNECTIVITY_SERVICE);
                    try {
                        LinkProperties props = cm == null ? null : cm.getLinkProperties(cm.getActiveNetwork());
                        if (props != null) {
                            for (InetAddress dns : props.getDnsServers()) {
                                // A comma goes only between entries, so two servers give
                                // "first,second" with no leading comma.
                                servers.append(servers.length() == 0 ? "" : ",").append(dns.getHostAddress());
                            }
                        }
                    } catch (RuntimeException e) {
                        // no permission: nothing known
                    }
                }
                return servers.toString();
            }
        }
    }
}
