/*
 * Home screen after pairing. onCreate reads the cached MainPageStatus once to show the user's and
 * the partner's nicknames, then routes clicks on the three entry buttons through a single onClick
 * that starts the matching activity.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.loverzone.R;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.snslib.view.NavBar;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 主页面: 一对的两人, 以及进入记录, 聊天, 纪念日等页面的入口
 */
@ContentView(R.layout.main)
public class MainActivity extends RoboActivity implements View.OnClickListener {

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.text_pair_names)
    private TextView mPairNamesText;

    @InjectView(R.id.btn_records)
    private View mRecordsBtn;

    @InjectView(R.id.btn_chat)
    private View mChatBtn;

    @InjectView(R.id.btn_anniversaries)
    private View mAnniversariesBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setupFromActivity(this);
        // The status is read only here, so the names on this screen change only when it is created
        // again.
        MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
        mPairNamesText.setText(getString(R.string.label_pair_names, status.user.nick, status.profile.pairNick));
        mRecordsBtn.setOnClickListener(this);
        mChatBtn.setOnClickListener(this);
        mAnniversariesBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_records:
                startActivity(new Intent(this, RecordListActivity.class));
                break;
            case R.id.btn_chat:
                startActivity(new Intent(this, ChatActivity.class));
                break;
            case R.id.btn_anniversaries:
                startActivity(new Intent(this, AnniversaryListActivity.class));
                break;
        }
    }
}
