/*
 * Reads the current time from the Joda-Time clock, so any offset set on DateTimeUtils applies to
 * every value returned here.
 */
package com.tencent.loverzone.util;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

/**
 * 与后台一致的时间
 */
public final class ServerTime {

    private ServerTime() {
    }

    /**
     * @return joda 的时钟: 默认即系统时钟, 可以校到后台的时间(DateTimeUtils.setCurrentMillisOffset)
     */
    public static long currentTimeMillis() {
        return DateTimeUtils.currentTimeMillis();
    }

    /**
     * @return 秒数
     */
    public static long currentTime() {
        // Integer division drops the milliseconds, so 1500 ms gives 1.
        return currentTimeMillis() / 1000;
    }

    public static DateTime currentDateTime() {
        return new DateTime(currentTimeMillis());
    }

    public static DateMidnight currentDateMidnight() {
        // Midnight is taken in the default time zone.
        return new DateMidnight(currentTimeMillis());
    }
}
