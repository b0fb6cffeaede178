/*
 * Static ticket store for the service process. A2 tickets are read from WtHelper for the WNS app
 * id on every call. B2 tickets are loaded lazily from AccountDB into a memory map. Saving a new B2
 * moves the previous one into a second map, stamps the new one with a hash of the current A2
 * bytes, and writes it to AccountDB storage. checkB2Ticket uses that stamp to tell whether a B2
 * still matches the A2 it came from. B2 access is guarded by the class lock.
 */
package com.tencent.wns.account;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Const;
import com.tencent.wns.wtlogin.WtHelper;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 服务进程里的票据: A2 取自登录 SDK 保存的签名; B2 来自 wns.login, 缓存在内存并存入 AccountDB
 */
public final class TicketDB {

	/**
	 * In-memory copy of the AccountDB B2 tickets, by uin; a miss falls through to AccountDB.
	 */
	private static final HashMap<Long, B2Ticket> B2_TICKETS = new HashMap<Long, B2Ticket>();
	/**
	 * The B2 that was current before the last save, per uin; kept only in memory.
	 */
	private static final HashMap<Long, B2Ticket> LAST_B2_TICKETS = new HashMap<Long, B2Ticket>();

	private TicketDB() {
	}

	public static long toUin(String nameAccount) {
		return AccountDB.toUin(nameAccount);
	}

	public static A2Ticket getLocalA2Ticket(long uin) {
		return WtHelper.getInstance().getLocalA2Ticket(String.valueOf(uin), Const.WtLogin.APPID_WNS);
	}

	public static synchronized B2Ticket getLocalB2Ticket(long uin) {
		B2Ticket ticket = B2_TICKETS.get(uin);
		if (ticket == null) {
			// A null from AccountDB is not cached, so a missing ticket is looked up again on every
			// call.
			ticket = AccountDB.getCachedB2Ticket(uin);
			if (ticket != null) {
				B2_TICKETS.put(uin, ticket);
			}
		}
		return ticket;
	}

	/**
	 * 上一张 B2: 换票时服务器可能还在用旧票加密回包
	 */
	public static synchronized B2Ticket getLastLocalB2Ticket(long uin) {
		return LAST_B2_TICKETS.get(uin);
	}

	/**
	 * 保存新 B2, 记下它所依据的 A2
	 */
	public static synchronized void saveB2Ticket(long uin, B2Ticket ticket) {
		// Going through getLocalB2Ticket means a ticket held only in AccountDB still becomes the
		// last ticket.
		B2Ticket last = getLocalB2Ticket(uin);
		if (last != null) {
			LAST_B2_TICKETS.put(uin, last);
		}
		A2Ticket a2 = getLocalA2Ticket(uin);
		// Without an A2 the stamp is 0; storing only a hash of the A2 bytes lets checkB2Ticket
		// compare without keeping the A2 itself.
		ticket.setA2Hash(a2 == null ? 0 : Arrays.hashCode(a2.getA2()));
		B2_TICKETS.put(uin, ticket);
		AccountDB.getStorage().updateB2Ticket(String.valueOf(uin), ticket);
	}

	public static synchronized void removeTickets(long uin) {
		B2_TICKETS.remove(uin);
		LAST_B2_TICKETS.remove(uin);
		// Clears both memory maps and the stored B2, and leaves A2 alone.
		AccountDB.getStorage().deleteB2Ticket(String.valueOf(uin));
	}

	/**
	 * VKey 可用: 本地有带 VKey 的 A2
	 */
	public static boolean isVKeyAvaliable(String nameAccount) {
		A2Ticket a2 = getLocalA2Ticket(toUin(nameAccount));
		return a2 != null && a2.getVkey() != null;
	}

	/**
	 * B2 可用: 本地有 B2, 且(有 uin 的账号)它是按当前 A2 换来的
	 */
	public static boolean checkB2Ticket(String nameAccount, long uin, boolean isNoUin) {
		B2Ticket b2 = getLocalB2Ticket(uin);
		// The B2 bytes and the Gt part must both be present.
		if (b2 == null || b2.getB2() == null || b2.getB2Gt() == null) {
			return false;
		}
		// Accounts without a uin skip the A2 match.
		if (isNoUin) {
			return true;
		}
		A2Ticket a2 = getLocalA2Ticket(uin);
		// A hash mismatch means the A2 has changed since this B2 was saved, so the B2 counts as
		// unusable.
		return a2 != null && b2.getA2Hash() == Arrays.hashCode(a2.getA2());
	}
}
