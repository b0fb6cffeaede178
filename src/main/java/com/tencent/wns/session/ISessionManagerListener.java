package com.tencent.wns.session;

import com.tencent.wns.data.B2Ticket;

/**
 * Receives session events: B2 login results, state changes, heartbeats, push registration, errors
 * and open-session results. Every callback returns a boolean.
 */
public interface ISessionManagerListener {
	public boolean onB2LoginResult(long sessionId, int resultCode, B2Ticket ticket);
	
	public boolean onB2LoginNoUinResult(String userIP, long respLoginId, int resultCode, B2Ticket ticket);
	
	public boolean onSessionStateChanged(int oldState, int currentState);
	
	public boolean onHeartBeatResult(long respLoginId, int resultCode, byte[] serverBuf, byte heartBeatType);
	
	public boolean onPushRegister(long result, int reqId, byte[] data);
	
	public boolean onError(int errorCode, String reason, Object in_pData);
	
	public boolean onOpenSessionResult(long result, int code);
}
