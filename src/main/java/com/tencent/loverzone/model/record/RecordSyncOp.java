/*
 * Parses the server's list of deleted records, each identified only by its serverId, with no
 * empty-list fallback.
 */
package com.tencent.loverzone.model.record;

import com.google.gson.reflect.TypeToken;
import com.tencent.snslib.util.JsonUtil;

import java.util.List;

/**
 * 后台告知的一条已删除的记录
 */
public class RecordSyncOp {

    public String serverId;

    /**
     * @return 无法解析时为 null
     */
    public static List<RecordSyncOp> fromJsonToList(String json) {
        return JsonUtil.fromJson(json, new TypeToken<List<RecordSyncOp>>() {
        }.getType());
    }
}
