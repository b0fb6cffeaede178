/*
 * Adds a progress dialog and a one-button alert to DialogController. prepareDialog builds both
 * from two private tags and takes the message text from the first param. Only one progress dialog
 * is tracked at a time: showing a new one dismisses the previous one, and dismissProgressDialog
 * closes and forgets it. A subclass that overrides prepareDialog keeps these two dialogs only if
 * it passes those two tags on to this implementation.
 */
package com.tencent.snslib.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.google.inject.Inject;

/**
 * 界面的对话框: 进度框, 提示框; 子类以 prepareDialog 按标签做出自己的对话框
 */
public class SimpleDialogController extends DialogController {

    private static final String DIALOG_PROGRESS = "dialog_progress";
    private static final String DIALOG_ALERT = "dialog_alert";

    /**
     * The progress dialog now showing, or null; only showProgressDialog and dismissProgressDialog
     * change it.
     */
    private Dialog mProgressDialog;

    /**
     * The injector supplies the Activity.
     */
    @Inject
    public SimpleDialogController(Activity activity) {
        super(activity);
    }

    public void showProgressDialog(String message) {
        // Dismissing first keeps at most one tracked progress dialog on screen.
        dismissProgressDialog();
        mProgressDialog = prepareDialog(DIALOG_PROGRESS, message);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            mProgressDialog = null;
        }
    }

    public void showAlertDialog(String message) {
        // Alerts are not tracked; each call shows a new one whose OK button just closes it.
        prepareDialog(DIALOG_ALERT, message).show();
    }

    /**
     * @param cancelable 能否以返回键关闭
     * @param onCancel 关闭时的回调, 可为 null
     * @return 一个新的进度框(不显示)
     */
    public ProgressDialog getProgressDialog(String tag, String message, boolean cancelable,
            DialogInterface.OnCancelListener onCancel) {
        // The cast holds because the progress tag always yields a ProgressDialog.
        ProgressDialog dialog = (ProgressDialog) prepareDialog(DIALOG_PROGRESS, message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancel);
        return dialog;
    }

    /**
     * @param params 对话框的参数; 进度框和提示框为其文字
     * @return 标签对应的对话框, 未知标签为 null
     */
    @Override
    public Dialog prepareDialog(String dialogTag, Object... params) {
        if (DIALOG_PROGRESS.equals(dialogTag)) {
            ProgressDialog dialog = new ProgressDialog(mActivity);
            // params[0] must be a String; calling with no params throws.
            dialog.setMessage((String) params[0]);
            dialog.setIndeterminate(true);
            // Not cancelable by default; getProgressDialog can change this afterwards.
            dialog.setCancelable(false);
            return dialog;
        } else if (DIALOG_ALERT.equals(dialogTag)) {
            return new AlertDialog.Builder(mActivity).setMessage((String) params[0])
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return null;
    }
}
