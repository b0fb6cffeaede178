/*
 * Base TaskListener that shows a progress dialog while a task runs and dismisses it in every end
 * state; a failure also toasts the exception message. Activities subclass it inline and must call
 * the super method of any callback they override to keep the dialog in step.
 */
package com.tencent.loverzone.activity;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.loverzone.R;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.view.dialog.SimpleDialogController;

/**
 * 请求期间显示进度框; 失败时提示后台的消息
 */
class ProgressTaskListener<T> implements TaskListener<T> {

    private final Activity mActivity;
    private final SimpleDialogController mDialogController;

    ProgressTaskListener(Activity activity, SimpleDialogController dialogController) {
        mActivity = activity;
        mDialogController = dialogController;
    }

    @Override
    public void onTaskStart() {
        mDialogController.showProgressDialog(mActivity.getString(R.string.msg_loading));
    }

    @Override
    public void onTaskProgressUpdated(int totalSize, int currentSize) {
    }

    @Override
    public void onTaskFinished(T result) {
        mDialogController.dismissProgressDialog();
    }

    @Override
    public void onTaskCancelled(T result) {
        // Cancellation closes the dialog without any message.
        mDialogController.dismissProgressDialog();
    }

    @Override
    public void onTaskFailed(T result, TaskException ex) {
        mDialogController.dismissProgressDialog();
        Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
