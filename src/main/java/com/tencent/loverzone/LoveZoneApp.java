package com.tencent.loverzone;

import android.app.Application;

import com.tencent.loverzone.activity.ActivityRouter;

/**
 * The application. The environment (configuration, network client, pushes) is set up once, by
 * LoadingActivity; screens opened before that, after the process was restarted, go back there.
 */
public class LoveZoneApp extends Application {

    private volatile boolean mEnvInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityRouter.trackActivities(this);
    }

    public boolean isEnvInitialiaed() {
        return mEnvInitialized;
    }

    /**
     * Sets the environment up; later calls do nothing.
     */
    public synchronized void initEnv() {
        if (mEnvInitialized) {
            return;
        }
        mEnvInitialized = true;
    }
}
