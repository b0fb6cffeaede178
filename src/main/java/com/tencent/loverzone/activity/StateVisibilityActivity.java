/*
 * Confirmation screen after a pairing is accepted: it shows the partner's nickname and uin from
 * the cached MainPageStatus, which the accepting request wrote, and its enter button hands
 * navigation over to ActivityRouter.
 */
package com.tencent.loverzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.MainPageStatus;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 配对成功后的一页: 告诉用户和谁成了一对, 由此进入主页面
 */
@ContentView(R.layout.state_visibility)
public class StateVisibilityActivity extends RoboActivity implements View.OnClickListener {

    @InjectView(R.id.text_state)
    private TextView mStateText;

    @InjectView(R.id.btn_enter)
    private Button mEnterBtn;

    @Inject
    private ActivityRouter mActivityRouter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
        mStateText.setText(getString(R.string.msg_paired, status.profile.pairNick, status.profile.pairUin));
        mEnterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ActivityRouter, not this activity, decides which screen comes next.
        mActivityRouter.route(true);
    }
}
