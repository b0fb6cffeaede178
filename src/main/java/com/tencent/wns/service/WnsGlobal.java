/*
 * Tracks process-wide runtime state: the current Client, the process start time, and whether the
 * app is in the foreground, background or power-saving mode. setBackground records when a
 * background period began. Power saving has no setter and is derived from how long that period has
 * lasted compared with POWERSAVE_TIMESPAN. checkRuntimeState runs on each change and from a
 * periodic SimpleClock. It pushes the derived mode to AccessCollector, and when the state differs
 * from the last one seen, it sends a RUNTIME_CHANGED event and notifies the registered listeners.
 */
package com.tencent.wns.service;

import android.os.SystemClock;

import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

import java.util.ArrayList;
import java.util.List;

public final class WnsGlobal {

	public static interface RuntimeStateListener {
		void onRuntimeStateChanged(RuntimeState from, RuntimeState to);
	}

	public enum RuntimeState {
		Foreground, Background, PowerSaving
	}

	private static Client client = new Client(0, 0, "NO_APPID_ERROR", "12345",
			"AND_WNS_2.0", 0);

	public static long STARTUP_TIME = SystemClock.elapsedRealtime();

	/**
	 * Zero means foreground; any other value is the elapsed-realtime timestamp at which background
	 * began. It is volatile because the is* queries read it without the class lock.
	 */
	private static volatile long BACKGROUND_BEGIN_TIME = 0;

	private static long POWERSAVE_TIMESPAN = Const.Extra.DefBackgroundTimespan;

	private static RuntimeState LAST_STATE = RuntimeState.Background;

	private static final List<RuntimeStateListener> RUNTIME_STATE_LISTENERS = new ArrayList<RuntimeStateListener>();

	public static final void setClient(Client client) {
		WnsGlobal.client = client;
	}

	public static final Client getClient() {
		return client;
	}

	public static final long startupTimespan() {
		return SystemClock.elapsedRealtime() - STARTUP_TIME;
	}

	private static final OnClockListener RUNTIME_STATE_CLOCK = new OnClockListener() {

		@Override
		public boolean onClockArrived(Clock sender) {
			// Re-evaluating on each tick is what catches the move from Background to PowerSaving,
			// which happens only as time passes.
			checkRuntimeState();
			return true;
		}
	};

	public static void checkRuntimeState() {
		synchronized (WnsGlobal.class) {
			RuntimeState nowState = getRuntimeState();

			// Maps Foreground to run mode 0, Background to 1 and PowerSaving to 2.
			int runMode = nowState.equals(RuntimeState.Foreground) ? 0
					: nowState.equals(RuntimeState.Background) ? 1 : 2;

			AccessCollector.getInstance().setRunMode(runMode);

			if (nowState != LAST_STATE) {
				WnsNotify.sendEvent(Const.Event.RUNTIME_CHANGED, runMode);
				WnsLog.w("WnsMain", "Runtime State Changed from " + LAST_STATE
						+ " → " + nowState);
				// Listeners are copied under the list lock and called outside it, so a listener
				// can add or remove listeners during its callback without disturbing the
				// iteration.
				Object[] listeners = null;
				synchronized (RUNTIME_STATE_LISTENERS) {
					listeners = RUNTIME_STATE_LISTENERS.toArray();
				}
				for (Object item : listeners) {
					RuntimeStateListener listener = (RuntimeStateListener) item;
					listener.onRuntimeStateChanged(LAST_STATE, nowState);
				}
			}
			// This is updated only after the listeners run, so each of them receives the previous
			// state as from.
			LAST_STATE = nowState;
		}
	}

	static {
		// Besides scheduling the periodic check, this marks the process as background from class
		// load, matching the initial LAST_STATE, until setBackground(false) is called.
		SimpleClock.set(10000, 10000, RUNTIME_STATE_CLOCK);
		BACKGROUND_BEGIN_TIME = SystemClock.elapsedRealtime();
	}

	public static final boolean isForeground() {
		return BACKGROUND_BEGIN_TIME < 1;
	}

	/**
	 * Example: with POWERSAVE_TIMESPAN at 60000 and background begun 30000 ms ago, this is true;
	 * at 90000 ms it turns false and isPowerSave turns true.
	 */
	public static final boolean isBackground() {
		return BACKGROUND_BEGIN_TIME > 0
				&& SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME < POWERSAVE_TIMESPAN;
	}

	public static final boolean isPowerSave() {
		return BACKGROUND_BEGIN_TIME > 0
				&& SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME >= POWERSAVE_TIMESPAN;
	}

	public static final boolean isBackgroundOrPowerSaving() {
		return BACKGROUND_BEGIN_TIME > 0;
	}

	public static RuntimeState getRuntimeState() {
		return isForeground() ? RuntimeState.Foreground : isBackground() ? RuntimeState.Background
				: RuntimeState.PowerSaving;
	}

	/** 设置当前应用是否在后台运行 */
	public static void setBackground(boolean background) {
		synchronized (WnsGlobal.class) {
			// Only a real flip changes the timestamp, so calling setBackground(true) again does
			// not restart the power-save countdown.
			boolean last = isBackgroundOrPowerSaving();
			if (last != background) {
				BACKGROUND_BEGIN_TIME = background ? SystemClock
						.elapsedRealtime() : 0;
				checkRuntimeState();
			}
		}
	}

	public static void addRuntimeStateListener(RuntimeStateListener listener) {
		synchronized (RUNTIME_STATE_LISTENERS) {
			RUNTIME_STATE_LISTENERS.add(listener);
		}
	}

	public static void removeRuntimeStateListener(RuntimeStateListener listener) {
		synchronized (RUNTIME_STATE_LISTENERS) {
			RUNTIME_STATE_LISTENERS.remove(listener);
		}
	}

	private static String[] guestPrefixList = new String[0];

	public static void setGuestPrefix(String prefixList) {
		try {
			String[] prefixs = prefixList.split(";");
			guestPrefixList = prefixs;
		} catch (Exception e) {
			guestPrefixList = null;
		}
		// The filter appends ".qq" to the value at index 10 when it exactly equals a listed entry,
		// so matching is on the whole string. A null prefixList throws in split, leaves the list
		// null, and then matches nothing.
		AccessCollector.getInstance().setCollectFilter(
				new AccessCollector.Filter() {

					@Override
					public Statistic onStatisticCollect(Statistic report) {

						String tag = report.getValue(10);
						if (needGuestPrefix(tag)) {
							report.setValue(10, tag + ".qq");
						}
						return report;
					}
				});
	}

	public static boolean needGuestPrefix(String cmd) {
		boolean ret = false;
		if (guestPrefixList != null) {
			for (String cmdInList : guestPrefixList) {
				if (cmdInList.equals(cmd)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

}
