/*
 * Builds and shows dialogs for one Activity. showDialog asks prepareDialog for the dialog that
 * goes with a tag and shows it. The base prepareDialog knows no tags, so subclasses override it.
 * The yes/no and yes/no/cancel builders connect each AlertDialog button and the cancel event to a
 * UtilDialogCallback, whose methods do nothing by default.
 */
package com.tencent.snslib.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 界面的对话框: 子类以 prepareDialog 按标签做出对话框, showDialog 显示; 提供是/否和是/否/取消两种对话框
 */
public class DialogController {

    /**
     * 是/否/取消对话框的回调; 对话框在回调前已关闭
     */
    public static class UtilDialogCallback {
        /**
         * Does nothing by default, so subclasses override only the outcomes they handle.
         */
        public void onYes(DialogInterface dialog) {
        }

        public void onNo(DialogInterface dialog) {
        }

        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * The activity every dialog is built on; subclasses use it in prepareDialog.
     */
    protected final Activity mActivity;

    public DialogController(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param params 对话框的参数
     * @return 标签对应的对话框, 未知标签为 null
     */
    public Dialog prepareDialog(String tag, Object... params) {
        return null;
    }

    /**
     * 显示标签对应的对话框
     */
    public void showDialog(String tag) {
        // No params are passed, so this path only suits tags whose dialogs need no parameters.
        Dialog dialog = prepareDialog(tag);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Like the yes/no/cancel dialog without a neutral button; if cancelable is true, cancelling
     * still reaches onCancel.
     */
    public Dialog getYesNoDialog(String tag, String title, String message, String yes, String no, boolean cancelable,
            UtilDialogCallback callback) {
        return getYesNoCancelDialog(tag, title, message, yes, no, null, cancelable, callback);
    }

    /**
     * @param cancel 取消按钮的文字, null 时没有取消按钮
     * @param cancelable 能否以返回键关闭(算作取消)
     */
    public Dialog getYesNoCancelDialog(String tag, String title, String message, String yes, String no, String cancel,
            boolean cancelable, final UtilDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
                .setCancelable(cancelable);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.onYes(dialog);
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.onNo(dialog);
            }
        });
        // With cancel text, the neutral button and a cancel both end in onCancel.
        if (cancel != null) {
            builder.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel(dialog);
                }
            });
        }
        // Runs when the dialog is cancelled, e.g. by the back key when cancelable is true; every
        // listener here calls callback, so it must be non-null.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                callback.onCancel(dialog);
            }
        });
        // Returned without being shown; the caller decides when to show it.
        return builder.create();
    }
}
