package com.tencent.loverzone.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.inject.Inject;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The launcher: sets the environment up, restores the signed-in account in the network service and
 * routes on. A screen that found the environment missing sends its area in extra_start_up_activity.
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
        mStatusText.setText(getString(R.string.msg_signed_in, WnsDelegate.getNickName(), WnsDelegate.getUin()));
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
        mStatusText.setText(getString(R.string.msg_login_failed, message));
    }
}
