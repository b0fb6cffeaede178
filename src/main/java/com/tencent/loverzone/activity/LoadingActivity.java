package com.tencent.loverzone.activity;

import android.os.Bundle;

import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;

/**
 * The launcher: sets the environment up. A screen that found the environment missing sends its
 * area in extra_start_up_activity.
 */
@ContentView(R.layout.loading)
public class LoadingActivity extends RoboActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LoveZoneApp) getApplication()).initEnv();
    }
}
