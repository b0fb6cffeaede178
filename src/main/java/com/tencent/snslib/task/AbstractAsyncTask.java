/*
 * Task run on TaskManager's thread pool, carrying an id and a group tag. However it ends (result,
 * failure or cancel), it removes itself from TaskManager's list of live tasks.
 */
package com.tencent.snslib.task;

/**
 * 由 {@link TaskManager} 在后台线程执行的任务
 */
public abstract class AbstractAsyncTask<T> extends AbstractTask<T> {

    private String mId;
    /** 任务所属的一组, 可按它一起取消 */
    private String mTag;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    protected void onTaskEnded() {
        // Called from AbstractTask.end() while holding the task's lock, so the removal happens
        // exactly once per task.
        TaskManager.remove(this);
    }
}
