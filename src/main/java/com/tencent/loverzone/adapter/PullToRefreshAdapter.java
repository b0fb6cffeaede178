/*
 * Drives a PullToRefreshListView, where reaching the last item calls loadData(FetchMore). loadData
 * first serves older pages from local storage and sends the cgi command only when none are left,
 * with params added by the subclass while mTask is being prepared. The shared mLoadListener clears
 * mTask on every ending, which lets the next load start, and always stops the pull indicator. A
 * refresh result goes to onRefreshFromServerFinished, by default a local reload; an older-page
 * result is appended from convertCgiResultToData.
 */
package com.tencent.loverzone.adapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;

import java.util.List;

/**
 * 下拉刷新列表的分页数据: 刷新和取更多都发同一个命令, 参数由子类给出, 回包由子类的处理器存入本地;
 * 刷新后从本地重取列表, 取更多时接上回包里的条目. 列表滚到底时取更多. 同时只有一次加载
 * @param <R> 命令的结果
 */
public abstract class PullToRefreshAdapter<T, R> extends PaginalAdapter<T> {

    private final String mCgiCmd;
    protected final PullToRefreshListView mPtrListView;
    /**
     * Must be set before loadData; it is handed to every new task and decides what reaches the
     * listener as R.
     */
    private CgiTask.CgiResponseProcessor<R> mProcessor;
    private CgiTask<R> mTask;

    private final TaskListener<R> mLoadListener = new TaskListener<R>() {
        public void onTaskStart() {
        }

        public void onTaskProgressUpdated(int total, int current) {
        }

        public void onTaskFinished(R result) {
            // Cleared first in every callback; while it stays set, loadData returns at once.
            mTask = null;
            if (loadAction == LoadAction.Refresh) {
                onRefreshFromServerFinished(result);
            } else {
                mItems.addAll(convertCgiResultToData(result));
                notifyDataSetChanged();
            }
            mPtrListView.onRefreshComplete();
        }

        public void onTaskCancelled(R result) {
            mTask = null;
            mPtrListView.onRefreshComplete();
        }

        public void onTaskFailed(R result, TaskException e) {
            mTask = null;
            onLoadFailed(e.getMessage());
            mPtrListView.onRefreshComplete();
        }
    };

    public PullToRefreshAdapter(String cgiCmd, PullToRefreshListView ptrListView) {
        mCgiCmd = cgiCmd;
        mPtrListView = ptrListView;
        ptrListView.setAdapter(this);
        ptrListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                loadData(LoadAction.FetchMore);
            }
        });
    }

    protected void setCgiResponseProcessor(CgiTask.CgiResponseProcessor<R> processor) {
        mProcessor = processor;
    }

    /**
     * 为正在准备的命令加参数; 只在 setupRefreshParams 和 setupFetchMoreParams 里调用
     */
    protected void addParam(String key, Object value) {
        // Works only while mTask is set, which loadData ensures right before it calls the setup
        // method.
        mTask.addParam(key, value);
    }

    protected abstract void setupRefreshParams();

    protected abstract void setupFetchMoreParams();

    /**
     * @return 取更多的回包里要接在列表后的条目
     */
    protected abstract List<T> convertCgiResultToData(R result);

    protected void onLoadFailed(String errorMessage) {
    }

    /**
     * 刷新的回包处理完了: 从本地重取列表
     */
    protected void onRefreshFromServerFinished(R result) {
        reloadData(false);
    }

    /**
     * 取更多之前
     */
    protected void preFetchMore() {
    }

    @Override
    public synchronized void loadData(LoadAction action) {
        // A load is already running; this call is dropped, not queued.
        if (mTask != null) {
            return;
        }
        loadAction = action;
        if (action == LoadAction.FetchMore) {
            preFetchMore();
            List<T> local = fetchMoreFromLocal(mItems.size());
            if (!local.isEmpty()) {
                mItems.addAll(local);
                notifyDataSetChanged();
                return;
            }
        } else if (mItems.isEmpty()) {
            // A refresh on an empty list first shows what local storage has, then still asks the
            // server.
            reloadData(false);
        }
        // Reached for a refresh, or for FetchMore once local storage has no further page.
        mTask = new CgiTask<R>(mCgiCmd);
        if (action == LoadAction.Refresh) {
            setupRefreshParams();
        } else {
            setupFetchMoreParams();
        }
        mTask.setCgiResponseProcessor(mProcessor);
        mTask.addTaskListener(mLoadListener);
        WnsDelegate.execute(mTask);
    }
}
