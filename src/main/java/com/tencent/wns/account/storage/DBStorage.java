/*
 * Stores login tickets and account profiles in a local SQLite database obtained from a DBHelper,
 * using the LoginInfo table for B2 tickets, A2Tickets for A2 tickets and UserInfo for profiles.
 * Each update first deletes the rows for its key and then inserts one new row built by an
 * obtainContentValue overload. Ticket key fields are encrypted on write and decrypted on read with
 * a Cryptor chosen from a stored version number and the account string. Each public method catches
 * database exceptions, logs them through WnsTracer and reports failure as false, null or an empty
 * collection.
 */
package com.tencent.wns.account.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsTracer;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.DesCryptor;
import com.tencent.wns.util.crypt.DesCryptorV9;
import com.tencent.wns.util.crypt.EmptyCryptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库存储管理，保存ticket和账号信息
 */
public class DBStorage extends AbsStorage {

	private static final String TAG = "DBStorage";

	/**
	 * Supplies the SQLiteDatabase for every read and write; destroy closes it and sets this
	 * reference to null.
	 */
	private DBHelper dbHelper;

	public DBStorage(Context context) {
		dbHelper = new DBHelper(context);

	}

	@Override
	public void destroy() {
		// The null check lets destroy be called again without effect once the helper has been
		// released.
		if (dbHelper != null) {
			try {
				dbHelper.close();
			} catch (Exception e) {
				// A close failure is only logged; the reference is still cleared below.
				WnsTracer.autoTrace(16, "Ticket/Account", "dbHelper close exception", e);
			}
			dbHelper = null;
		}
	}

	/**
	 * 更新B2信息，如果Uin为空不保存
	 * 
	 * @param b2
	 * @param account
	 *            账号
	 * @return boolean 更新是否成功
	 */
	@Override
	public boolean updateB2Ticket(String account, B2Ticket b2) {
		boolean ret = true;
		SQLiteDatabase db = dbHelper.getDB();
		// Rejecting an empty account here means no row is ever deleted or written under an empty
		// key.
		if (db == null || TextUtils.isEmpty(account)) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or uin is null", null);
			return false;
		}

		try {
			// Clears the old row so the insert leaves one row per account; its result is ignored
			// because deleting nothing on a first save is normal.
			deleteB2Ticket(account);

			ContentValues values = obtainContentValue(account, b2);
			// insertOrThrow turns a failed insert into an exception, so the catch below returns
			// false instead of the failure passing unnoticed.
			db.insertOrThrow("LoginInfo", null, values);
		} catch (Exception e) {
			ret = false;
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		}

