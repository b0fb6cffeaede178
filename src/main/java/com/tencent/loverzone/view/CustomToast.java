/*
 * Holds a single Toast for its whole life, so text changes and repeated show and cancel calls all
 * act on that one Toast instead of creating new ones.
 */
package com.tencent.loverzone.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 可反复改字和显示的提示: 新的提示替换还在显示的旧提示
 */
public class CustomToast {

    private final Toast mToast;

    private CustomToast(Toast toast) {
        mToast = toast;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(Toast.makeText(context, text, duration));
    }

    public void setText(String text) {
        mToast.setText(text);
    }

    public void show() {
        mToast.show();
    }

    public void cancel() {
        mToast.cancel();
    }
}
