/*
 * Shows each DiyFrame as an ImageView of its mask and paints the row at mSelectedItemIndex white;
 * setSelectedItemIndex redraws the list through notifyDataSetChanged.
 */
package com.tencent.loverzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tencent.loverzone.R;
import com.tencent.loverzone.model.DiyFrame;

/**
 * DIY 相框的列表: 每项显示相框的蒙版, 选中的一项有底色
 */
public class DiyFrameAdapter extends ArrayAdapter<DiyFrame> {

    private static final int SELECTED_COLOR = Color.WHITE;

    /**
     * Starts at 0, so the first frame shows as selected until setSelectedItemIndex is called; an
     * index outside the list highlights no row.
     */
    private int mSelectedItemIndex;

    public DiyFrameAdapter(Context context) {
        // Resource 0 is never used, because getView inflates diy_frame_item itself.
        super(context, 0);
    }

    public void setSelectedItemIndex(int index) {
        mSelectedItemIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.diy_frame_item, parent, false));
        view.setImageResource(getItem(position).maskResId);
        // A recycled view keeps its old background, so the unselected case must reset it to
        // transparent.
        view.setBackgroundColor(position == mSelectedItemIndex ? SELECTED_COLOR : Color.TRANSPARENT);
        return view;
    }
}
