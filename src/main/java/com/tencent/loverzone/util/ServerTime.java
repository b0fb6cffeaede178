package com.tencent.loverzone.util;

import org.joda.time.DateMidnight;

/**
 * 与后台一致的时间
 */
public final class ServerTime {

    private ServerTime() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @return 秒数
     */
    public static long currentTime() {
        return currentTimeMillis() / 1000;
    }

    public static DateMidnight currentDateMidnight() {
        return new DateMidnight(currentTimeMillis());
    }
}
