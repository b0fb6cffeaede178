/*
 * Callbacks that AbstractTask posts to the main thread as a task starts, makes progress and ends.
 * At most one of finished, cancelled or failed arrives per task.
 */
package com.tencent.snslib.task;

/**
 * 任务状态回调, 在主线程上调用
 */
public interface TaskListener<T> {
    void onTaskStart();

    void onTaskProgressUpdated(int total, int current);

    void onTaskFinished(T result);

    void onTaskCancelled(T result);

    void onTaskFailed(T result, TaskException e);
}
