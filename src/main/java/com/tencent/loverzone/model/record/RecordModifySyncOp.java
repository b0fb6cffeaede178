/*
 * Parses the server's list of edits to existing records. Each edit names its record by serverId
 * and gives an operation code and the updated comment count.
 */
package com.tencent.loverzone.model.record;

import com.google.gson.reflect.TypeToken;
import com.tencent.snslib.util.JsonUtil;

import java.util.List;

/**
 * 后台告知的一条记录的改动: optype 为 ServerEnum.RecordModifyOptType, 评论的改动附上新的评论数
 */
public class RecordModifySyncOp {

    public String serverId;
    public int optype;
    public int commentNum;

    /**
     * @return 无法解析时为 null
     */
    public static List<RecordModifySyncOp> fromJsonToList(String json) {
        return JsonUtil.fromJson(json, new TypeToken<List<RecordModifySyncOp>>() {
        }.getType());
    }
}
