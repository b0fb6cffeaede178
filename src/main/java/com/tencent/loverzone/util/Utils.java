/*
 * App-wide helpers that all use the application context from Configuration. They cover per-account
 * and shared preferences, nick shortening over the cached main-page status, gallery image files
 * and media scanning, an intent for writing an anniversary record, and a falling-image animation
 * drawn on a DrawableHolderView.
 */
package com.tencent.loverzone.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.loverzone.R;
import com.tencent.loverzone.activity.CreateRecordActivity;
import com.tencent.loverzone.model.Anniversary;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.view.BitmapDrawableHolder;
import com.tencent.loverzone.view.DrawableHolderView;
import com.tencent.snslib.Configuration;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import java.io.File;
import java.util.Random;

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
        // The file name carries the account's uin, so each account gets its own preferences file.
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
        // Both nick getters read the cached main-page status on each call and shorten the result
        // through ellipsize.
        return ellipsize(MainPageStatus.loadCachedMainPageStatus().user.nick);
    }

    public static String getLoverNickEllipsized() {
        return ellipsize(MainPageStatus.loadCachedMainPageStatus().profile.pairNick);
    }

    /**
     * @return 另一半的昵称
     */
    public static String getPairName() {
        // Unlike getLoverNickEllipsized, this returns the full nick.
        return MainPageStatus.loadCachedMainPageStatus().profile.pairNick;
    }

    private static String ellipsize(String nick) {
        // A null nick comes back as null. An 8-character nick keeps its first 6 characters plus an
        // ellipsis, while a nick of 6 or fewer characters is unchanged.
        return nick == null || nick.length() <= MAX_NICK_LENGTH ? nick : nick.substring(0, MAX_NICK_LENGTH) + "…";
    }

    /**
     * 在输入框上显示错误并让它获得焦点
     */
    public static void setError(EditText edit, String error) {
        edit.setError(error);
        edit.requestFocus();
    }

    /**
     * 提示存储目录写不进文件
     */
    public static void showStorageDisableTips() {
        Toast.makeText(Configuration.getApplicationContext(), R.string.msg_storage_disable, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return 存进相册的新图片文件: 公共图片目录的 LoverZone/ 中, 以时间命名
     */
    public static File generateGalleryImageFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LoverZone");
        // mkdirs does nothing when the directory already exists, so it can run on every call.
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 让媒体库收录这张图片, 相册里就能看到它
     */
    public static void scanImageMediaStore(File file) {
        // Passing null as the listener means there is no callback when the scan ends.
        MediaScannerConnection.scanFile(Configuration.getApplicationContext(), new String[] {file.getPath()},
                new String[] {"image/jpeg"}, null);
    }

    /**
     * @return 在纪念日那天写记录的界面, 带着提示的文字
     */
    public static Intent getRecordIntentWithAnniversary(Context context, Anniversary anniversary) {
        return new Intent(context, CreateRecordActivity.class).putExtra("EXTRA_HINT_TEXT",
                context.getString(R.string.hint_record_anniversary, anniversary.name));
    }

    /**
     * 让 count 个图从 view 的顶上落下, 错开一点时间, 落到底后移去
     */
    public static void playFlopAnimation(final DrawableHolderView view, int drawableRes, int count) {
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            final BitmapDrawableHolder holder = BitmapDrawableHolder.create(view.getContext(), drawableRes);
            // Anchoring at the bottom centre makes x,y the image's bottom middle point.
            holder.setAnchorPoint(0.5f, 1f);
            // nextInt needs a positive bound, so a view not yet laid out (width 0) still works,
            // and every image is placed at x 0.
            holder.setX(random.nextInt(Math.max(1, view.getWidth())));
            view.addHolder(holder);
            // y runs from 0 to the view height plus the image height: each image starts just above
            // the top edge and ends fully below the bottom. ObjectAnimator drives it through the
            // holder's setY.
            ObjectAnimator animator = ObjectAnimator.ofFloat(holder, "y", 0, view.getHeight()
                    + holder.getDrawable().getBounds().height());
            animator.setDuration(1500);
            // Each image waits between 0 and 999 ms before falling, which spreads the drops out.
            animator.setStartDelay(random.nextInt(1000));
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing the holder at the end keeps finished images from piling up in the
                    // view.
                    view.removeHolder(holder);
                }
            });
            animator.start();
        }
    }
}
