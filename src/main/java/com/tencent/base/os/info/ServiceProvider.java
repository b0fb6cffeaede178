/*
 * Lists the mobile carriers with their display names, and NONE for an unknown carrier.
 */
package com.tencent.base.os.info;

/**
 * Mobile carriers the network client tells apart. getName() returns a constant string, so names
 * of the same carrier are the same String instance.
 */
public enum ServiceProvider {
    CHINA_MOBILE("China Mobile"),
    CHINA_UNICOM("China Unicom"),
    CHINA_TELECOM("China Telecom"),
    /**
     * The name NONE shows, also returned by the upload component's getProviderName for an unknown
     * carrier.
     */
    NONE("N/A");

    private final String name;

    private ServiceProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
