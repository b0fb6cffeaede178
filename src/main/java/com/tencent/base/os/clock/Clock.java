/*
 * Base for the repeating clocks. It holds a name, an interval and an optional listener, and
 * arrive() is the single point where the concrete clocks hand an arrival to the listener and learn
 * whether to go on.
 */
package com.tencent.base.os.clock;

import android.util.Log;

/**
 * A named, repeating clock that tells its listener each time it arrives.
 */
public abstract class Clock {

    private final String name;
    /** Milliseconds between two arrivals. */
    protected volatile long interval;
    private final OnClockListener listener;

    protected Clock(String name, long interval, OnClockListener listener) {
        this.name = name;
        this.interval = interval;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Tells the listener and returns whether the clock goes on. A listener that throws is logged
     * and keeps its clock.
     */
    boolean arrive() {
        // Without a listener the clock simply keeps running.
        if (listener == null) {
            return true;
        }
        try {
            return listener.onClockArrived(this);
        } catch (RuntimeException e) {
            Log.e("Clock", "listener of " + name + " failed", e);
            // Only RuntimeExceptions are caught; an Error from the listener still propagates to
            // the thread that called arrive.
            return true;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + ", " + interval + " ms]";
    }
}
