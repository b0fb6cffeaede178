/*
 * Keeps the latest recommended-anniversary list from the server as its raw JSON string in the
 * user's preferences, and parses it into objects only when read back.
 */
package com.tencent.loverzone.model;

import com.google.gson.reflect.TypeToken;
import com.tencent.loverzone.util.Utils;
import com.tencent.snslib.util.JsonUtil;

import java.util.List;

/**
 * 后台推荐的纪念日(如在一起第 count 天); 最近一次从后台得到的推荐表存在用户的设置里
 */
public class RecommendAnniversary {

    private static final String KEY_RECOMMEND_DICT = "key_recommend_dict";

    /** ServerEnum.AnniversaryType */
    public int type;
    /** 在一起的天数 */
    public int count;
    public String name;
    public String desc;

    /**
     * 存下后台给的推荐表(JSON 数组)
     */
    public static void saveRecommendDict(String json) {
        // Stores the string as given without parsing it, so malformed JSON is only noticed when
        // getRecommendDict reads it.
        Utils.getUserPreferences().edit().putString(KEY_RECOMMEND_DICT, json).commit();
    }

    /**
     * @return 推荐表; 还没有时为 null
     */
    public static List<RecommendAnniversary> getRecommendDict() {
        // The null default means a list that was never saved reaches the parser as null input.
        return JsonUtil.fromJson(Utils.getUserPreferences().getString(KEY_RECOMMEND_DICT, null),
                new TypeToken<List<RecommendAnniversary>>() {
                }.getType());
    }
}
