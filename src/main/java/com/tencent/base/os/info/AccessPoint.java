/*
 * Maps known APN names to the carrier that runs them. Each constant pairs a lower-case name with a
 * ServiceProvider, and providerOf does a linear, case-insensitive lookup that NetworkDash uses to
 * find the carrier from the current APN.
 */
package com.tencent.base.os.info;

/**
 * Known mobile access points (APNs), by their lower-case name, with the carrier that runs them.
 * NONE stands for no or an unknown APN.
 */
public enum AccessPoint {
    NONE("none", ServiceProvider.NONE),
    CMNET("cmnet", ServiceProvider.CHINA_MOBILE),
    CMWAP("cmwap", ServiceProvider.CHINA_MOBILE),
    UNINET("uninet", ServiceProvider.CHINA_UNICOM),
    UNIWAP("uniwap", ServiceProvider.CHINA_UNICOM),
    UNI3GNET("3gnet", ServiceProvider.CHINA_UNICOM),
    UNI3GWAP("3gwap", ServiceProvider.CHINA_UNICOM),
    CTNET("ctnet", ServiceProvider.CHINA_TELECOM),
    CTWAP("ctwap", ServiceProvider.CHINA_TELECOM);

    /**
     * getName returns this lower-case APN name, which differs from Enum.name(); for example
     * UNI3GNET has the APN name "3gnet".
     */
    private final String name;
    private final ServiceProvider provider;

    private AccessPoint(String name, ServiceProvider provider) {
        this.name = name;
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    /** The carrier of the named APN (case ignored), or NONE when the name is unknown or null. */
    static ServiceProvider providerOf(String apnName) {
        for (AccessPoint ap : values()) {
            // equalsIgnoreCase is false for null, so a null name falls through to NONE; "CMWAP"
            // matches cmwap and gives CHINA_MOBILE.
            if (ap.name.equalsIgnoreCase(apnName)) {
                return ap.provider;
            }
        }
        return ServiceProvider.NONE;
    }
}