		return ret;
	}

	/**
	 * 根据account获取B2ticket
	 * 
	 * @param account
	 *            账号
	 * @return B2Ticket
	 */
	@Override
	public B2Ticket getB2Ticket(String account) {
		B2Ticket b2Ticket = null;

		SQLiteDatabase db = dbHelper.getDB();
		if (db == null || TextUtils.isEmpty(account)) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or uin is null", null);
			return null;
		}

		Cursor c = null;
		try {
			// The column order here fixes the cursor indexes used below: 0 B2_KEY, 1 GTKEY_B2, 2
			// UID, 3 VERSION, 4 A2Hash.
			String selection = "select B2_KEY,GTKEY_B2,UID,VERSION,A2Hash from LoginInfo where account=?";
			String[] args = new String[] { account };
			c = db.rawQuery(selection, args);

			// Only the first matching row is read; when no row matches, the method returns null.
			if (c != null && c.moveToNext()) {
				int version = c.getInt(3);
				// The stored version picks the cipher, so each row is decoded the way it was
				// written: version 7 gives EmptyCryptor, 8 gives DesCryptor, and 10 gives
				// DesCryptorV9 keyed by this account.
				Cryptor cryptor = getCryptor(version, account);

				b2Ticket = new B2Ticket();
				b2Ticket.setB2(cryptor.decrypt(c.getBlob(0)));
				b2Ticket.setB2Gt(cryptor.decrypt(c.getBlob(1)));
				b2Ticket.setUid(cryptor.decrypt(c.getBlob(2)));
				// A2Hash is stored as a plain integer and needs no decryption.
				b2Ticket.setA2Hash(c.getInt(4));

				// The account string is parsed as the numeric uin, so B2 rows are keyed by the uin
				// written as decimal text.
				b2Ticket.setUin(Long.valueOf(account));
				b2Ticket.setVersion(version);
			}
		} catch (Exception e) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					WnsTracer.autoTrace(16, "Ticket/Account", "cursor close exception", e);
				}
			}
		}

		return b2Ticket;
	}

	/**
	 * 删除b2信息
	 * 
	 * @param account
	 *            账号
	 * @return boolean 更新是否成功
	 */
	@Override
	public boolean deleteB2Ticket(String account) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getDB();
		if (db == null || TextUtils.isEmpty(account)) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or uin is null", null);
			return false;
		}

		try {
			// Returns true only when at least one row was removed, so a missing account yields
			// false.
			int count = db.delete("LoginInfo", "account=?", new String[] { account });
			ret = count > 0;
		} catch (Exception e) {
			ret = false;
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		}
		return ret;
	}

	private ContentValues obtainContentValue(String account, B2Ticket b2) {
		ContentValues values = null;

		if (b2 == null || TextUtils.isEmpty(account)) {
			return null;
		}

		values = new ContentValues();

		// New B2 rows are always written as version 10, which getCryptor maps to DesCryptorV9
		// keyed by the account; storing the version lets getB2Ticket choose the same cipher later.
		int version = 10;
		Cryptor cryptor = getCryptor(version, account);

		values.put("account", account);
		values.put("B2_KEY", cryptor.encrypt(b2.getB2()));
		values.put("GTKEY_B2", cryptor.encrypt(b2.getB2Gt()));
		values.put("UID", cryptor.encrypt(b2.getUid()));
		values.put("VERSION", version);
		values.put("A2Hash", b2.getA2Hash());

		return values;
	}

	/**
	 * a2参数创建
	 * 
	 * @param account
	 * @param a2
	 * @return
	 */
	private ContentValues obtainContentValue(String account, A2Ticket a2) {
		ContentValues values = null;

		if (a2 == null || TextUtils.isEmpty(account)) {
			return null;
		}

		values = new ContentValues();

		// A2 rows are also tagged version 10, but getA2Cryptor ignores the version, so the tag
		// does not change how a2 is encrypted.
		int version = 10;
		Cryptor cryptor = getA2Cryptor(version, account);

		values.put("account", account);
		// Only the a2 field is encrypted; skey, vkey, openid and openkey are stored as given.
		values.put("a2", cryptor.encrypt(a2.getA2()));
		values.put("skey", a2.getSkey());
		values.put("vkey", a2.getVkey());
		values.put("openid", a2.getOpenid());
		values.put("openkey", a2.getOpenkey());
		values.put("version", version);

		return values;
	}

	/**
	 * 用户信息参数构造
	 * 
	 * @param userInfo
	 * @return
	 */
	private ContentValues obtainContentValue(AccountInfo userInfo) {
		if (null == userInfo) {
			return null;
		}

		ContentValues values = new ContentValues();

		values.put("age", userInfo.getAge());
		values.put("faceId", userInfo.getFaceId());
		values.put("gender", userInfo.getGender());
		// The column key is spelled longinTime, the same name the read methods and the DESC sort
		// in getUserInfoList use, so all of them must change together.
		values.put("longinTime", userInfo.getLoginTime());
		values.put("nickName", userInfo.getNickName());
		values.put("loginType", userInfo.getLoginType());
		values.put("sig", userInfo.getA1());
		values.put("skey", userInfo.getSkey());
		// The account column holds getNameAccount and the uin column holds getUinStr;
		// updateUserInfo deletes by each of these keys.
		values.put("account", userInfo.getNameAccount());
		values.put("uin", userInfo.getUinStr());

		return values;
	}

	/**
	 * 获取当前用户信息，通过account查询
	 * 
	 * @param account
	 * @return AccountInfo
	 */
	@Override
	public AccountInfo getUserInfo(String account) {
		AccountInfo userInfo = null;

		SQLiteDatabase db = dbHelper.getDB();
		// Only null is rejected here, so an empty account string still runs the query.
		if (db == null || account == null) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or uin is null", null);
			return null;
		}

		Cursor cursor = null;
		try {
			String whereClause = "account=?";
			String[] whereArgs = new String[] { account };

			cursor = db.query("UserInfo", null, whereClause, whereArgs, null, null, null);
			if (cursor != null && cursor.moveToNext()) {

				// Columns are looked up by name, so the table's column order does not matter; sig
				// is filled from the value that obtainContentValue took from getA1.
				userInfo = new AccountInfo(cursor.getString(cursor.getColumnIndex("account")),
						cursor.getString(cursor.getColumnIndex("uin")), cursor.getInt(cursor.getColumnIndex("loginType")), cursor.getLong(cursor
								.getColumnIndex("longinTime")), cursor.getInt(cursor.getColumnIndex("age")), cursor.getInt(cursor
								.getColumnIndex("gender")), cursor.getInt(cursor.getColumnIndex("faceId")), cursor.getString(cursor
								.getColumnIndex("nickName")), cursor.getBlob(cursor.getColumnIndex("sig")), cursor.getBlob(cursor
								.getColumnIndex("skey")));
			}
		} catch (Exception e) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					WnsTracer.autoTrace(16, "Ticket/Account", "cursor close exception", e);
				}
			}
		}

		return userInfo;
	}

	/**
	 * 更新userInfo信息
	 * 
	 * @param userInfo
	 * @return
	 */
	@Override
	public boolean updateUserInfo(AccountInfo userInfo) {
		boolean ret = true;
		SQLiteDatabase db = dbHelper.getDB();
		if (db == null || userInfo == null) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or AccountInfo is null", null);
			return false;
		}

		try {
			// 更新前先按account和uin删除旧记录
			deleteUserInfo(userInfo.getNameAccount());
			// The second delete removes a row that shares this uin but is stored under another
			// account name, which the delete by account would leave beside the new row.
			deleteUserInfo(userInfo.getUin());

			ContentValues values = obtainContentValue(userInfo);
			db.insertOrThrow("UserInfo", null, values);
		} catch (Exception e) {
			ret = false;
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		}

		return ret;
	}

	/**
	 * 删除一条UserInfo记录
	 * 
	 * @param account
	 *            账号
	 * @return 更新是否成功
	 */
	@Override
	public boolean deleteUserInfo(String account) {
		// ret starts true and is only ever set true again, so the result is true whenever no
		// exception occurs, even when no row was deleted.
		boolean ret = true;

		SQLiteDatabase db = dbHelper.getDB();
		if (db == null || account == null) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or account is null", null);
			return false;
		}

		try {
			String whereClause = "account=?";
			String[] whereArgs = new String[] { account };

			int deleteNum = db.delete("UserInfo", whereClause, whereArgs);
			if (deleteNum > 0) {
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		}
		return ret;
	}

	/**
	 * 删除一条UserInfo记录
	 * 
	 * @param uin
	 *            用户uin
	 * @return 更新是否成功
	 */
	public boolean deleteUserInfo(long uin) {
		boolean ret = true;

		SQLiteDatabase db = dbHelper.getDB();
		if (db == null) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db is null", null);
			return false;
		}

		try {
			String whereClause = "uin=?";
			// The uin is matched as decimal text, for example 10001 becomes "10001", the same form
			// getUinStr presumably writes into the uin column.
			String[] whereArgs = new String[] { String.valueOf(uin) };

			int deleteNum = db.delete("UserInfo", whereClause, whereArgs);
			if (deleteNum > 0) {
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		}
		return ret;
	}

	/**
	 * 获取当前本地所有用户列表
	 * 
	 * @return
	 */
	@Override
	public List<AccountInfo> getUserInfoList() {
		SQLiteDatabase db = dbHelper.getDB();
		// The list is created before the null check, so callers always get a list, empty when the
		// database is unavailable.
		List<AccountInfo> mapUserInfos = new ArrayList<AccountInfo>();
		if (db == null) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db is null", null);
			return mapUserInfos;
		}

		Cursor cursor = null;
		try {

			// Sorting on longinTime descending puts the most recent login first.
			cursor = db.query("UserInfo", null, null, null, null, null, "longinTime DESC");

			while (cursor != null && cursor.moveToNext()) {
				AccountInfo userInfo = new AccountInfo(cursor.getString(cursor.getColumnIndex("account")), cursor.getString(cursor
						.getColumnIndex("uin")), cursor.getInt(cursor.getColumnIndex("loginType")), cursor.getLong(cursor
						.getColumnIndex("longinTime")), cursor.getInt(cursor.getColumnIndex("age")), cursor.getInt(cursor.getColumnIndex("gender")),
						cursor.getInt(cursor.getColumnIndex("faceId")), cursor.getString(cursor.getColumnIndex("nickName")), cursor.getBlob(cursor
								.getColumnIndex("sig")), cursor.getBlob(cursor.getColumnIndex("skey")));

				mapUserInfos.add(userInfo);
			}
		} catch (Exception e) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					WnsTracer.autoTrace(16, "Ticket/Account", "cursor close exception", e);
				}
			}
		}

		return mapUserInfos;
	}

	/**
	 * 获取Cryptor，用于加密B2ticket内容
	 * 
	 * @param version
	 *            加密版本
	 * @param key
	 *            加密的key
	 * @return
	 */
	private Cryptor getCryptor(int version, String key) {
		Cryptor cryptor = null;
		// Versions below 8 read unencrypted data, version 8 uses DesCryptor without an account
		// key, and any higher version uses DesCryptorV9 keyed by the account.
		if (version < 8) {
			cryptor = new EmptyCryptor();
		} else if (version == 8) {
			cryptor = new DesCryptor(Global.getContext());
		} else {
			cryptor = new DesCryptorV9(Global.getContext(), key);
		}
		return cryptor;
	}

	/**
	 * 获取获取加密方式
	 * 
	 * @param version
	 * @param key
	 * @return
	 */
	private Cryptor getA2Cryptor(int version, String key) {
		Cryptor cryptor = null;
		// The version argument is not used; A2 data always uses DesCryptorV9 keyed by the account,
		// so reads must pass the same account that was used for writing.
		cryptor = new DesCryptorV9(Global.getContext(), key);
		return cryptor;
	}

	/**
	 * 更新A2信息，如果account为空不保存
	 * 
	 * @param a2
	 * @param account
	 *            账号
	 * @return boolean 更新是否成功
	 */
	@Override
	public boolean updateA2Ticket(String account, A2Ticket a2) {
		boolean ret = true;
		SQLiteDatabase db = dbHelper.getDB();
		if (db == null || TextUtils.isEmpty(account)) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or account is null", null);
			return false;
		}

		try {
			// As with B2, removing the old row first keeps at most one A2 row per account.
			deleteA2Ticket(account);

			ContentValues values = obtainContentValue(account, a2);
			db.insertOrThrow("A2Tickets", null, values);
		} catch (Exception e) {
			ret = false;
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		}

		return ret;
	}

	/**
	 * 根据account获取A2ticket
	 * 
	 * @param account
	 *            账号
	 * @return A2Ticket
	 */
	@Override
	public A2Ticket getA2Ticket(String account) {
		A2Ticket a2Ticket = null;

		SQLiteDatabase db = dbHelper.getDB();
		if (db == null || TextUtils.isEmpty(account)) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or account is null", null);
			return null;
		}

		Cursor c = null;
		try {
			String sql = "select a2,skey,vkey,openid,openkey,version from A2Tickets where account=?";
			c = db.rawQuery(sql, new String[] { account });

			if (c != null && c.moveToNext()) {
				// The version is copied onto the ticket but does not affect decryption, since
				// getA2Cryptor ignores it.
				int version = c.getInt(5);
				Cryptor cryptor = getA2Cryptor(version, account);

				a2Ticket = new A2Ticket();
				a2Ticket.setA2(cryptor.decrypt(c.getBlob(0)));
				a2Ticket.setSkey(c.getBlob(1));
				a2Ticket.setVkey(c.getBlob(2));
				a2Ticket.setOpenid(c.getBlob(3));
				a2Ticket.setOpenkey(c.getBlob(4));
				a2Ticket.setVersion(version);
			}
		} catch (Exception e) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					WnsTracer.autoTrace(16, "Ticket/Account", "cursor close exception", e);
				}
			}
		}

		return a2Ticket;
	}

	/**
	 * 根据条件删除a2ticket
	 * 
	 * @param account
	 *            账号
	 * @return boolean 更新是否成功
	 */
	@Override
	public boolean deleteA2Ticket(String account) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getDB();
		if (db == null || TextUtils.isEmpty(account)) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or account is null", null);
			return false;
		}

		try {
			int count = db.delete("A2Tickets", "account=?", new String[] { account });
			ret = count > 0;
		} catch (Exception e) {
			ret = false;
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		}
		return ret;
	}

	/**
	 * 获取所有A2ticket
	 * 
	 * @return
	 */
	@Override
	public HashMap<String, A2Ticket> getA2TicketList() {
		SQLiteDatabase db = dbHelper.getDB();
		HashMap<String, A2Ticket> mapA2Tickets = new HashMap<String, A2Ticket>();
		if (db == null) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db is null", null);
			return mapA2Tickets;
		}

		Cursor cursor = null;
		try {
			// The account DESC ordering does not carry into the returned HashMap, which keeps no
			// order; each account becomes one key, and a later row with the same account would
			// replace an earlier one.
			cursor = db.query("A2Tickets", null, null, null, null, null, "account DESC");
			while (cursor != null && cursor.moveToNext()) {
				int version = cursor.getInt(cursor.getColumnIndex("version"));
				String account = cursor.getString(cursor.getColumnIndex("account"));
				// Each row is decrypted with its own account as the key, matching how
				// updateA2Ticket encrypted it.
				Cryptor cryptor = getA2Cryptor(version, account);
				
				A2Ticket a2Ticket = new A2Ticket();
				a2Ticket.setA2(cryptor.decrypt(cursor.getBlob(cursor.getColumnIndex("a2"))));
				a2Ticket.setSkey(cursor.getBlob(cursor.getColumnIndex("skey")));
				a2Ticket.setVkey(cursor.getBlob(cursor.getColumnIndex("vkey")));
				a2Ticket.setOpenid(cursor.getBlob(cursor.getColumnIndex("openid")));
			    a2Ticket.setOpenkey(cursor.getBlob(cursor.getColumnIndex("openkey")));
				mapA2Tickets.put(account, a2Ticket);
			}
		} catch (Exception e) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					WnsTracer.autoTrace(16, "Ticket/Account", "cursor close exception", e);
				}
			}
		}

		return mapA2Tickets;
	}

	/**
	 * 删除表所有数据
	 * 
	 * @param tableName
	 * @return
	 */
	@Override
	public boolean dropTable(String tableName) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getDB();
		// The table name is used as given, so it must be one of the table names this class writes.
		if (db == null || TextUtils.isEmpty(tableName)) {
			WnsTracer.autoTrace(16, "Ticket/Account", "db or tableName is null", null);
			return ret;
		}
		try {
			// A delete with no where clause removes every row, but the table and its schema remain
			// in place.
			db.delete(tableName, null, null);
			ret = true;
		} catch (Exception e) {
			ret = false;
			WnsTracer.autoTrace(16, "Ticket/Account", "db exception", e);
		}
		return ret;
	}

}
