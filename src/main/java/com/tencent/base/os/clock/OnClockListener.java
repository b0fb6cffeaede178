package com.tencent.base.os.clock;

/**
 * Receives each arrival of a Clock, and its return value decides whether the clock keeps going.
 */
public interface OnClockListener {
    /**
     * Called each time the clock arrives.
     *
     * @return true to keep a repeating clock going, false to stop it
     */
    boolean onClockArrived(Clock clock);
}
