/*
 * Shows where a sent pairing invitation stands, using only the cached MainPageStatus, and offers
 * the actions that fit that state. setupContent reads the cached status and sets the banner, the
 * message and which buttons are visible. Server pushes and the cancel request first write a new
 * status into that cache; the screen is then either redrawn or handed to ActivityRouter. The push
 * listener is added in onResume and removed in onPause, so pushes only change the screen while it
 * is in the foreground. Logging out is split in two: the navbar button starts it, and onLogoff
 * finishes it.
 */
package com.tencent.loverzone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.tencent.loverzone.LoveZoneApp;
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
import com.tencent.snslib.util.IntentUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.dialog.SimpleDialogController;

import java.util.Collection;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.invitation_response)
public class InvitationResponseActivity extends RoboActivity implements View.OnClickListener,
        WnsDelegate.WnsLogoutListener, ActivityRouter.IManagedActivity {
    /**
     * Tag handled by DialogControllerImpl.prepareDialog, which expects a collection of
     * phone-number strings as its first parameter.
     */
    private static final String DIALOG_SELECT_PHONE_NUMBER = "dialog_select_phone_number";
    private static final int RESULT_CODE_SELECT_CONTACTS = 1;
    @InjectView(R.id.navbar)
    private NavBar mNavBar;
    @InjectView(R.id.btn_sms)
    private Button mSendSmsBtn;
    @InjectView(R.id.btn_play)
    private Button mPlayBtn;
    @InjectView(R.id.text_paly)
    private TextView mPlayText;
    @InjectView(R.id.text_response)
    private TextView mResponseText;
    @InjectView(R.id.btn_cancel_invitation)
    private Button mCancelInvitationBtn;
    @InjectView(R.id.btn_enter)
    private Button mEnterBtn;
    @InjectView(R.id.btn_invite_another)
    private Button mInviteAnotherBtn;
    @InjectView(R.id.img_banner)
    private ImageView mBannerImg;
    @Inject
    private NotificationManager mNotificationMgr;
    @Inject
    private ActivityRouter mActivityRouter;
    /**
     * Created in onCreate only after the environment check passes; onLogoff and the cancel
     * listener use it to show and dismiss the progress dialog.
     */
    private DialogControllerImpl mDialogController;
    /**
     * Inflated in onCreate and placed in the navbar's right slot; its count is refreshed on every
     * resume and on each Invite push.
     */
    private InvitorButton mInvitorButton;

    /**
     * Runs on the cancel request's response and copies the server's status, pair uin and pair nick
     * into the cached MainPageStatus, so routing that follows sees the new state; missing keys
     * fall back to the optInt and optString defaults instead of throwing.
     */
    private static class InviteCgiResponseProcessor implements CgiTask.CgiResponseProcessor<Void> {

        @Override
        public Void processResponse(CgiTask task, JSONObject responseJson) {
            MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
            status.user.status = responseJson.optInt("status");
            status.profile.pairUin = responseJson.optString("pairuin");
            status.profile.pairNick = responseJson.optString("pairnick");
            MainPageStatus.saveCachedMainPageStatus(status);
            return null;
        }

    }

    /**
     * Builds the phone-number picker for DIALOG_SELECT_PHONE_NUMBER and passes every other tag on
     * to SimpleDialogController.
     */
    private class DialogControllerImpl extends SimpleDialogController {

        public DialogControllerImpl(Activity activity) {
            super(activity);
        }

        @Override
        public Dialog prepareDialog(String dialogTag, Object... params) {
            Dialog dialog = null;
            if (DIALOG_SELECT_PHONE_NUMBER.equals(dialogTag)) {
                // The unchecked cast needs params[0] to be a Collection<String>; its items are
                // copied into an array in iteration order because setItems takes an array and the
                // click index is read back from it.
                Collection<String> phones = (Collection<String>) params[0];
                final String[] phoneArray = new String[phones.size()];
                int index = 0;
                for (String phone : phones) {
                    phoneArray[index] = phone;
                    index++;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(InvitationResponseActivity.this);
                builder.setTitle(R.string.label_select_number).setIcon(android.R.drawable.ic_dialog_info)
                        .setItems(phoneArray, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped row, so with two numbers
                                // offered, which = 1 sends the fixed invitation SMS text to the
                                // second one.
                                String phoneNumber = phoneArray[which];
                                InvitationResponseActivity.this.startActivity(IntentUtil.getSendSMSIntent(phoneNumber,
                                        getString(R.string.msg_invitation_sms)));
                            }
                        });
                dialog = builder.create();
            } else {
                dialog = super.prepareDialog(dialogTag, params);
            }
            return dialog;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app environment is not ready, the screen hands off to LoadingActivity with
        // start-up code 4 and returns before any listeners or content are set up.
        if (!((LoveZoneApp) getApplication()).isEnvInitialized()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("extra_start_up_activity", 4);
            mActivityRouter.startActivityInNewTask(intent);
            return;
        }

        // Must exist before any click or task callback that shows or dismisses the progress
        // dialog.
        mDialogController = new DialogControllerImpl(this);
        mNavBar.setupFromActivity(this);
        mSendSmsBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mCancelInvitationBtn.setOnClickListener(this);
        mEnterBtn.setOnClickListener(this);
        mInviteAnotherBtn.setOnClickListener(this);

        // Draws the cached state once here; the push listener calls it again whenever the partner
        // replies.
        setupContent();

        // Logout button on the left, invitor list button on the right
        mNavBar.setupFromActivity(this);
        mNavBar.getLeftBtn().setText(R.string.label_logout);
        mNavBar.getLeftBtn().setOnClickListener(this);
        mInvitorButton = (InvitorButton) getLayoutInflater().inflate(R.layout.btn_invitor_styled, null);
        mNavBar.setRightCustomView(mInvitorButton);
        mInvitorButton.setOnClickListener(this);
    }

    @Override
    public void setupContent() {
        // Reads only the cache, so any caller that changes the status must save it first, as the
        // push listener does.
        MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
        // Each state shows one set of actions: FirstChase shows SMS, cancel and play;
        // InRelationship shows only enter; YouAreGoodPerson and Dumped show only invite-another.
        // Any other status, Single included, reaches the default branch and throws.
        switch (ServerEnum.UserStatus.getEnum(status.user.status)) {
        case FirstChase:
            mResponseText.setText(getString(R.string.msg_invitation_sent, Utils.getLoverNickEllipsized(),
                    status.profile.pairUin));
            mBannerImg.setImageResource(status.isMeAGirl() ? R.drawable.img_invitation_sent_girl
                    : R.drawable.img_invitation_sent_boy);
            mSendSmsBtn.setVisibility(View.VISIBLE);
            mCancelInvitationBtn.setVisibility(View.VISIBLE);
            mEnterBtn.setVisibility(View.GONE);
            mInviteAnotherBtn.setVisibility(View.GONE);

            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayText.setVisibility(View.VISIBLE);
            break;
        case InRelationship:
            mResponseText.setText(getString(R.string.msg_invitation_accepted, Utils.getLoverNickEllipsized(),
                    status.profile.pairUin));
            mBannerImg.setImageResource(R.drawable.img_invitation_accepted);
            mSendSmsBtn.setVisibility(View.GONE);
            mCancelInvitationBtn.setVisibility(View.GONE);
            mEnterBtn.setVisibility(View.VISIBLE);
            mInviteAnotherBtn.setVisibility(View.GONE);

            mPlayBtn.setVisibility(View.GONE);
            mPlayText.setVisibility(View.GONE);
            break;
        case YouAreGoodPerson:
            mResponseText.setText(getString(R.string.msg_invitation_reject, Utils.getLoverNickEllipsized(),
                    status.profile.pairUin));
            mBannerImg.setImageResource(R.drawable.img_invitation_rejected);
            mSendSmsBtn.setVisibility(View.GONE);
            mCancelInvitationBtn.setVisibility(View.GONE);
            mEnterBtn.setVisibility(View.GONE);
            mInviteAnotherBtn.setVisibility(View.VISIBLE);

            mPlayBtn.setVisibility(View.GONE);
            mPlayText.setVisibility(View.GONE);
            break;
        case Dumped:
            // Unlike the other cases, Dumped uses the stored pairNick instead of the ellipsized
            // lover nick from Utils.
            mResponseText.setText(getString(R.string.msg_invitation_dump, status.profile.pairNick, status.profile.pairUin));
            mBannerImg.setImageResource(R.drawable.img_invitation_rejected);
            mSendSmsBtn.setVisibility(View.GONE);
            mCancelInvitationBtn.setVisibility(View.GONE);
            mEnterBtn.setVisibility(View.GONE);
            mInviteAnotherBtn.setVisibility(View.VISIBLE);

            mPlayBtn.setVisibility(View.GONE);
            mPlayText.setVisibility(View.GONE);
            break;
        default:
            throw new IllegalStateException("Unsupport user status");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInvitorButton.refreshInvitorCount();
        // Clears the notification posted under the notification_record id, since this screen now
        // shows the same news.
        mNotificationMgr.cancel(R.id.notification_record);

        // Added on every resume and removed in onPause, so the listener is registered at most once
        // and only while the activity is visible.
        PushManager.getInstance().addPushListener(mPushListener, 30);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushManager.getInstance().removePushListener(mPushListener);
    }

    @Override
    public void onLogoff(boolean serverACK) {
        mDialogController.dismissProgressDialog();
        mActivityRouter.startActivityInNewTask(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_invitors:
            startActivity(new Intent(this, InvitorListActivity.class));
            break;
        case R.id.btn_play:
            StatUtil.trackEvent("play.beat.fromwait");
            Intent intent = new Intent(this, DefendLoverActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_sms:
            IntentUtil.startActivityWrapper(this, IntentUtil.getShareIntent(getString(R.string.label_choose_invatation),
                    getString(R.string.msg_invitation_sms), getString(R.string.label_choose_invatation)));
            break;
        case R.id.btn_cancel_invitation:
            // Sends the cached pair uin with subcmd 2; the response processor saves the returned
            // status before mCancelInviteTaskListener.onTaskFinished asks the router to move on.
            CgiTask<Void> task = new CgiTask<Void>("sweet_pair_byebye");
            MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
            task.addParam("fuin", status.profile.pairUin);
            task.addParam("subcmd", 2);
            task.setCgiResponseProcessor(new InviteCgiResponseProcessor());
            task.addTaskListener(mCancelInviteTaskListener);
            WnsDelegate.execute(task);
            break;
        case R.id.btn_enter:
            // Broadcasts a status-update request before leaving, so listeners elsewhere in the app
            // can refresh after the pairing is accepted.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("intent_request_user_status_updated"));
            startActivity(new Intent(this, StateVisibilityActivity.class));
            finish();
            break;
        case R.id.btn_invite_another:
            MainPageStatus mainPageStatus = MainPageStatus.loadCachedMainPageStatus();
            // Resets the status to Single only in the local cache, with no server call, so
            // InvitationActivity starts from an unpaired state instead of the rejected or dumped
            // one.
            mainPageStatus.user.status = ServerEnum.UserStatus.Single.index();
            MainPageStatus.saveCachedMainPageStatus(mainPageStatus);
            startActivity(new Intent(this, InvitationActivity.class));
            finish();
            break;
        case R.id.btn_navbar_left: {
            // Unregister from the server, then log out.
            WnsDelegate.execute(new RegisterToServerTask(false));
            WnsDelegate.logout(InvitationResponseActivity.this);
            TaskManager.cancelAll();
            mDialogController.showProgressDialog(getString(R.string.msg_loading));
            break;
        }
        }
    }

    /**
     * Drives the progress dialog for the cancel request: it is shown on start and dismissed on
     * finish or failure.
     */
    private TaskListener<Void> mCancelInviteTaskListener = new TaskListener<java.lang.Void>() {

        @Override
        public void onTaskStart() {
            mDialogController.showProgressDialog(getString(R.string.msg_loading));
        }

        @Override
        public void onTaskProgressUpdated(int max, int progress) {
        }

        @Override
        public void onTaskFinished(Void result) {
            mDialogController.dismissProgressDialog();
            // Routing happens after the processor has cached the new status, so ActivityRouter
            // decides the next screen from fresh data.
            mActivityRouter.route(true);
        }

        @Override
        public void onTaskFailed(Void result, TaskException ex) {
            mDialogController.dismissProgressDialog();
            // On failure the user stays on this screen and sees the exception message; the cached
            // status is left unchanged.
            Toast.makeText(InvitationResponseActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTaskCancelled(Void result) {
        }
    };

    /**
     * test accepts only WnsPushProvider.PushData events of type Invite, Refuse or Accept;
     * shouldPostToMainThread returns true so that onPushReceived can touch views.
     */
    private PushListener mPushListener = new PushListener() {

        @Override
        public boolean test(PushEvent pushEvent) {
            boolean result = false;
            if (pushEvent.getData() instanceof WnsPushProvider.PushData) {
                WnsPushProvider.PushData data = (WnsPushProvider.PushData) pushEvent.getData();
                result = data.type == ServerEnum.ServerPushType.Invite.index()
                        || data.type == ServerEnum.ServerPushType.Refuse.index()
                        || data.type == ServerEnum.ServerPushType.Accept.index();
            }
            return result;
        }

        @Override
        public boolean shouldPostToMainThread() {
            return true;
        }

        @Override
        public boolean onPushReceived(com.tencent.snslib.connectivity.push.PushEvent pushEvent) {
            TSLog.d("Receive new invitation in InvitationResponseActivity");
            // The cast depends on test having accepted this event, and test only accepts PushData.
            WnsPushProvider.PushData data = (WnsPushProvider.PushData) pushEvent.getData();
            if (data.type == ServerEnum.ServerPushType.Invite.index()) {
                mInvitorButton.refreshInvitorCount();
            } else if (data.type == ServerEnum.ServerPushType.Refuse.index()) {
                // rejected by partner
                MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
                // Refuse stores YouAreGoodPerson and Accept stores InRelationship, and each is
                // saved before setupContent runs because setupContent reads only the cache.
                status.user.status = ServerEnum.UserStatus.YouAreGoodPerson.index();
                MainPageStatus.saveCachedMainPageStatus(status);
                setupContent();
            } else if (data.type == ServerEnum.ServerPushType.Accept.index()) {
                // accepted by partner
                MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
                status.user.status = ServerEnum.UserStatus.InRelationship.index();
                MainPageStatus.saveCachedMainPageStatus(status);
                setupContent();
            }
            return false;
        }

    };

}
