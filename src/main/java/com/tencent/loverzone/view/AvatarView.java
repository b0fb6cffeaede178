/*
 * Shows a girl or boy avatar for a uin, based on the sex that the cached main-page status gives
 * for it.
 */
package com.tencent.loverzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.loverzone.R;
import com.tencent.loverzone.model.MainPageStatus;

/**
 * 两人之一的头像: 按主页面状态里的性别显示女孩或男孩的头像
 */
public class AvatarView extends ImageView {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(String uin) {
        // Any value other than SEX_FEMALE gets the boy image.
        boolean girl = MainPageStatus.loadCachedMainPageStatus().getSexByUin(uin) == MainPageStatus.SEX_FEMALE;
        setImageResource(girl ? R.drawable.ic_avatar_girl : R.drawable.ic_avatar_boy);
    }
}
