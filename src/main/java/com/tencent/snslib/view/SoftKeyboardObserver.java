/*
 * Detects the soft keyboard opening and closing: on every global layout of the view tree, it
 * compares the window's visible frame with the root view's height. Only changes are reported,
 * using the last state it saw. The constructor registers the listener, so creating the object is
 * enough to start observing.
 */
package com.tencent.snslib.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 观察软键盘的开合: 窗口可见区域比根视图矮出四分之一以上时视为打开
 */
public class SoftKeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnSoftKeyboardToggledListener {
        void onSoftKeyboardToggled(boolean shown, int width, int height);
    }

    private final View mDecorView;
    private final OnSoftKeyboardToggledListener mListener;
    private boolean mShown;

    public SoftKeyboardObserver(View decorView, OnSoftKeyboardToggledListener listener) {
        mDecorView = decorView;
        mListener = listener;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public boolean isSoftKeyboardShown() {
        return mShown;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mDecorView.getRootView().getHeight();
        // The gap between the root height and the bottom of the visible frame is taken as the
        // keyboard height.
        int keyboardHeight = rootHeight - visible.bottom;
        // Example: root height 1920 and visible bottom 1100 give 820, more than 480, so shown; a
        // gap of 100 pixels stays under the quarter.
        boolean shown = keyboardHeight > rootHeight / 4;
        // mShown starts false, so a first layout with the keyboard closed reports nothing.
        if (shown != mShown) {
            mShown = shown;
            // The height is reported as 0 on closing.
            mListener.onSoftKeyboardToggled(shown, visible.width(), shown ? keyboardHeight : 0);
        }
    }
}
