/*
 * Entry screen. onCreate first initializes the application environment, then either restores the
 * saved login, whose outcome arrives in onLoginSucceed or onLoginFailed, or hands straight over to
 * ActivityRouter when nobody has signed in. After a restored login it registers with the server,
 * refreshes the app config and opens the screen named by extra_start_up_activity.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.inject.Inject;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.AppConfigHelper;
import com.tencent.loverzone.wns.RegisterToServerTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The launcher: sets the environment up, restores the signed-in account in the network service and
 * routes on. A screen that found the environment missing sends its area in extra_start_up_activity,
 * and is led back there.
 */
@ContentView(R.layout.loading)
public class LoadingActivity extends RoboActivity implements WnsDelegate.WnsLoginListener {

    @InjectView(R.id.text_loading)
    private TextView mStatusText;

    @Inject
    private ActivityRouter mActivityRouter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LoveZoneApp) getApplication()).initEnv();
        if (WnsDelegate.hasLoggedIn()) {
            WnsDelegate.restoreLogin(this);
        } else {
            mActivityRouter.route(true);
        }
    }

    @Override
    public void onLoginSucceed() {
        WnsDelegate.execute(new RegisterToServerTask(true));
        AppConfigHelper.update();
        // Each code selects the screen to open; 0 and 3 both open the anniversary list, and any
        // other value, including the -1 default for a missing extra, falls back to the router.
        switch (getIntent().getIntExtra("extra_start_up_activity", -1)) {
            case 1:
                mActivityRouter.startActivityInNewTask(new Intent(this, ChatActivity.class));
                break;
            case 2:
                mActivityRouter.startActivityInNewTask(new Intent(this, RecordListActivity.class));
                break;
            case 0:
            case 3:
                mActivityRouter.startActivityInNewTask(new Intent(this, AnniversaryListActivity.class));
                break;
            case 4:
                mActivityRouter.startActivityInNewTask(new Intent(this, InvitationResponseActivity.class));
                break;
            default:
                mActivityRouter.route(true);
                break;
        }
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
        // On failure the screen stays open and only shows the message; nothing retries.
        mStatusText.setText(getString(R.string.msg_login_failed, message));
    }
}
