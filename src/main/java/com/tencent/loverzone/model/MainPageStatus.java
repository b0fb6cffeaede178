/*
 * Models the main-page state as nested plain objects: own user, partner profile, avatars,
 * recommended anniversaries, unread count and photo wall. The whole object is serialized to and
 * from one JSON string in the user's preferences. loadCachedMainPageStatus reads that string and
 * saveCachedMainPageStatus overwrites it. The helpers answer questions about the user's or the
 * partner's sex by checking the logged-in uin.
 */
package com.tencent.loverzone.model;

import com.tencent.loverzone.util.Utils;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.util.JsonUtil;

import java.util.List;

/**
 * 主页面的状态: 自己, 另一半; 由后台 sweet_mainpage_get 给出, 缓存在用户的设置里
 */
public class MainPageStatus {

    private static final String KEY_MAIN_PAGE_STATUS = "key_main_page_status";

    /** 性别, 与后台一致 */
    public static final int SEX_FEMALE = 2;

    public static class User {
        public int status;
        public String nick = "";
        public int sex;
    }

    public static class Profile {
        public String pairUin = "";
        public String pairNick = "";
        /** 另一半的性别 */
        public int pairSex;
    }

    /** 未读的数目 */
    public static class Unread {
        /** 另一半新发的记录 */
        public int recordCount;
    }

    /** 一张头像 */
    public static class Head {
        public String url = "";
    }

    /** 头像 */
    public static class Avatar {
        public Head myAvatar = new Head();
        public Head pairAvatar = new Head();
    }

    public static class Memoralday {
        /** 后台推荐的纪念日 */
        public List<RecommendAnniversary> recommend;
    }

    public User user = new User();
    public Profile profile = new Profile();
    public Avatar avatar = new Avatar();
    public Memoralday memoralday;
    public Unread unread;
    /** 两人的照片墙, 没有时为 null */
    public ContentStorage photoWall;

    /**
     * @return 缓存的状态; 没有缓存时是一个单身的空状态
     */
    public static MainPageStatus loadCachedMainPageStatus() {
        // A missing cache reads as "{}", which yields an object whose fields keep their default
        // values.
        MainPageStatus status = JsonUtil.fromJson(
                Utils.getUserPreferences().getString(KEY_MAIN_PAGE_STATUS, "{}"), MainPageStatus.class);
        // Repairs user and profile when the stored JSON sets them to null, since isMeAGirl and
        // getSexByUin dereference both.
        if (status.user == null) {
            status.user = new User();
        }
        if (status.profile == null) {
            status.profile = new Profile();
        }
        return status;
    }

    public static void saveCachedMainPageStatus(MainPageStatus status) {
        Utils.getUserPreferences().edit().putString(KEY_MAIN_PAGE_STATUS, JsonUtil.toJson(status)).commit();
    }

    public boolean isMeAGirl() {
        return user.sex == SEX_FEMALE;
    }

    /**
     * @return 自己或另一半的性别; 别人为 0
     */
    public int getSexByUin(String uin) {
        // Example: a null uin fails the first test and yields 0 from the second; a uin matching
        // neither the logged-in uin nor pairUin also yields 0.
        if (WnsDelegate.getUin().equals(uin)) {
            return user.sex;
        }
        return uin != null && uin.equals(profile.pairUin) ? profile.pairSex : 0;
    }

    /**
     * @return 照片墙的副本, 改动它不影响缓存的状态; 没有照片墙时为 null
     */
    public ContentStorage getImmutablePhotoWall() {
        // Builds a new ContentStorage from photoWall's localPath and url, so changing the returned
        // object leaves photoWall unchanged.
        return photoWall == null ? null : new ContentStorage(photoWall.localPath, photoWall.url);
    }
}
