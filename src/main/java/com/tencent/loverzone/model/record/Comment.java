/*
 * Models a record comment with a nested list of reply comments, parsed from the server's JSON
 * array.
 */
package com.tencent.loverzone.model.record;

import com.google.gson.reflect.TypeToken;
import com.tencent.snslib.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 记录的一条评论, 及对它的回复(回复本身也是 Comment)
 */
public class Comment {

    public String id;
    public String uin;
    public String nickName;
    public String content;
    public Date time;
    public List<Comment> replies = new ArrayList<Comment>();

    /**
     * @return 评论; 无法解析时为 null
     */
    public static List<Comment> fromJsonToList(String json) {
        // Unlike the other fromJsonToList methods, no empty-list fallback is applied, so callers
        // must check for null.
        return JsonUtil.fromJson(json, new TypeToken<List<Comment>>() {
        }.getType());
    }
}
