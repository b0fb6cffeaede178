/*
 * Hands out session numbers from one atomic counter, unique across threads and starting at 1.
 */
package com.tencent.wns.session;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 会话常量与编号
 */
public final class SessionConst {

	private static final AtomicInteger SESSION_NO = new AtomicInteger(0);

	private SessionConst() {
	}

	public static int generateSessionNO() {
		return SESSION_NO.incrementAndGet();
	}
}
