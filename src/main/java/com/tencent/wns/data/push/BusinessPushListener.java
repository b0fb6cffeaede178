/*
 * Receives the filtered push messages for a uin; returning true makes BusinessPush acknowledge
 * them.
 */
package com.tencent.wns.data.push;

import com.tencent.wns.jce.PUSHAPI.STMsg;

import java.util.ArrayList;

public interface BusinessPushListener {
	public boolean notifyListener(long uin, ArrayList<STMsg> listMsg);
}
