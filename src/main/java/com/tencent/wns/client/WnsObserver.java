/*
 * Receives events from java.util.Observable and turns each android.os.Message into a call to one
 * abstract handler chosen by msg.what. Subclasses implement every handler. Event codes the switch
 * does not list are passed whole to onOtherEvent.
 */
package com.tencent.wns.client;

import android.os.Message;

import com.tencent.wns.data.Const;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 用于接收WNS事件通知
 */
public abstract class WnsObserver implements Observer, Const.Event {
	
	@Override
	public void update(Observable observable, Object data) {
		// Null or non-Message data is dropped without calling any handler.
		if (data == null || (!(data instanceof Message))) {
			return ;
		}
		
		// 解决由外部传入的Bundle类加载器的问题
		Message msg = (Message) data;
		// peekData returns null when the message has no bundle. In that case the cases below fall
		// back to null or 0 instead of reading extras.
		if (msg.peekData() != null) {
			msg.peekData().setClassLoader(this.getClass().getClassLoader());
		}
		
		switch (msg.what) {
		case CONFIG_UPDATED: {
			// The map is null when there is no bundle or no "event.extra" entry.
			Map<String, byte[]> map = (msg.peekData() == null) ? null : (HashMap<String, byte[]>) msg.peekData().getSerializable("event.extra");
			onConfigUpdate(map);
			break;
		}
		case SERVER_LOGIN_FAIL: {
			// Bundle.getLong gives 0 when the key is absent, so a missing uin reaches the handler
			// as 0.
			Long uin = (msg.peekData() == null) ? 0 : msg.peekData().getLong("event.extra");
			onServerLoginFailed(uin, msg.arg1);
			break;
		}
		case AUTH_FAIL: {
			String s = (msg.peekData() == null) ? null : msg.peekData().getString("event.extra");
			onAuthFailed(s, msg.arg1);
			break;
		}
		case WNS_INTERNAL_ERROR: {
			int err = msg.arg1;
			onInternalError(err);
			break;
		}
		case EXP_VERSION_LIMIT: {
			String errMsg = (msg.peekData() == null) ? null : msg.peekData().getString("event.extra");
			String name = (msg.peekData() == null) ? null : msg.peekData().getString("event.extra2");
			// arg1 is passed as the error code, followed by the two optional strings.
			onExpVersionLimit(msg.arg1, errMsg, name);
			break;
		}
		case SERVICE_CONNECTED: {
			Long timePoint = (msg.peekData() == null) ? 0 : msg.peekData().getLong("event.extra");
			onServiceConnected(timePoint);
			break;
		}
		case SERVER_STATE_UPDATED: {
			// arg1 and arg2 are passed as the old and new states, in that order.
			onServerStateUpdate(msg.arg1, msg.arg2);
			break;
		}
		case WNS_HEARTBEAT: {
			Long uin = (msg.peekData() == null) ? 0 : msg.peekData().getLong("event.extra");
			onWnsHeartbeat(msg.arg1, uin);
			break;
		}
		case SUICIDE_TIME: {
			int servicePid = msg.arg1;
			onSuicideTime(servicePid);
			break;
		}
		default: {
			// Any unlisted what value reaches here with its bundle's class loader already set.
			onOtherEvent(msg);
			break;
		}
		}
	}
	
	public abstract void onConfigUpdate(Map<String, byte[]> updates);
	
	public abstract void onServerLoginFailed(long uin, int err);
	
	public abstract void onAuthFailed(String key, int err);
	
	public abstract void onInternalError(int err);
	
	public abstract void onExpVersionLimit(int err, String szErr, String szName);
	
	public abstract void onServiceConnected(long timePoint);
	
	public abstract void onServerStateUpdate(int oldState, int newState);
	
	public abstract void onWnsHeartbeat(int err, long uin);
	
	public abstract void onSuicideTime(int servicePid);
	
	public abstract void onOtherEvent(Message msg);
}
