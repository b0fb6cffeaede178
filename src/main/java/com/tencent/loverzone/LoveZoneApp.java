/*
 * Does the light set-up on every process start in onCreate and the network set-up later, once, in
 * initEnv: WnsDelegate gets a client built from the configured version and the stored debug
 * address, pushes get their provider, and UploadService gets its server.
 */
package com.tencent.loverzone;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.tencent.base.Global;
import com.tencent.loverzone.activity.ActivityRouter;
import com.tencent.loverzone.push.WnsPushProvider;
import com.tencent.snslib.connectivity.push.PushManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.wns.data.Client;

/**
 * The application. The environment (configuration, network client, pushes) is set up once, by
 * LoadingActivity; screens opened before that, after the process was restarted, go back there.
 */
public class LoveZoneApp extends Application {

    /** The app's id at the network client's access server. */
    private static final int WNS_APP_ID = 1000350;

    /**
     * Volatile so isEnvInitialized, which reads it without the lock, sees the write made inside
     * the synchronized initEnv.
     */
    private volatile boolean mEnvInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Global.init(this);
        ActiveAndroid.initialize(this);
        // Must come before initEnv, which casts Configuration.getInstance() to this app's
        // Configuration.
        Configuration.setInstance(new Configuration(this));
        ActivityRouter.trackActivities(this);
    }

    public boolean isEnvInitialized() {
        return mEnvInitialized;
    }

    /**
     * Sets the environment up; later calls do nothing.
     */
    public synchronized void initEnv() {
        if (mEnvInitialized) {
            return;
        }
        Configuration conf = (Configuration) Configuration.getInstance();
        String version = conf.getVersionName();
        WnsDelegate.init(this, new Client(WNS_APP_ID, conf.getVersionCode(), version, "1",
                "V1_AND_LOVERZONE_" + version, 0), conf.getWnsDebugIp());
        PushManager.getInstance().registerPushProvider(new WnsPushProvider());
        conf.applyUploadServer();
        // Set last, so if a step above throws, the flag stays false and a later call tries again.
        mEnvInitialized = true;
    }
}
