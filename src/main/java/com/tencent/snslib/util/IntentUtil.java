/*
 * Builds common intents (image picking, SMS, sharing, browsing). Its start helpers turn a missing
 * handler app into a log entry instead of a crash.
 */
package com.tencent.snslib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.snslib.statistics.TSLog;

/**
 * 常用的 Intent
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * 启动界面; 没有能处理的应用时只记下日志
     */
    public static void startActivityWrapper(Context context, Intent intent) {
        try {
            // When context is not an Activity, the intent generally needs FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The exception is passed last, so TSLog prints its stack trace after the message.
            TSLog.e("No activity for %s", intent, e);
        }
    }

    /**
     * 启动界面并等它交回结果; 没有能处理的应用时只记下日志
     */
    public static void startActivityWrapper(Activity activity, Intent intent, int requestCode) {
        try {
            // The result comes back to the activity's onActivityResult with this requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            TSLog.e("No activity for %s", intent, e);
        }
    }

    /**
     * @return 从相册选一张图片的 Intent
     */
    public static Intent getChooseImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type is accepted.
        intent.setType("image/*");
        return intent;
    }

    public static Intent getSendSMSIntent(String phone, String body) {
        // An "smsto:" Uri opens a compose screen for that number, with the text prefilled from the
        // "sms_body" extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", body);
        return intent;
    }

    /**
     * @return 选择分享应用的 Intent
     */
    public static Intent getShareIntent(String chooserTitle, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Wrapped in a chooser so the user picks the target app every time, with chooserTitle as
        // the heading.
        return Intent.createChooser(intent, chooserTitle);
    }

    /**
     * @return 在浏览器里打开网址的 Intent
     */
    public static Intent getBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
