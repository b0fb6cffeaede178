/*
 * Builds avatar image URLs by formatting a user identifier and a pixel size into one fixed
 * pattern.
 */
package com.tencent.snslib.util;

/**
 * 网络资源的地址
 */
public final class ResourceUtil {

    private static final String AVATAR_URL = "http://qlogo.example/%s/%d";

    private ResourceUtil() {
    }

    public static String getQZoneAvatarUrlMedium(String uin) {
        // The medium size is 50 and the big variant passes 100 into the same pattern.
        return String.format(AVATAR_URL, uin, 50);
    }

    public static String getQZoneAvatarUrlBig(String uin) {
        return String.format(AVATAR_URL, uin, 100);
    }
}
