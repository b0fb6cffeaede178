/*
 * Holds the loaded items in mItems and fills them page by page from local storage; subclasses
 * supply the page source and decide in loadData when to go to the server. reloadData rebuilds the
 * list from local pages, for example after server results have been saved locally.
 */
package com.tencent.loverzone.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页的列表: 条目先从本地一页页取, 本地取完后再由子类从后台取
 */
public abstract class PaginalAdapter<T> extends BaseAdapter {

    /** 加载的方式: 刷新最新的, 或取更早的一页 */
    public enum LoadAction {
        Refresh, FetchMore
    }

    /**
     * Set by loadData in subclasses, so that their task listeners know whether a finished load was
     * a refresh or an older page.
     */
    protected LoadAction loadAction;
    protected List<T> mItems = new ArrayList<T>();

    /**
     * @return 本地第 offset 条起的一页, 没有时是空表
     */
    protected abstract List<T> fetchMoreFromLocal(int offset);

    public abstract void loadData(LoadAction action);

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    public void add(int index, T item) {
        mItems.add(index, item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        mItems.remove(item);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        mItems.remove(index);
        notifyDataSetChanged();
    }

    /**
     * 从本地重新取出已显示的条目(至少一页)
     * @param fromServer 之后再从后台刷新
     */
    public void reloadData(boolean fromServer) {
        int count = mItems.size();
        mItems.clear();
        // A do-while, so even an empty list reloads one page; it stops early when storage runs
        // out. With 45 items shown and pages of 20, it reads offsets 0, 20 and 40 and ends with up
        // to 60 items.
        do {
            List<T> page = fetchMoreFromLocal(mItems.size());
            if (page.isEmpty()) {
                break;
            }
            mItems.addAll(page);
        } while (mItems.size() < count);
        notifyDataSetChanged();
        if (fromServer) {
            loadData(LoadAction.Refresh);
        }
    }
}
