/*
 * Keeps an ordered list of DrawableHolders and draws them in list order in onDraw. Adding or
 * removing a holder sets or clears this view as its host, so the holder's own property changes can
 * request a redraw.
 */
package com.tencent.loverzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 按加入的顺序画出各 DrawableHolder 的 view, 先加入的在下面
 */
public class DrawableHolderView extends View {

    private final List<DrawableHolder> mHolders = new ArrayList<DrawableHolder>();

    public DrawableHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHolder(DrawableHolder holder) {
        holder.setHost(this);
        mHolders.add(holder);
        invalidate();
    }

    public void removeHolder(DrawableHolder holder) {
        // If the holder is not in the list, nothing is removed, but its host is still cleared.
        mHolders.remove(holder);
        holder.setHost(null);
        invalidate();
    }

    /**
     * @return 第一个有这个 id 的, 没有时为 null
     */
    public DrawableHolder findHolderById(int id) {
        // Holders that never had setId called all have id 0.
        for (DrawableHolder holder : mHolders) {
            if (holder.getId() == id) {
                return holder;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The loop iterates a copy, so adding or removing a holder while drawing cannot break it.
        for (DrawableHolder holder : new ArrayList<DrawableHolder>(mHolders)) {
            holder.draw(canvas);
        }
    }
}
