/*
 * Holds string helpers; isTextEmpty treats null and the empty string alike.
 */
package com.tencent.base.util;

public final class StrUtils {

    private StrUtils() {
    }

    /** True for null or "". */
    public static boolean isTextEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
