/*
 * Supplies one square image view per EmotionItem for a grid, loading each image from the item's
 * url. Item ids come from EmotionItem.getId, and the list passed to the constructor is read
 * directly on every call.
 */
package com.tencent.loverzone.view.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.tencent.loverzone.model.emotion.EmotionItem;
import com.tencent.snslib.view.AsyncImageView;

import java.util.List;

/**
 * 表情板里一套大表情的格子
 */
public class BigEmotionAdapter extends BaseAdapter {

    /** 点了一个大表情 */
    public interface EmotionClickListener {
        void onEmotionClick(EmotionItem item);
    }

    private final Context mContext;
    private final List<EmotionItem> mItems;
    private final int mItemSize;

    public BigEmotionAdapter(Context context, List<EmotionItem> items, int itemSize) {
        mContext = context;
        mItems = items;
        mItemSize = itemSize;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public EmotionItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has its size and load bounds, so only its image changes.
        AsyncImageView view = (AsyncImageView) convertView;
        if (view == null) {
            view = new AsyncImageView(mContext);
            // Size is set only when a view is created, so every cell uses the itemSize given to
            // the constructor.
            view.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
            view.getAdapter().setBoundWidth(mItemSize);
            view.getAdapter().setBoundHeight(mItemSize);
        }
        view.setImage(getItem(position).getUrl());
        return view;
    }
}
