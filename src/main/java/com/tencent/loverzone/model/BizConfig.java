/*
 * Holds one server-delivered configuration as an update time plus named entries, each a
 * string-to-string map; emptiness depends only on the entries, not on updateTime.
 */
package com.tencent.loverzone.model;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台下发的一项配置: 更新时间, 以及各条目(条目名 → 键值)
 */
public class BizConfig {

    public DateTime updateTime;
    public Map<String, HashMap<String, String>> items = new HashMap<String, HashMap<String, String>>();

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
