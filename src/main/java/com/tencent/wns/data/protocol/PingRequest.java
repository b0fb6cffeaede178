/*
 * Sends a keep-alive ping with a fixed 32-byte packet from executeRequest, ignoring the session
 * arguments. Its success and failure handlers do nothing, and getBusiData returns null.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class PingRequest extends Request{
	public PingRequest(long uin) {
		super(uin);
		setCommand("wns.ping");
	}

	@Override
	void requestSuccess(QmfDownstream response) {
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
	}

	@Override
	byte[] getBusiData() {
		return null;
	}

	// fixed 32-byte ping packet starting with "wns"
	@Override
	public byte[] executeRequest(long sessionId, boolean sessionIdChanged) {
		// Every byte not set below stays zero by Java array initialization.
		byte[] packet = new byte[32];
		
		packet[0] = 'w';
		packet[1] = 'n';
		packet[2] = 's';
		packet[7] = 0x20;
		packet[8] = 0x2;
		packet[12] = 0x1;
		packet[15] = 0x1;
		packet[17] = 0x2;
		
		return packet;
	}
	
}
