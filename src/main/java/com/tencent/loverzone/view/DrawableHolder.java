/*
 * Holds one drawable plus the position, anchor, rotation, scale, alpha and visibility that
 * DrawableHolderView uses to draw it. Each setter that changes the picture stores the value and
 * calls invalidate. That redraws the host view once DrawableHolderView.addHolder has set it;
 * before then, or after removal, changes are only stored. The matching getter and setter pairs let
 * property animators such as ObjectAnimator drive x, y, rotation and alpha.
 */
package com.tencent.loverzone.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * DrawableHolderView 上画的一个图: 位置(锚点所在处), 锚点(图宽高的比例), 旋转, 缩放, 透明度.
 * 属性可由属性动画改变, 每次改变都让所在的 view 重画
 */
public class DrawableHolder {

    private Drawable mDrawable;
    private float mX, mY;
    private float mAnchorX, mAnchorY;
    private float mRotation;
    private float mScale = 1f;
    private int mAlpha = 255;
    private boolean mVisible = true;
    private int mId;
    private DrawableHolderView mHost;

    public DrawableHolder() {
    }

    /**
     * Set by DrawableHolderView when the holder is added, and cleared when it is removed.
     */
    void setHost(DrawableHolderView host) {
        mHost = host;
    }

    private void invalidate() {
        if (mHost != null) {
            mHost.invalidate();
        }
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        invalidate();
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * @param x 锚点在图宽中的比例, 0 为左边, 1 为右边
     * @param y 锚点在图高中的比例
     */
    public void setAnchorPoint(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        invalidate();
    }

    public void setX(float x) {
        mX = x;
        invalidate();
    }

    public float getX() {
        return mX;
    }

    public void setY(float y) {
        mY = y;
        invalidate();
    }

    public float getY() {
        return mY;
    }

    /** @param rotation 角度, 顺时针 */
    public void setRotation(float rotation) {
        mRotation = rotation;
        invalidate();
    }

    public float getRotation() {
        return mRotation;
    }

    public void setScale(float scale) {
        mScale = scale;
        invalidate();
    }

    public float getScaleX() {
        return mScale;
    }

    /** @param alpha 0 到 255 */
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidate();
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setVisibility(boolean visible) {
        mVisible = visible;
        invalidate();
    }

    public void setId(int id) {
        // Does not invalidate, because the id is used only by findHolderById and not for drawing.
        mId = id;
    }

    public int getId() {
        return mId;
    }

    void draw(Canvas canvas) {
        // Hidden holders, and holders without a drawable, draw nothing.
        if (!mVisible || mDrawable == null) {
            return;
        }
        // save and restore stop these transforms from carrying over to the next holder.
        canvas.save();
        canvas.translate(mX, mY);
        // Rotation and scale act around x,y, which the last translate turns into the anchor point.
        canvas.rotate(mRotation);
        canvas.scale(mScale, mScale);
        // With bounds of 100x50 and anchor 0.5,1 this shifts by -50,-50, so the drawable's bottom
        // centre lands on x,y.
        canvas.translate(-mAnchorX * mDrawable.getBounds().width(), -mAnchorY * mDrawable.getBounds().height());
        // The drawable itself keeps its alpha, so alpha is set on it just before each draw.
        mDrawable.setAlpha(mAlpha);
        mDrawable.draw(canvas);
        canvas.restore();
    }
}
