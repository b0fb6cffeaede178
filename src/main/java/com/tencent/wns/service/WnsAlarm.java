/*
 * Runs a heartbeat from two timers, a system alarm clock and a foreground simple clock, which both
 * feed notifyAlarmTime. That method drops any arrival within NEXT_INTERVAL ms of the last accepted
 * one, so the two sources do not double-fire. An accepted arrival runs WnsGlobal.checkRuntimeState
 * and then calls each registered listener. setInterval changes both the throttle window and the
 * system alarm's period.
 */
package com.tencent.wns.service;

import com.tencent.base.os.clock.AlarmClock;
import com.tencent.base.os.clock.AlarmClockService;
import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

import java.util.ArrayList;
import java.util.List;

public class WnsAlarm {
	public interface WnsAlarmListener {
		public void onAlarmArrived();
	}
	
	private static final AlarmClock SYSTEM_ALARM = new AlarmClock("wns.heartbeat", Const.Service.DefHeartBeatInterval, new OnClockListener() {
		@Override
		public boolean onClockArrived(Clock sender) {
			notifyAlarmTime("SYSTEM");
			return true;
		}
	});
	
	private static final OnClockListener FOREGROUND_ALARM_LISTENER = new OnClockListener() {
		@Override
		public boolean onClockArrived(Clock sender) {
			notifyAlarmTime("FOREGROUND");
			return false;
		}
	};
	
	/* ALARM STATE */
	private static volatile long LAST_ALARM_TIME = System.currentTimeMillis();
	private static volatile long NEXT_INTERVAL = Const.Service.DefHeartBeatInterval;
	
	private static void notifyAlarmTime(String sender) {
		WnsLog.v("WnsAlarm", "Alarm Notify From " + sender);
		
		// 时间校验
		synchronized (WnsAlarm.class) {
			// With an interval of 60000 and the last accepted arrival at 100000, an arrival at
			// 160000 is denied (60000 <= 60000), while one at 160001 passes. LAST_ALARM_TIME
			// starts at class load, so arrivals within one interval of load are denied.
			if (System.currentTimeMillis() - LAST_ALARM_TIME <= NEXT_INTERVAL) {
				WnsLog.v("WnsAlarm", "Alarm Denied From " + sender);
				return;
			}

			// 时间更新
			LAST_ALARM_TIME = System.currentTimeMillis();
		}
		
		WnsGlobal.checkRuntimeState();
		// Runs outside the class lock, so slow listeners do not block other alarm checks.
		notifyListeners();
	}
	
	public static void start() {
		// Cancels first so that a repeated start re-sets the system alarm from a cancelled state.
		stop();
		
		AlarmClockService.set(SYSTEM_ALARM);
		SimpleClock.set(0x7530, 0x7530, FOREGROUND_ALARM_LISTENER);
		
		WnsLog.v("WnsAlarm", "Heartbeat Alarm Enabled :) ");
	}
	
	public static void stop() {
		SYSTEM_ALARM.cancel();
	}
	
	public static void setInterval(long interval) {
		synchronized (WnsAlarm.class) {
			NEXT_INTERVAL = interval;
		}
		SYSTEM_ALARM.setInterval(interval);
	}
	
	// 监听器集合
	private static List<WnsAlarmListener> SYSTEM_ALARM_LISTENERS = new ArrayList<WnsAlarmListener>();
	
	private static void notifyListeners() {
		Object[] listeners = null;
		synchronized (SYSTEM_ALARM_LISTENERS) {
			// Takes a snapshot so callbacks run without the list lock and may add or remove
			// listeners.
			listeners = SYSTEM_ALARM_LISTENERS.toArray();
		}
		for (Object listenerObject : listeners) {
			((WnsAlarmListener) listenerObject).onAlarmArrived();
		}
	}
	
	public static void addListener(final WnsAlarmListener listener) {
		synchronized (SYSTEM_ALARM_LISTENERS) {
			// Duplicates are kept, and ArrayList.remove drops only the first match.
			SYSTEM_ALARM_LISTENERS.add(listener);
		}
	}
	
	public static void removeListener(final WnsAlarmListener listener) {
		synchronized (SYSTEM_ALARM_LISTENERS) {
			SYSTEM_ALARM_LISTENERS.remove(listener);
		}
	}
}
