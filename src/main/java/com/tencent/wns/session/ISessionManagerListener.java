/*
 * Callbacks a session manager reports to: login results with or without a known uin, session state
 * changes, heartbeat and push-registration results, errors and open-session results, each
 * returning a boolean.
 */
package com.tencent.wns.session;

import com.tencent.wns.data.B2Ticket;

public interface ISessionManagerListener {
	public boolean onB2LoginResult(long uin, int resultCode, B2Ticket ticket);
	
	public boolean onB2LoginNoUinResult(String nameAccount, long uin, int resultCode, B2Ticket ticket);
	
	public boolean onSessionStateChanged(int oldState, int currentState);
	
	public boolean onHeartBeatResult(long uin, int resultCode, byte[] serverBuf, byte heartBeatType);
	
	public boolean onPushRegister(long uin, int resultCode, byte[] uid);
	
	public boolean onError(int errorCode, String reason, Object data);
	
	public boolean onOpenSessionResult(long result, int code);
}
