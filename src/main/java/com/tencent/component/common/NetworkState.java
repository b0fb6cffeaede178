/*
 * Classifies the active network for the upload component from ConnectivityManager's active
 * NetworkInfo, read fresh on each call through the component's app context. A single shared
 * instance serves all callers. The carrier name comes from Device.Network. Any failure to query
 * connectivity counts as no network.
 */
package com.tencent.component.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.base.os.Device;
import com.tencent.snslib.Configuration;

/**
 * The active network as the upload component sorts it. Network types: 0 none, 1 Wi-Fi, 2 a mobile
 * network of 3G or faster (or any other kind), 3 a 2G mobile network.
 */
public class NetworkState {

    /**
     * The instance holds no state, so sharing it is enough.
     */
    private static final NetworkState INSTANCE = new NetworkState();

    public static NetworkState getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public int getNetworkType() {
        NetworkInfo info = activeInfo();
        // No active network, or one that is not connected, counts as type 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Only these 2G subtypes give 3; LTE, unknown subtypes and non-Wi-Fi types such as
        // Ethernet all fall to 2.
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return 3;
        default:
            return 2;
        }
    }

    /** The SIM's carrier, "N/A" when unknown. */
    public String getProviderName() {
        return Device.Network.getProvider().getName();
    }

    private NetworkInfo activeInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager) Configuration.getInstance().getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            // Any RuntimeException here makes isNetworkConnected false and getNetworkType 0.
            return null; // SecurityException without ACCESS_NETWORK_STATE
        }
    }
}
