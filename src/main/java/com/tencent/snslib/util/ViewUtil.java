package com.tencent.snslib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tencent.snslib.Configuration;

/**
 * 界面工具
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static int dip2px(int dip) {
        return (int) (dip * Configuration.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return 是按下的触摸, 且落在可见的 view 之外
     */
    public static boolean checkIfTouchOutsideOfView(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return !rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 弹出软键盘, 输入到有焦点的输入框(也可以在对话框里)
     */
    public static void showKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void setViewText(int viewId, View parent, String text) {
        ((TextView) parent.findViewById(viewId)).setText(text);
    }
}
