/*
 * Two jobs share this class: static lifecycle tracking, installed once by LoveZoneApp, keeps a
 * list of live activities in creation order, and instance routing picks the next screen from the
 * sign-in state and, when signed in, from a main-page status fetched through WnsDelegate. The
 * fetched status is cached before the listener runs, and routing happens only when the fetch
 * succeeds; a failure shows the message and leaves the user where they are.
 */
package com.tencent.loverzone.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.inject.Inject;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.JsonUtil;

import org.json.JSONObject;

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

    /**
     * Shared by every router and by the lifecycle callbacks, and always accessed while
     * synchronized on itself; an activity is added on creation and removed on destruction, oldest
     * first.
     */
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
            // Only creation and destruction change the stack; the other callbacks are required by
            // the interface and do nothing.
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
            // Copied into an array under the lock, so callers can iterate the snapshot while
            // activities keep coming and going.
            return sBackStack.toArray();
        }
    }

    /**
     * Leads to the screen for the account's state: sign-in when no account is signed in; otherwise
     * the main page status is loaded (and cached) and the user goes by it: single to the invitation,
     * an invitation pending, rejected or dumped to its state, a pair to the main page.
     * @param finishCurrent close the current screen
     */
    public void route(final boolean finishCurrent) {
        if (!WnsDelegate.hasLoggedIn()) {
            start(new Intent(mContext, LoginActivity.class), finishCurrent);
            return;
        }
        // Runs asynchronously; the processor parses and caches the status, then onTaskFinished
        // picks the screen.
        CgiTask<MainPageStatus> task = new CgiTask<MainPageStatus>("sweet_mainpage_get");
        task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<MainPageStatus>() {
            @Override
            public MainPageStatus processResponse(CgiTask task, JSONObject responseJson) {
                MainPageStatus status = JsonUtil.fromJson(responseJson.toString(), MainPageStatus.class);
                MainPageStatus.saveCachedMainPageStatus(status);
                return status;
            }
        });
        task.addTaskListener(new TaskListener<MainPageStatus>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskProgressUpdated(int totalSize, int currentSize) {
            }

            @Override
            public void onTaskFinished(MainPageStatus status) {
                // finishCurrent is captured from route and applies only once the status arrives.
                start(new Intent(mContext, getScreenForStatus(status.user.status)), finishCurrent);
            }

            @Override
            public void onTaskCancelled(MainPageStatus result) {
            }

            @Override
            public void onTaskFailed(MainPageStatus result, TaskException ex) {
                Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        WnsDelegate.execute(task);
    }

    private static Class<? extends Activity> getScreenForStatus(int status) {
        // Single goes to the invitation screen, InRelationship to the main page, and every other
        // status to the invitation response screen.
        switch (ServerEnum.UserStatus.getEnum(status)) {
            case Single:
                return InvitationActivity.class;
            case InRelationship:
                return MainActivity.class;
            default:
                return InvitationResponseActivity.class;
        }
    }

    private void start(Intent intent, boolean finishCurrent) {
        // Closing the current screen is done by making the target the root of a fresh task, which
        // also clears everything behind it.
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
        // CLEAR_TASK takes effect only together with NEW_TASK, and NEW_TASK also lets a
        // non-activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        // With an application context there is nothing to finish; the cleared task has already
        // removed the old screens.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
