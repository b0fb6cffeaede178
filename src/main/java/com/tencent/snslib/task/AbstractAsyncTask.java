package com.tencent.snslib.task;

/**
 * 由 {@link TaskManager} 在后台线程执行的任务
 */
public abstract class AbstractAsyncTask<T> extends AbstractTask<T> {

    private String mId;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    protected void onTaskEnded() {
        TaskManager.remove(this);
    }
}
