/*
 * Keeps items newest first in mItems but shows them oldest at top, so getItem reverses the index
 * and add puts a new item at the bottom. The scroll listener asks the subclass's loadData for
 * FetchMore when scrolling stops at the top, and subclasses report their loads through the
 * OnRefreshListener hooks.
 */
package com.tencent.loverzone.adapter;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 倒着显示的分页列表, 最新的在底部: 条目按从新到旧存放, 显示时倒过来; 列表停在顶上时取更早的一页
 */
public abstract class InverseAdapter<T> extends PaginalAdapter<T> {

    /** 加载的开始和结束 */
    public interface OnRefreshListener {
        void onRefreshingStart();

        void onRefreshingComplete();
    }

    protected final ListView mListView;
    private OnRefreshListener mOnRefreshListener;

    public InverseAdapter(ListView listView) {
        mListView = listView;
        listView.setAdapter(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling has stopped, so one fling to the top asks for one
                // older page.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    loadData(LoadAction.FetchMore);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    protected void notifyRefreshingStart() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefreshingStart();
        }
    }

    protected void notifyRefreshingComplete() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefreshingComplete();
        }
    }

    /**
     * @param position 显示的位置, 0 为最早的
     */
    @Override
    public T getItem(int position) {
        // With 5 items, position 0 reads mItems[4], the oldest, and position 4 reads mItems[0],
        // the newest.
        return mItems.get(mItems.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are display positions, so they shift when older items are added at the top.
        return position;
    }

    /**
     * 加一条最新的, 显示在底部
     */
    public void add(T item) {
        // Index 0 of mItems is the newest item, which getItem shows last.
        add(0, item);
    }

    public void scrollToBottom() {
        mListView.setSelection(getCount() - 1);
    }
}
