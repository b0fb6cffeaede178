package com.tencent.loverzone.model;

import com.tencent.loverzone.util.Utils;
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

    /**
     * @return 缓存的状态; 没有缓存时是一个单身的空状态
     */
    public static MainPageStatus loadCachedMainPageStatus() {
        MainPageStatus status = JsonUtil.fromJson(
                Utils.getUserPreferences().getString(KEY_MAIN_PAGE_STATUS, "{}"), MainPageStatus.class);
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
     * @return 帐号的性别; 只知道自己的, 别的帐号为 0
     */
    public int getSexualByUin(String uin) {
        return uin != null && uin.equals(WnsDelegate.getUin()) ? user.sex : 0;
    }
}
