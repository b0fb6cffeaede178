/*
 * Side channel for intermediate data that a running task reports through
 * AbstractTask.postDataChanged, delivered on the main thread.
 */
package com.tencent.snslib.task;

/**
 * 任务运行中数据变化的回调, 在主线程上调用
 */
public interface TaskListener2<T> {
    void onTaskDataChanged(int dataIdentifier, Object changedData);
}
