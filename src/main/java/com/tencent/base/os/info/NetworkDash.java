/*
 * Offers static shortcuts for statistics over Device.Network. It adds a carrier chosen either from
 * the APN, through AccessPoint, or from the SIM, and reads the IMSI. Every method returns a value
 * instead of throwing: NONE or "" stand in when nothing can be learned.
 */
package com.tencent.base.os.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.base.Global;
import com.tencent.base.os.Device;

/**
 * Network facts for statistics: short static forms of Device.Network, plus the carrier as seen
 * from the APN or from the SIM, and the IMSI.
 */
public final class NetworkDash {

    private NetworkDash() {
    }

    public static boolean isWifi() {
        return Device.Network.isWifi();
    }

    public static String getApnName() {
        return Device.Network.getApnName();
    }

    /** The carrier that runs the current APN; NONE off mobile networks or for an unknown APN. */
    public static ServiceProvider getProvider() {
        return getProvider(false);
    }

    /**
     * @param fromSim true for the SIM's carrier (its operator code), false for the APN's
     */
    public static ServiceProvider getProvider(boolean fromSim) {
        // Both sources can disagree, for example when the APN is unknown but the SIM's operator is
        // known.
        return fromSim ? Device.Network.getProvider() : AccessPoint.providerOf(getApnName());
    }

    /** The SIM's subscriber id, or "" when there is none or it may not be read. */
    public static String getIMSI() {
        // A missing context or TelephonyManager gives "" rather than an exception.
        Context ctx = Global.getContext();
        try {
            TelephonyManager tm = ctx == null ? null
                    : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            // SecurityException without the phone permission (always, for apps, since Android 10)
            return "";
        }
    }
}
