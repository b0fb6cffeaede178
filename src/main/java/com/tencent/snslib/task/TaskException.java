/*
 * Checked failure handed to TaskListener.onTaskFailed, pairing a numeric error code with the
 * message and an optional cause.
 */
package com.tencent.snslib.task;

/**
 * 任务失败的原因
 */
public class TaskException extends Exception {

    /**
     * AbstractTask uses -1 when it wraps a RuntimeException thrown from run().
     */
    private final int mErrorCode;

    public TaskException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public TaskException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
