/*
 * A DrawableHolder for a bitmap whose bounds are always its natural size; DrawableHolder.draw
 * relies on those bounds to place the anchor.
 */
package com.tencent.loverzone.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 画一张位图的 DrawableHolder; 图的边界是它原本的大小
 */
public class BitmapDrawableHolder extends DrawableHolder {

    public BitmapDrawableHolder(BitmapDrawable drawable) {
        setDrawable(drawable);
    }

    public static BitmapDrawableHolder create(Context context, int resId) {
        // The cast throws ClassCastException if the resource is not a bitmap.
        return new BitmapDrawableHolder((BitmapDrawable) context.getResources().getDrawable(resId));
    }

    /**
     * 换图时新图也以它原本的大小为边界
     */
    @Override
    public void setDrawable(Drawable drawable) {
        // The constructor also calls this override, so the first image gets its bounds before any
        // drawing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        super.setDrawable(drawable);
    }
}
