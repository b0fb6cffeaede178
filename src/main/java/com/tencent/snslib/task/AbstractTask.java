/*
 * Base task that starts, may report progress, and ends exactly once by result, failure or cancel.
 * A worker thread calls execute(). A non-null result from run() ends the task at once, while null
 * leaves the ending to a later postResult or onTaskFailed call. Every notification is posted to
 * the main thread and reads the listener lists when it is delivered. The synchronized end() lets
 * only the first ending through, and later ones are dropped.
 */
package com.tencent.snslib.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务: {@link #run()} 返回非 null 时即以它为结果; 返回 null 的任务(例如等待网络回包的)自己调用
 * {@link #postResult} 或 {@link #onTaskFailed} 结束. 回调都在主线程上
 */
public abstract class AbstractTask<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write lists allow listeners to be added or cleared from any thread while the main
     * thread iterates them. A listener cleared before a posted runnable runs does not receive it.
     */
    private final List<TaskListener<T>> mListeners = new CopyOnWriteArrayList<TaskListener<T>>();
    private final List<TaskListener2<T>> mListeners2 = new CopyOnWriteArrayList<TaskListener2<T>>();
    private volatile TaskException mErrorDetails;
    private volatile boolean mEnded;
    private volatile boolean mStarted;

    protected abstract T run();

    public void addTaskListener(TaskListener<T> listener) {
        mListeners.add(listener);
    }

    public void addTaskListener2(TaskListener2<T> listener) {
        mListeners2.add(listener);
    }

    public void removeAllTaskListeners() {
        mListeners.clear();
        mListeners2.clear();
    }

    public TaskException getErrorDetails() {
        return mErrorDetails;
    }

    public void setErrorDetails(TaskException errorDetails) {
        mErrorDetails = errorDetails;
    }

    public boolean isEnded() {
        return mEnded;
    }

    /**
     * 执行任务, 在工作线程上调用
     */
    void execute() {
        T result = null;
        try {
            result = run();
        } catch (RuntimeException e) {
            // A RuntimeException from run() becomes a failure with code -1 and a null result.
            // Because result stays null, no second postResult follows.
            onTaskFailed(null, new TaskException(-1, String.valueOf(e.getMessage()), e));
        }
        if (result != null) {
            postResult(result);
        }
    }

    /**
     * 告诉监听任务开始了; 只有第一次调用有效
     */
    protected void postStart() {
        // The lock makes the check and set atomic, so two threads calling together post
        // onTaskStart only once.
        synchronized (this) {
            if (mStarted) {
                return;
            }
            mStarted = true;
        }
        MAIN.post(new Runnable() {
            public void run() {
                for (TaskListener<T> l : mListeners) {
                    l.onTaskStart();
                }
            }
        });
    }

    protected void postProgress(final int total, final int current) {
        MAIN.post(new Runnable() {
            public void run() {
                for (TaskListener<T> l : mListeners) {
                    l.onTaskProgressUpdated(total, current);
                }
            }
        });
    }

    protected void postDataChanged(final int dataIdentifier, final Object changedData) {
        MAIN.post(new Runnable() {
            public void run() {
                for (TaskListener2<T> l : mListeners2) {
                    l.onTaskDataChanged(dataIdentifier, changedData);
                }
            }
        });
    }

    /**
     * 结束任务; 已设置错误详情时按失败结束. 只有第一次调用有效
     */
    protected void postResult(final T result) {
        if (!end()) {
            return;
        }
        // The error is read only after this call wins end(). A setErrorDetails made before
        // postResult therefore turns this ending into onTaskFailed with the same result.
        final TaskException error = mErrorDetails;
        MAIN.post(new Runnable() {
            public void run() {
                for (TaskListener<T> l : mListeners) {
                    if (error == null) {
                        l.onTaskFinished(result);
                    } else {
                        l.onTaskFailed(result, error);
                    }
                }
            }
        });
    }

    protected void onTaskFailed(T result, TaskException e) {
        setErrorDetails(e);
        postResult(result);
    }

    public void cancel() {
        // Shares end() with postResult, so a cancel after a result is ignored and a result after a
        // cancel is dropped. Cancelling only marks the task ended; a run() already in progress
        // keeps going, and listeners get onTaskCancelled(null).
        if (!end()) {
            return;
        }
        MAIN.post(new Runnable() {
            public void run() {
                for (TaskListener<T> l : mListeners) {
                    l.onTaskCancelled(null);
                }
            }
        });
    }

    private synchronized boolean end() {
        if (mEnded) {
            return false;
        }
        mEnded = true;
        // onTaskEnded runs while this task's lock is held and before any listener is notified.
        onTaskEnded();
        return true;
    }

    /**
     * 任务结束(完成, 失败或取消)时调用
     */
    protected void onTaskEnded() {
    }
}
