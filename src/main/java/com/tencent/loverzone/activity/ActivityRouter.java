package com.tencent.loverzone.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Leads from one screen to the next and keeps the screens that are alive, oldest first.
 */
public class ActivityRouter {

    /**
     * A screen whose content the router can ask to be set up again.
     */
    public interface IManagedActivity {
        void setupContent();
    }

    private static final List<Activity> sBackStack = new ArrayList<Activity>();

    private final Context mContext;

    @Inject
    public ActivityRouter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the back stack up to date from the application's activity callbacks.
     */
    public static void trackActivities(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (sBackStack) {
                    sBackStack.add(activity);
                }
            }

            public void onActivityDestroyed(Activity activity) {
                synchronized (sBackStack) {
                    sBackStack.remove(activity);
                }
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Object[] getActivityBackStack() {
        synchronized (sBackStack) {
            return sBackStack.toArray();
        }
    }

    /**
     * Leads to the screen for the account's state: sign-in when no account is signed in.
     * @param finishCurrent close the current screen
     */
    public void route(boolean finishCurrent) {
        Intent intent = new Intent(mContext, WnsDelegate.hasLoggedIn() ? LoadingActivity.class : LoginActivity.class);
        if (finishCurrent) {
            startActivityInNewTask(intent);
        } else {
            mContext.startActivity(intent);
        }
    }

    /**
     * Starts the screen as the root of a new task, and closes the current one.
     */
    public void startActivityInNewTask(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
