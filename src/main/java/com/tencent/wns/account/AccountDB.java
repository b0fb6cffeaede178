/*
 * Static access point for account records and login tickets kept in a lazily created DBStorage,
 * plus a resolver from account names to numeric uins. The first getStorage call builds the storage
 * with double-checked locking, and every other method reads or writes through it. toUin tries the
 * anonymous constant, a numeric parse, an in-memory cache, then stored account info, and caches
 * uins found in storage.
 */
package com.tencent.wns.account;

import com.tencent.base.Global;
import com.tencent.base.util.StrUtils;
import com.tencent.wns.account.storage.AbsStorage;
import com.tencent.wns.account.storage.DBStorage;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Const;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDB
{
	/**
	 * Volatile so that threads passing the unlocked null check in getStorage see a fully built
	 * storage.
	 */
	private static volatile AbsStorage storage;
	/**
	 * Maps account name to uin and is guarded by locking on itself; only toUin fills it and
	 * clearUinCache empties it.
	 */
	private static final HashMap<String, Long> uinCacheMap;
	
	static {
		AccountDB.storage = null;
		uinCacheMap = new HashMap<String, Long>();
	}
	
	public static AbsStorage getStorage() {
		if (AccountDB.storage == null) {
			synchronized (AccountDB.class) {
				if (AccountDB.storage == null) {
					AccountDB.storage = new DBStorage(Global.getContext());
				}
			}
		}
		return AccountDB.storage;
	}
	
	/**
	 * Returns 0 for empty text or when storage has no record, and such misses are not cached, so
	 * later calls query storage again. Example: "12345" parses to 12345, while an 11-digit string
	 * skips parsing and goes to the cache.
	 */
	public static long toUin(final String account) {
		long uin = 0L;
		if (!StrUtils.isTextEmpty(account)) {
			if (Const.Login.AnonymousAccount.equals(account)) {
				uin = Const.Login.AnonymousUin;
			}
			else {
				// Short accounts are tried as numeric uins first; otherwise the uin comes from the cache or the stored account info
				if (account.length() < 11) {
					try {
						uin = Long.parseLong(account);
						return uin;
					}
					catch (NumberFormatException ex) {}
				}
				synchronized (AccountDB.uinCacheMap) {
					final Long obj = AccountDB.uinCacheMap.get(account);
					if (obj != null) {
						uin = obj;
						return uin;
					}
				}
				// The storage read happens outside the lock, so two threads may both read and put
				// the same uin.
				final AccountInfo ai = getAccountInfo(account);
				if (ai != null) {
					uin = ai.getUin();
					synchronized (AccountDB.uinCacheMap) {
						AccountDB.uinCacheMap.put(account, uin);
					}
				}
			}
		}
		return uin;
	}
	
	public static final void clearUinCache() {
		synchronized (AccountDB.uinCacheMap) {
			AccountDB.uinCacheMap.clear();
		}
	}
	
	/**
	 * Sorts the storage-returned list in place and returns its greatest element under
	 * AccountInfo's natural ordering, or null when empty.
	 */
	public static AccountInfo lastLoginAccount() {
		AccountInfo resu = null;
		final List<AccountInfo> accounts = getAccountList();
		if (accounts.size() == 0) {
			resu = null;
		}
		else if (accounts.size() == 1) {
			resu = accounts.get(0);
		}
		else {
			Collections.sort(accounts);
			resu = accounts.get(accounts.size() - 1);
		}
		return resu;
	}
	
	public static List<AccountInfo> getAccountList() {
		return getStorage().getUserInfoList();
	}
	
	public static AccountInfo getAccountInfo(final String account) {
		return getStorage().getUserInfo(account);
	}
	
	/**
	 * Keys are new AccountInfo objects with only name and uin set, and the uin may be 0 if toUin
	 * cannot resolve it.
	 */
	public static HashMap<AccountInfo, A2Ticket> getCachedA2TicketList() {
		final HashMap<String, A2Ticket> ticket_map = getStorage().getA2TicketList();
		final HashMap<AccountInfo, A2Ticket> resu = new HashMap<AccountInfo, A2Ticket>();
		for (final Map.Entry<String, A2Ticket> entry : ticket_map.entrySet()) {
			final AccountInfo ai = new AccountInfo();
			ai.setNameAccount(entry.getKey());
			ai.setUin(toUin(entry.getKey()));
			resu.put(ai, entry.getValue());
		}
		return resu;
	}
	
	/**
	 * Passing null info deletes the record under name; otherwise name is ignored.
	 */
	public static void saveAccountInfo(final String name, final AccountInfo info) {
		if (info != null) {
			getStorage().updateUserInfo(info);
		}
		else {
			getStorage().deleteUserInfo(name);
		}
	}
	
	public static void clearAccountInfo(final String account) {
		saveAccountInfo(account, null);
	}
	
	public static void cacheA2Ticket(final String account, final A2Ticket a2) {
		getStorage().updateA2Ticket(account, a2);
	}
	
	@Deprecated
	public static void cacheB2Ticket(final long uin, final B2Ticket b2) {
	}
	
	public static A2Ticket getCachedA2Ticket(final String account) {
		return getStorage().getA2Ticket(account);
	}
	
	/**
	 * B2 tickets are looked up by the uin's decimal string.
	 */
	public static B2Ticket getCachedB2Ticket(final long uin) {
		return getStorage().getB2Ticket(String.valueOf(uin));
	}
}
