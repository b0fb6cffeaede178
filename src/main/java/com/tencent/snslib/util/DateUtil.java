package com.tencent.snslib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtil {

    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";

    private DateUtil() {
    }

    /**
     * @return "yyyy-MM-dd HH:mm" 形式的日期时间
     */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(FORMAT_DATE_TIME).format(date);
    }
}
