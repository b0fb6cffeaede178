/*
 * Runs a request that may first upload a local file. The run method chooses a path: with no file
 * it sends the plain request, with a non-empty storage url it builds params and sends it, and
 * otherwise it checks login and signatures and queues an upload adapter that the subclass builds.
 * The upload finishes asynchronously, and mOnUploadCallback then lets the subclass read the upload
 * response, build params and send the request. Any failure ends the task with a null result.
 */
package com.tencent.loverzone.wns;

import com.tencent.component.upload.UploadAbstractTaskAdapter;
import com.tencent.component.upload.UploadBaseTaskAdapter;
import com.tencent.component.upload.UploadException;
import com.tencent.component.upload.UploadService;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.connectivity.wns.WnsLoginType;
import com.tencent.snslib.connectivity.wns.WnsTaskException;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;
import com.tencent.wns.WnsError;

import java.io.File;

/**
 * UploadTask is specially for uploading a file via wns connection.
 */
public abstract class UploadTask<T> extends CgiTask<T> {

    private static final String CLIENT_REFERER = "loverzone";

    /**
     * A null value or an empty localPath means no upload, and a non-empty url makes run skip the
     * upload.
     */
    public ContentStorage mStorage;

    /**
     * Turns uploader events into this task's progress and result, and carries on from where run
     * left off after queueing.
     */
    private UploadAbstractTaskAdapter.OnUploadCallback mOnUploadCallback = new UploadAbstractTaskAdapter.OnUploadCallback() {

        @Override
        public void onUploadProgress(UploadAbstractTaskAdapter uploadTaskAdapter, long totalLen, long sendLen) {
            postProgress((int) totalLen, (int) sendLen);
        }

        @Override
        public <E> void onUploadSucceed(UploadAbstractTaskAdapter uploadTaskAdapter, E resp) {
            TSLog.d("Upload file succeed. Processing response :: %s", resp.toString());
            processUppResponse(resp);

            // processUppResponse may set error details, and then the request is not sent and the
            // task ends with null.
            if (getErrorDetails() != null) {
                postResult(null);
                return;
            }

            setupRichvalParams();
            // UploadTask.super calls CgiTask.run directly, so the upload branching in this class
            // is not entered a second time.
            UploadTask.super.run();
        }

        @Override
        public void onUploadError(UploadAbstractTaskAdapter uploadTaskAdapter, UploadException error) {
            TSLog.d("Upload file failed. %s : %s", error.getRetCode(), error.getMessage());
            // The upload's return code and message are kept as the task's error details before the
            // null result is posted.
            setErrorDetails(new CgiTaskException(error.getRetCode(), error.getMessage(), error));
            postResult(null);
        }
    };

    public UploadTask(String cmd, ContentStorage storage) {
        super(cmd, true);
        mStorage = storage;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T run() {
        Object entity = null;

        // The start is posted once, before any branch.
        postStart();
        if (mStorage == null || Checker.isEmpty(mStorage.localPath)) {
            entity = super.run();

        } else {
            File uploadingFile = new File(mStorage.localPath);

            // The file is sent as a plain request when Checker.isEmpty reports it empty.
            if (Checker.isEmpty(uploadingFile)) {
                entity = super.run();

            } else if (!Checker.isEmpty(mStorage.url)) {
                setupRichvalParams();
                entity = super.run();

            } else {
                if (!WnsDelegate.hasLoggedIn()) {
                    TSLog.e("not login yet, exit upload");
                    // The same code, 533, is used both here and when the signatures are missing.
                    int errorCode = 533;
                    onTaskFailed(null, new WnsTaskException(errorCode, WnsError.getErrorMessage(errorCode)));

                } else {
                    WnsLoginType.UserSigInfo info = WnsDelegate.getUserSigInfo();
                    // Both B2 and A2 are needed, because the adapter takes them as the login key
                    // and the login data.
                    if (info == null || info.mB2 == null || info.mA2 == null) {
                        TSLog.e("can't get user sigInfo, exit upload");
                        int errorCode = 533;
                        onTaskFailed(null, new WnsTaskException(errorCode, WnsError.getErrorMessage(errorCode)));

                    } else {
                        // Token is available
                        UploadBaseTaskAdapter adapter = buildUppTaskAdapter();
                        adapter.setUin(WnsDelegate.getUinAsLong());
                        adapter.setRefer(CLIENT_REFERER);
                        adapter.setSyncUpload(0);
                        adapter.setLoginKeyWithB2(info.mB2);
                        adapter.setLoginDataWithA2(info.mA2);
                        adapter.setUploadFile(uploadingFile);
                        adapter.setOnUploadCallback(mOnUploadCallback);

                        // In this branch entity stays null, and the result comes later through
                        // mOnUploadCallback.
                        UploadService.getInstance().addQueue(adapter);
                    }
                }
            }
        }

        // Unchecked cast of the parent's result, which is null when the upload was queued or login
        // failed.
        return (T) entity;
    }

    /**
     * Subclass implements this method for building the upload request.
     */
    protected abstract UploadBaseTaskAdapter buildUppTaskAdapter();

    /**
     * Subclass implements this method for processing the
     * upload response.
     */
    protected abstract <E> void processUppResponse(E resp);

    /**
     * Subclass uses this method for building the request entity param.
     */
    protected abstract void setupRichvalParams();
}
