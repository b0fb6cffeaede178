/*
 * Holds the two things every upload needs, the file to send and the callback to report to, and
 * leaves starting and stopping to subclasses; UploadBaseTaskAdapter builds the server exchange on
 * top of it and reports through onUploadCallback.
 */
package com.tencent.component.upload;

import java.io.File;

/**
 * One upload: the file it sends and the callback it reports to. UploadBaseTaskAdapter adds the
 * exchange with the upload server.
 */
public abstract class UploadAbstractTaskAdapter {

    /** What an upload tells its owner, on UploadService's worker thread. */
    public interface OnUploadCallback {
        void onUploadProgress(UploadAbstractTaskAdapter uploadTaskAdapter, long totalLen, long sendLen);

        /** @param result what the adapter made of the server's reply (its getSucceedResult) */
        <E> void onUploadSucceed(UploadAbstractTaskAdapter uploadTaskAdapter, E result);

        void onUploadError(UploadAbstractTaskAdapter uploadTaskAdapter, UploadException error);
    }

    private File uploadFile;
    /**
     * Protected so subclasses can report directly; UploadBaseTaskAdapter calls it without a null
     * check, so it has to be set before any reply is handled.
     */
    protected OnUploadCallback onUploadCallback;

    public void setUploadFile(File file) {
        uploadFile = file;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public void setOnUploadCallback(OnUploadCallback callback) {
        onUploadCallback = callback;
    }

    /** Called before the upload's request is sent (every attempt). */
    public abstract void start();

    public abstract void stop();
}
