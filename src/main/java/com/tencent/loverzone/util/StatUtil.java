/*
 * Logs a tracked event as one info line: the key followed by each name=value pair.
 */
package com.tencent.loverzone.util;

import com.tencent.snslib.statistics.TSLog;

import org.apache.http.NameValuePair;

/**
 * 用户行为统计: 事件名和参数记入日志
 */
public final class StatUtil {

    private StatUtil() {
    }

    public static void trackEvent(String eventKey, NameValuePair... params) {
        StringBuilder sb = new StringBuilder();
        // Each pair adds a leading space, so key open with a=1 logs as Event open a=1; with no
        // pairs, only the key is logged.
        for (NameValuePair param : params) {
            sb.append(' ').append(param.getName()).append('=').append(param.getValue());
        }
        TSLog.i("Event %s%s", eventKey, sb);
    }
}
