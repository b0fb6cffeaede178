/*
 * Parses the server's flat friend array into lists of friends, either grouped by group name or
 * kept as one list. loadFriendList and saveFriendList cache that nested list as JSON in the user's
 * preferences. Friends are identified by uin alone.
 */
package com.tencent.loverzone.model;

import com.google.gson.reflect.TypeToken;
import com.tencent.loverzone.util.Utils;
import com.tencent.snslib.util.JsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * QQ 好友; 好友列表按分组给出, 缓存在用户的设置里
 */
public class Friend {

    private static final String KEY_FRIEND_LIST = "key_friend_list";

    public String uin;
    public String nick;
    /** 搜索用的关键字(如拼音) */
    public String searchKey;
    public String group;

    /**
     * @param json 后台的好友数组, 每项 {uin, nick, searchKey, group}
     * @param sortByGroup 按分组聚合, 分组按首次出现的顺序; 否则全部放在一组
     */
    public static ArrayList<ArrayList<Friend>> fromJsonToGroup(String json, boolean sortByGroup) {
        // The Gson TypeToken subclass captures the generic List<Friend> type, which a plain class
        // literal can't express.
        List<Friend> friends = JsonUtil.fromJson(json, new TypeToken<List<Friend>>() {
        }.getType());
        // LinkedHashMap keeps groups in the order their first member appears. For example, friends
        // A(g1), B(g2), C(g1) give [[A, C], [B]]; with sortByGroup false they all share the key ""
        // and give [[A, B, C]].
        Map<String, ArrayList<Friend>> groups = new LinkedHashMap<String, ArrayList<Friend>>();
        if (friends != null) {
            for (Friend friend : friends) {
                // String.valueOf turns a null group into the key "null", so friends without a
                // group are collected together instead of failing.
                String key = sortByGroup ? String.valueOf(friend.group) : "";
                ArrayList<Friend> group = groups.get(key);
                if (group == null) {
                    group = new ArrayList<Friend>();
                    groups.put(key, group);
                }
                group.add(friend);
            }
        }
        return new ArrayList<ArrayList<Friend>>(groups.values());
    }

    public static ArrayList<ArrayList<Friend>> loadFriendList() {
        // The "[]" default makes a missing cache parse as an empty list; a null parse result is
        // still replaced below.
        ArrayList<ArrayList<Friend>> list = JsonUtil.fromJson(Utils.getUserPreferences().getString(KEY_FRIEND_LIST, "[]"),
                new TypeToken<ArrayList<ArrayList<Friend>>>() {
                }.getType());
        return list == null ? new ArrayList<ArrayList<Friend>>() : list;
    }

    public static void saveFriendList(ArrayList<ArrayList<Friend>> list) {
        Utils.getUserPreferences().edit().putString(KEY_FRIEND_LIST, JsonUtil.toJson(list)).commit();
    }

    @Override
    public boolean equals(Object o) {
        // uin is compared through String.valueOf, so two friends with a null uin count as equal;
        // hashCode uses the same conversion to stay consistent with equals.
        return o instanceof Friend && String.valueOf(uin).equals(String.valueOf(((Friend) o).uin));
    }

    @Override
    public int hashCode() {
        return String.valueOf(uin).hashCode();
    }
}
