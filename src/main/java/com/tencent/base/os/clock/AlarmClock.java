/*
 * A Clock that AlarmClockService runs through AlarmManager. cancel and setInterval are passed on
 * to that service, which owns the clock's scheduling.
 */
package com.tencent.base.os.clock;

/**
 * A repeating clock driven by the system AlarmManager, so it also arrives while the device
 * sleeps. It runs once given to {@link AlarmClockService#set(AlarmClock)}; its name must be
 * unique among the alarm clocks of the app.
 */
public class AlarmClock extends Clock {

    public AlarmClock(String name, long intervalMs, OnClockListener listener) {
        super(name, intervalMs, listener);
    }

    /** Stops the clock; it may be set again later. Does nothing when it is not set. */
    public void cancel() {
        AlarmClockService.cancel(this);
    }

    /** Changes the interval; a running clock is rescheduled to arrive intervalMs from now. */
    public void setInterval(long intervalMs) {
        // The new interval is stored even on a clock that is not running, so a later set uses it.
        AlarmClockService.reschedule(this, intervalMs);
    }
}
