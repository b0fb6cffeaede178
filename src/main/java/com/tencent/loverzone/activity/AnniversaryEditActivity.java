/*
 * Works in two modes, chosen by whether an Anniversary came in the intent: without one the save
 * button adds, with one it modifies, and the delete button appears for non-default types. Each
 * action is a CGI request whose response processor updates the local store first; only then does
 * the listener from finishWith set the result and close, and since it closes only in
 * onTaskFinished, a failed request leaves the screen open.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Anniversary;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.JsonUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.dialog.SimpleDialogController;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 添加或修改纪念日(extra_anniversary_instance), 用户添加的可以删除. 改好后 RESULT_OK, 删除时附
 * extra_result_delete
 */
@ContentView(R.layout.anniversary_edit)
public class AnniversaryEditActivity extends RoboActivity implements View.OnClickListener {

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.input_name)
    private EditText mNameInput;

    @InjectView(R.id.input_date)
    private EditText mDateInput;

    @InjectView(R.id.input_remind)
    private EditText mRemindInput;

    @InjectView(R.id.btn_delete)
    private Button mDeleteBtn;

    @Inject
    private SimpleDialogController mDialogController;

    /**
     * Null in add mode; its serverId names the entry for modify and delete requests.
     */
    private Anniversary mAnniversary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setupFromActivity(this);
        mNavBar.getRightBtn().setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mAnniversary = (Anniversary) getIntent().getSerializableExtra("extra_anniversary_instance");
        if (mAnniversary != null) {
            mNameInput.setText(mAnniversary.name);
            mDateInput.setText(mAnniversary.date);
            // A negative remind is shown as an empty field, matching the -1 sent when the field is
            // left empty.
            mRemindInput.setText(mAnniversary.remind < 0 ? "" : String.valueOf(mAnniversary.remind));
            // The type is worked out from serverId, which parseLong requires to be numeric; only
            // entries of a non-default type can be deleted.
            if (Anniversary.getTypeIDFromServerID(Long.parseLong(mAnniversary.serverId))
                    != ServerEnum.AnniversaryType.Default.index()) {
                mDeleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The delete button is visible only when an anniversary was passed in, so mAnniversary is
        // set on this path.
        if (v == mDeleteBtn) {
            CgiTask<Void> task = new CgiTask<Void>("sweet_memorialday_del");
            task.addParam("id", mAnniversary.serverId);
            task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<Void>() {
                @Override
                public Void processResponse(CgiTask task, JSONObject responseJson) {
                    // After the server deletes it, the local copy found by serverId is removed
                    // too; a missing local copy is skipped.
                    Anniversary local = Anniversary.getAnniversaryByServerId(mAnniversary.serverId);
                    if (local != null) {
                        local.delete();
                    }
                    return null;
                }
            });
            task.addTaskListener(finishWith(new Intent().putExtra("extra_result_delete", true)));
            WnsDelegate.execute(task);
            return;
        }
        String name = mNameInput.getText().toString().trim();
        // An empty name marks the field with an error and sends nothing.
        if (Checker.isEmpty(name)) {
            Utils.setError(mNameInput, getString(R.string.hint_anniversary_name));
            return;
        }
        CgiTask<Void> task = new CgiTask<Void>(mAnniversary == null ? "sweet_memorialday_add" : "sweet_memorialday_modify");
        if (mAnniversary != null) {
            task.addParam("id", mAnniversary.serverId);
        }
        task.addParam("name", name);
        task.addParam("date", mDateInput.getText().toString().trim());
        String remind = mRemindInput.getText().toString().trim();
        // Empty means no reminder and is sent as -1; any other text is parsed as an int, and
        // parseInt throws NumberFormatException on non-numeric text.
        task.addParam("remind", Checker.isEmpty(remind) ? -1 : Integer.parseInt(remind));
        task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<Void>() {
            @Override
            public Void processResponse(CgiTask task, JSONObject responseJson) {
                // The saved anniversary comes back under the response's memoralday key and is
                // stored locally before the screen closes.
                Anniversary.saveFromServer(JsonUtil.fromJson(responseJson.optString("memoralday"), Anniversary.class));
                return null;
            }
        });
        task.addTaskListener(finishWith(new Intent()));
        WnsDelegate.execute(task);
    }

    /**
     * 成功时带着结果关闭
     */
    private TaskListener<Void> finishWith(final Intent result) {
        return new ProgressTaskListener<Void>(this, mDialogController) {
            @Override
            public void onTaskFinished(Void nothing) {
                // The base listener's handling runs before the result is set and the screen
                // closes.
                super.onTaskFinished(nothing);
                setResult(RESULT_OK, result);
                finish();
            }
        };
    }
}
