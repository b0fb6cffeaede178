/*
 * Schedules AlarmClocks on AlarmManager. Each clock gets a broadcast receiver (Alarm) for its own
 * action and a repeating PendingIntent for that action. ALARMS maps each action to its receiver,
 * and every public path goes through a class-level lock. set registers and arms a clock, cancel
 * and remove take both the alarm and the receiver away, and reschedule updates the interval and
 * arms the clock again. A listener that returns false from an alarm cancels its own clock.
 */
package com.tencent.base.os.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.base.Global;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs AlarmClocks: each one is a repeating alarm on a broadcast PendingIntent with the action
 * "com.tencent.base.alarm." + name, caught by a receiver registered at runtime on the application
 * context, which tells the clock's listener (on the main thread).
 */
public final class AlarmClockService {

    private static final String TAG = "AlarmClockService";
    private static final String ACTION_PREFIX = "com.tencent.base.alarm.";

    /** The running clocks by action. */
    private static final Map<String, Alarm> ALARMS = new HashMap<String, Alarm>();

    private AlarmClockService() {
    }

    /**
     * The receiver for one clock; it keeps the context it was set with so the alarm is cancelled
     * and the receiver unregistered on that same context.
     */
    private static final class Alarm extends BroadcastReceiver {
        final AlarmClock clock;
        final Context context;

        Alarm(AlarmClock clock, Context context) {
            this.clock = clock;
            this.context = context;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // cancel takes the class lock, so a clock that stops itself cannot interleave with a
            // concurrent set.
            if (!clock.arrive()) {
                cancel(clock);
            }
        }
    }

    /**
     * Schedules the clock to arrive every interval, the first time one interval from now. Setting
     * a running clock again restarts its interval; a clock with the same name replaces it.
     *
     * @return false when it could not be scheduled (no context yet, no AlarmManager)
     */
    public static synchronized boolean set(AlarmClock clock) {
        Context ctx = Global.getContext();
        if (ctx == null) {
            Log.w(TAG, "not set, Global has no context: " + clock);
            return false;
        }
        String action = ACTION_PREFIX + clock.getName();
        Alarm alarm = ALARMS.get(action);
        // Another clock with the same name, or a changed context, makes the old receiver and alarm
        // go first, so one name never has two receivers.
        if (alarm != null && (alarm.clock != clock || alarm.context != ctx)) {
            remove(alarm);
            alarm = null;
        }
        try {
            // A clock that is already running keeps its receiver; only the alarm below is armed
            // again.
            if (alarm == null) {
                alarm = new Alarm(clock, ctx);
                Global.registerReceiver(alarm, new IntentFilter(action));
                ALARMS.put(action, alarm);
            }
            long interval = clock.getInterval();
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // The first arrival is one interval from now on the elapsed-time clock, waking the
            // device; with 60000 ms it arrives in a minute and then every minute. Arming with an
            // equal PendingIntent replaces any earlier alarm for it.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                    interval, pendingIntent(ctx, action));
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot set " + clock, e);
            // Only the entry this call put or found is removed, leaving ALARMS as it was before
            // the call.
            if (alarm != null && ALARMS.get(action) == alarm) {
                remove(alarm);
            }
            return false;
        }
    }

    /** Stops the clock if it is running. */
    static synchronized void cancel(AlarmClock clock) {
        Alarm alarm = ALARMS.get(ACTION_PREFIX + clock.getName());
        // Matching by identity keeps an older clock with the same name from stopping the one now
        // registered.
        if (alarm != null && alarm.clock == clock) {
            remove(alarm);
        }
    }

    /** Changes the interval and, when the clock is running, sets it again with it. */
    static synchronized void reschedule(AlarmClock clock, long interval) {
        // Written under the class lock before set reads it through getInterval.
        clock.interval = interval;
        Alarm alarm = ALARMS.get(ACTION_PREFIX + clock.getName());
        if (alarm != null && alarm.clock == clock) {
            set(clock);
        }
    }

    private static void remove(Alarm alarm) {
        // The action is rebuilt from the name, so it matches the key and the PendingIntent that
        // set used.
        String action = ACTION_PREFIX + alarm.clock.getName();
        ALARMS.remove(action);
        try {
            AlarmManager am = (AlarmManager) alarm.context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = pendingIntent(alarm.context, action);
            am.cancel(pi);
            // Cancelling the PendingIntent too drops it from the system, not just the scheduled
            // alarm.
            pi.cancel();
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot cancel the alarm of " + alarm.clock, e);
        }
        try {
            alarm.context.unregisterReceiver(alarm);
        } catch (IllegalArgumentException e) {
            // not registered any more
        }
    }

    private static PendingIntent pendingIntent(Context ctx, String action) {
        // setPackage keeps the broadcast inside this app. The action makes the Intent differ per
        // clock name, so request code 0 still gives each name its own PendingIntent and gives
        // remove the same one that set armed.
        Intent intent = new Intent(action).setPackage(ctx.getPackageName());
        return PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
