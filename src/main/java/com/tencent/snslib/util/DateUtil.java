/*
 * Date helpers that format with a default-locale SimpleDateFormat and compare calendar months in
 * the default time zone.
 */
package com.tencent.snslib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的格式化和比较
 */
public final class DateUtil {

    private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm";

    private DateUtil() {
    }

    /**
     * @return 如 "2013-05-20 13:14"
     */
    public static String formatDateTime(Date date) {
        return formatDate(date, PATTERN_DATE_TIME);
    }

    /**
     * @param pattern SimpleDateFormat 的格式
     */
    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is made per call, because instances hold mutable state and must
        // not be shared across threads. The default pattern "yyyy-MM-dd HH:mm" gives 24-hour time.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * @return 两个日期在同一年的同一月
     */
    public static boolean isSameMonth(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // The year is compared as well, so May of two different years is not the same month.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH);
    }
}
