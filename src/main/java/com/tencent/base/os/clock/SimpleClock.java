/*
 * Runs repeating clocks on one lazily created daemon java.util.Timer shared by all instances. Each
 * clock owns one TimerTask that calls arrive() and cancels itself when the listener returns false.
 * The static schedule is synchronized around the shared timer and replaces it once if it is no
 * longer usable.
 */
package com.tencent.base.os.clock;

import java.util.Timer;
import java.util.TimerTask;

/**
 * An in-process repeating clock. All simple clocks share one daemon timer thread, so listeners
 * should return quickly. It does not run while the device sleeps; AlarmClock does.
 */
public class SimpleClock extends Clock {

    /**
     * Created on first use and replaced only inside the synchronized schedule.
     */
    private static Timer timer;

    /**
     * A TimerTask can be scheduled only once, so a clock cannot be started again after it is
     * cancelled; set makes a new clock each time.
     */
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (!arrive()) {
                // This is TimerTask.cancel, so only this clock's task stops and the shared timer
                // goes on.
                cancel();
            }
        }
    };

    private SimpleClock(long interval, OnClockListener listener) {
        // Every SimpleClock has the same name, so the name does not tell clocks apart in logs.
        super("SimpleClock", interval, listener);
    }

    /**
     * Starts a clock that arrives after firstMs and then every intervalMs (once only when
     * intervalMs is not positive), until cancelled or its listener returns false.
     */
    public static SimpleClock set(long firstMs, long intervalMs, OnClockListener listener) {
        SimpleClock clock = new SimpleClock(intervalMs, listener);
        // Negative first delays become 0, because Timer rejects negative delays; for example,
        // firstMs -5 runs the first arrival at once.
        schedule(clock.task, Math.max(0, firstMs), intervalMs);
        return clock;
    }

    private static synchronized void schedule(TimerTask task, long delay, long period) {
        // At most two tries: the first IllegalStateException drops the timer and retries on a new
        // one, and the second is rethrown to the caller.
        for (int attempt = 0;; attempt++) {
            if (timer == null) {
                timer = new Timer("SimpleClock", true);
            }
            try {
                if (period > 0) {
                    // schedule uses fixed delay, so a late run pushes back the runs after it
                    // rather than bunching them.
                    timer.schedule(task, delay, period);
                } else {
                    timer.schedule(task, delay);
                }
                return;
            } catch (IllegalStateException e) {
                // The timer thread died (an Error in a listener): start a new one, once.
                timer = null;
                if (attempt > 0) {
                    throw e;
                }
            }
        }
    }

    /** Stops the clock; null and an already stopped clock are ignored. */
    public static void cancel(SimpleClock clock) {
        if (clock != null) {
            clock.task.cancel();
        }
    }
}
