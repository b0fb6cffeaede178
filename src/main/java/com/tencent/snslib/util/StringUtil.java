/*
 * Shortens strings to a display width counted in half-units, and adds an ellipsis marker when the
 * text is cut.
 */
package com.tencent.snslib.util;

/**
 * 字符串工具
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * 按显示宽度截短: 全角字符(如汉字)算 1, 半角字符算 1/2; 超出 maxWide 时截去并接上 "…"
     */
    public static String getElipseStringWide(String s, int maxWide) {
        return ellipsize(s, maxWide, "…");
    }

    /**
     * 同 {@link #getElipseStringWide}, 截去时接上 ".."
     */
    public static String getElipseStringWide2(String s, int maxWide) {
        return ellipsize(s, maxWide, "..");
    }

    private static String ellipsize(String s, int maxWide, String ellipsis) {
        // Null gives an empty string instead of throwing; with maxWide 0, any non-empty input
        // becomes just the marker.
        if (s == null) {
            return "";
        }
        int halves = 0;
        for (int i = 0; i < s.length(); i++) {
            // Chars below 0x80 count as one half-unit and all others as two, and the limit is
            // maxWide * 2 half-units.
            halves += s.charAt(i) < 0x80 ? 1 : 2;
            if (halves > maxWide * 2) {
                // Example: maxWide 2 and "ab汉c" give running totals 1, 2, 4, 5; index 3 goes past
                // 4, so "ab汉…" is returned. The marker is added beyond the limit and is not
                // counted in it.
                return s.substring(0, i) + ellipsis;
            }
        }
        return s;
    }
}
