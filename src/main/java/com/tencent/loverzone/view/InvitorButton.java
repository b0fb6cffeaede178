/*
 * A button whose label shows how many people have sent invitations. refreshInvitorCount sends a
 * request and counts the entries in the response's item array. On success it writes that count
 * into the label. Start, progress, cancel and failure are all ignored, so a failed refresh leaves
 * the old label in place.
 */
package com.tencent.loverzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.tencent.loverzone.R;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;

import org.json.JSONObject;

/**
 * 导航栏上"谁邀请了我"的按钮, 显示邀请的人数
 */
public class InvitorButton extends Button {

    public InvitorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 向后台取邀请人数并显示
     */
    public void refreshInvitorCount() {
        // Each call builds and runs a new task.
        CgiTask<Integer> task = new CgiTask<Integer>("sweet_pair_invitors");
        task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<Integer>() {
            @Override
            public Integer processResponse(CgiTask task, JSONObject responseJson) {
                // The count is the array's length; for example, three entries give 3.
                return responseJson.optJSONArray("item").length();
            }
        });
        task.addTaskListener(new TaskListener<Integer>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskProgressUpdated(int totalSize, int currentSize) {
            }

            @Override
            public void onTaskFinished(Integer count) {
                // The count is formatted into the label_invitors string.
                setText(getContext().getString(R.string.label_invitors, count));
            }

            @Override
            public void onTaskCancelled(Integer result) {
            }

            @Override
            public void onTaskFailed(Integer result, TaskException ex) {
            }
        });
        WnsDelegate.execute(task);
    }
}
