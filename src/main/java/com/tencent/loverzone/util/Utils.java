package com.tencent.loverzone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

/**
 * 应用的工具
 */
public final class Utils {

    /** 昵称显示的最多字数 */
    private static final int MAX_NICK_LENGTH = 6;

    private Utils() {
    }

    /**
     * @return 当前帐号的设置
     */
    public static SharedPreferences getUserPreferences() {
        return Configuration.getApplicationContext().getSharedPreferences("user_" + WnsDelegate.getUin(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return 所有帐号共用的设置
     */
    public static SharedPreferences getGlobalPreferences() {
        return Configuration.getApplicationContext().getSharedPreferences("global", Context.MODE_PRIVATE);
    }

    public static String getNickEllipsized() {
        return ellipsize(MainPageStatus.loadCachedMainPageStatus().user.nick);
    }

    public static String getLoverNickEllipsized() {
        return ellipsize(MainPageStatus.loadCachedMainPageStatus().profile.pairNick);
    }

    private static String ellipsize(String nick) {
        return nick == null || nick.length() <= MAX_NICK_LENGTH ? nick : nick.substring(0, MAX_NICK_LENGTH) + "…";
    }

    /**
     * 在输入框上显示错误并让它获得焦点
     */
    public static void setError(EditText edit, String error) {
        edit.setError(error);
        edit.requestFocus();
    }
}
