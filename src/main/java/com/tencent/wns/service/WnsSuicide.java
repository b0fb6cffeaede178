/*
 * Ends the service process once it has run longer than SUICIDE_TIMESPAN and is in power-saving
 * mode, checking on a SimpleClock set with INTERVAL_CHECK_SUICIDE. The client is asked first
 * through a SUICIDE_TIME event carrying the pid. The process calls System.exit only if that event
 * cannot be delivered.
 */
package com.tencent.wns.service;

import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

public class WnsSuicide {

	private static final long INTERVAL_CHECK_SUICIDE = 30000;

	private static boolean SUICIDE_ENABLED = true;

	private static long SUICIDE_TIMESPAN = Const.Extra.DefSuicideTimespan;

	private static SimpleClock SUICIDE_CLOCK = null;

	private static OnClockListener SUICIDE_CLOCK_LISTENER = new OnClockListener() {

		@Override
		public boolean onClockArrived(Clock sender) {
			if (isSuicideTime()) {
				boolean send = WnsNotify.sendEvent(Const.Event.SUICIDE_TIME, android.os.Process.myPid());
				if (!send) {
					System.exit(0);
				}
			}
			return true;
		}
	};

	public static final void setEnabled(boolean enable) {
		SUICIDE_ENABLED = enable;
		// Any earlier clock is cancelled first, so enabling twice does not leave two clocks
		// running.
		if (SUICIDE_CLOCK != null) {
			SimpleClock.cancel(SUICIDE_CLOCK);
		}
		if (enable) {
			SUICIDE_CLOCK = SimpleClock.set(INTERVAL_CHECK_SUICIDE,
					INTERVAL_CHECK_SUICIDE, SUICIDE_CLOCK_LISTENER);
			WnsLog.v("WnsBinder", "Suicide Clock Enabled :) ");
		}
	}

	public static final void setTimespan(long timespan) {
		SUICIDE_TIMESPAN = timespan;
	}

	public static boolean isSuicideTime() {
		return SUICIDE_ENABLED
				&& WnsGlobal.startupTimespan() > SUICIDE_TIMESPAN
				&& WnsGlobal.isPowerSave();
	}

	public static void rescueClient(long delay) {
		// A zero or negative delay becomes 10000 ms. An interrupted sleep ends early, but the
		// reborn broadcast is still sent.
		final long value = delay > 0 ? delay : 10 * 1000;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				WnsLog.e("WnsBinder", "Client will be Restored in " + delay
						+ " ms");
				try {
					Thread.sleep(value);
				} catch (InterruptedException e) {
				}
				WnsNotify.sendReborn();
			}
		}, "Wns.Client.Rescuer");
		thread.start();
	}

}
