package com.tencent.wns.account.storage;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;

import java.util.HashMap;
import java.util.List;

/**
 * 帐号存储Storage
 *
 */
public abstract class AbsStorage {

	/**
	 * 添加或替新b2
	 *
	 * @param uin uin
	 * @param b2ticket b2票据
	 * @return 添加结果
	 */
	abstract public boolean updateB2Ticket(String uin, B2Ticket b2ticket);

	/**
	 * 删除B2
	 *
	 * @param uin uin
	 * @return 删除结果
	 */
	abstract public boolean deleteB2Ticket(String uin);

	/**
	 * 取单个b2
	 * @param uin uin
	 * @return b2
	 */
	abstract public B2Ticket getB2Ticket(String uin);

	/**
	 *根据Uin取用户信息
	 *
	 * @param uin uin
	 * @return AccountInfo 信息
	 */
	public abstract AccountInfo getUserInfo(String uin);

	/**
	 *得到用户列表
	 *
	 * @return  AccountInfo列表
	 */
	public abstract List<AccountInfo> getUserInfoList();

	/**
	 * 更新UserInfo
	 * @param userinfo AccountInfo信息
	 * @return  更新情况
	 */
	public abstract boolean updateUserInfo(AccountInfo userinfo);

	/**
	 * 删除User
	 * @param uin uin
	 * @return  删除情况
	 */
	public abstract boolean deleteUserInfo(String uin);

	/**
	 * Declared without a boolean result, unlike the update and delete methods, so a failure here
	 * is not reported to the caller.
	 */
	public abstract void destroy();

	/**
	 * A2 tickets use the same uin key as the B2 and user info methods above.
	 */
	public abstract A2Ticket getA2Ticket(String uin);
	
	public abstract HashMap<String, A2Ticket> getA2TicketList();

	public abstract boolean updateA2Ticket(String uin, A2Ticket a2ticket);

	public abstract boolean deleteA2Ticket(String uin);

	/**
	 * The table names this package creates are the TABLE_ constants in DBColumns.
	 */
	public abstract boolean dropTable(String tableName);
}
