/*
 * Lets the user send an invitation to a number that is typed in or picked from a friend list, open
 * the game screen, or log out. An invitation is a CgiTask run by WnsDelegate: its response
 * processor writes the reply into the cached main-page status, and the task listener shows
 * progress and, on success, hands navigation to ActivityRouter. Between onResume and onPause, a
 * push listener watches for invite pushes and refreshes the invitor count button in the nav bar.
 * Logout starts from the nav bar's left button and finishes in onLogoff, which opens the login
 * screen.
 */
package com.tencent.loverzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.push.WnsPushProvider;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.view.InvitorButton;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.loverzone.wns.RegisterToServerTask;
import com.tencent.snslib.connectivity.push.PushEvent;
import com.tencent.snslib.connectivity.push.PushListener;
import com.tencent.snslib.connectivity.push.PushManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.task.TaskManager;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.ViewUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.SoftKeyboardObserver;
import com.tencent.snslib.view.dialog.SimpleDialogController;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.invitation)
public class InvitationActivity extends RoboActivity implements View.OnClickListener,
        SoftKeyboardObserver.OnSoftKeyboardToggledListener, WnsDelegate.WnsLogoutListener {

    /**
     * Request code for the friend picker, matched in onActivityResult.
     */
    private static final int RESULT_CODE_FROM_QQ_FRIEND = 1;

    @Inject
    private SimpleDialogController mDialogController;

    @InjectView(R.id.btn_send)
    private Button mSendBtn;

    @InjectView(R.id.btn_play)
    private Button mPlayBtn;

    @InjectView(R.id.btn_from_qq_friend)
    private Button mSelectFriendBtn;

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.input_invitation_uin)
    private EditText mInvitationUinInput;

    @Inject
    private ActivityRouter mActivityRouter;

    private InvitorButton mInvitorButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSendBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mSelectFriendBtn.setOnClickListener(this);
        mNavBar.setupFromActivity(this);
        mNavBar.getLeftBtn().setText(R.string.label_logout);
        mNavBar.getLeftBtn().setOnClickListener(this);
        // Clicks on this custom nav bar view are matched as btn_invitors in onClick, so the
        // inflated view must carry that id to open the invitor list.
        mInvitorButton = (InvitorButton) getLayoutInflater().inflate(
                R.layout.btn_invitor_styled, null);
        mNavBar.setRightCustomView(mInvitorButton);
        mInvitorButton.setOnClickListener(this);
        mInvitationUinInput.setOnEditorActionListener(mKeyInputListener);

        // Reports keyboard show and hide events to onSoftKeyboardToggled, which clears the input's
        // error once the keyboard opens.
        new SoftKeyboardObserver(
                getWindow()
                        .getDecorView(), this);
        // The game screen opens on its own only the first time this screen is created; the flag is
        // committed before starting it so it does not open again.
        if (!Utils.getGlobalPreferences().getBoolean("KEY_DEFEND_SINGLE_SHOWN",
                false)) {
            Utils.getGlobalPreferences().edit().putBoolean("KEY_DEFEND_SINGLE_SHOWN", true)
                    .commit();
            Intent intent = new Intent(this, DefendLoverActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is refreshed on each resume so invitations that arrived while paused are
        // included, since the push listener is registered only while resumed.
        mInvitorButton.refreshInvitorCount();

        PushManager.getInstance().addPushListener(mPushListener, 30);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushManager.getInstance().removePushListener(mPushListener);
    }

    @Override
    public void onLogoff(boolean serverAck) {
        mDialogController.dismissProgressDialog();
        mActivityRouter.startActivityInNewTask(new Intent(this, LoginActivity.class));
    }

    private TextView.OnEditorActionListener mKeyInputListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A hardware Enter comes both down and up; it sends once, on the down.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                sendInvitation();
            }
            // Returning true consumes the IME action and both key events, so the editor does no
            // default handling.
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invitors:
                startActivity(new Intent(this, InvitorListActivity.class));
                break;
            case R.id.btn_send:
                sendInvitation();
                ViewUtil.hideKeyboard(this);
                break;
            case R.id.btn_from_qq_friend:
                startActivityForResult(new Intent(this, FriendSelectActivity.class),
                        RESULT_CODE_FROM_QQ_FRIEND);
                break;
            case R.id.btn_play:
                StatUtil.trackEvent("play.beat.frominvite");
                Intent intent = new Intent(this, DefendLoverActivity.class);
                startActivity(intent);
                break;
            // The steps run in this order: a RegisterToServerTask with false is executed, WNS
            // logout starts with this activity as listener, pending tasks are cancelled, and a
            // progress dialog waits for onLogoff.
            case R.id.btn_navbar_left:
                WnsDelegate.execute(new RegisterToServerTask(false));
                WnsDelegate.logout(this);
                TaskManager.cancelAll();
                mDialogController.showProgressDialog(getString(R.string.msg_loading));
                break;
        }
    }

    private void sendInvitation() {
        // Empty input shows an inline error and sends nothing; otherwise the text is sent
        // unchanged as the fuin parameter.
        if (Checker.isEmpty(mInvitationUinInput.getText().toString())) {
            Utils.setError(mInvitationUinInput, getString(R.string.msg_invalied_invitation_uin));
        } else {
            CgiTask<Void> inviteTask = new CgiTask<Void>("sweet_pair_invite");
            inviteTask.addParam("fuin", mInvitationUinInput.getText().toString());
            inviteTask.setCgiResponseProcessor(new InviteCgiResponseProcessor());
            inviteTask.addTaskListener(mInviteTaskListener);
            WnsDelegate.execute(inviteTask);
        }
    }

    /**
     * Static, so it holds no reference to the activity. It writes the reply's status, pair number
     * and pair nick into the cached main-page status, using opt lookups that return defaults for
     * missing keys instead of throwing.
     */
    private static class InviteCgiResponseProcessor implements CgiTask.CgiResponseProcessor<Void> {
        @Override
        public Void processResponse(CgiTask task, JSONObject json) {
            // 缓存主页面数据
            MainPageStatus mainPageStatus = MainPageStatus.loadCachedMainPageStatus();
            mainPageStatus.user.status = json.optInt("status");
            mainPageStatus.profile.pairUin = json.optString("pairuin");
            mainPageStatus.profile.pairNick = json.optString("pairnick");
            MainPageStatus.saveCachedMainPageStatus(mainPageStatus);
            return null;
        }
    }

    private TaskListener<Void> mInviteTaskListener = new TaskListener<Void>() {
        @Override
        public void onTaskStart() {
            mDialogController.showProgressDialog(getString(R.string.msg_loading));
        }

        @Override
        public void onTaskProgressUpdated(int totalSize, int currentSize) {
        }

        @Override
        public void onTaskFinished(Void result) {
            mDialogController.dismissProgressDialog();
            // After a successful invite, navigation is left to ActivityRouter.route with true.
            mActivityRouter.route(true);
        }

        @Override
        public void onTaskFailed(Void result, TaskException ex) {
            // On failure the dialog closes and a toast appears, and the typed number stays in
            // place for a retry.
            mDialogController.dismissProgressDialog();
            Toast.makeText(InvitationActivity.this, getString(R.string.msg_error_invitation_failed),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTaskCancelled(Void result) {
        }
    };

    @Override
    public void onSoftKeyboardToggled(boolean shown, int width, int height) {
        if (shown) {
            mInvitationUinInput.setError(null);
        }
    }

    /**
     * Matches only WNS push data whose type equals the Invite index; all other push events are
     * ignored here.
     */
    private PushListener mPushListener = new PushListener() {
        @Override
        public boolean test(PushEvent pushEvent) {
            boolean match = false;
            if (pushEvent.getData() instanceof WnsPushProvider.PushData) {
                WnsPushProvider.PushData data = (WnsPushProvider.PushData) pushEvent.getData();
                if (data.type == ServerEnum.ServerPushType.Invite.index()) {
                    match = true;
                }
            }
            return match;
        }

        @Override
        public boolean shouldPostToMainThread() {
            // Runs on the main thread because onPushReceived updates a view.
            return true;
        }

        @Override
        public boolean onPushReceived(PushEvent pushEvent) {
            TSLog.d("Receive new invitation in MainActivity");
            mInvitorButton.refreshInvitorCount();
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CODE_FROM_QQ_FRIEND:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first selected number is used; a cancelled picker or an empty array
                    // leaves the input unchanged.
                    String[] uins = data.getStringArrayExtra("extra_selected_uins");
                    if (!Checker.isEmpty(uins)) {
                        mInvitationUinInput.setError(null);
                        mInvitationUinInput.setText(uins[0]);
                    }
                }
                break;
        }
    }
}
