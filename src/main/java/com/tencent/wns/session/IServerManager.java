/*
 * Strategy the session manager asks for servers: reset gives the first batch to try in parallel,
 * getNext gives the next batch after each failure, and save records the one that worked.
 */
package com.tencent.wns.session;

/**
 * 接入服务器选择策略
 */
public abstract class IServerManager {

	/**
	 * @return 开始时并行尝试的服务器
	 */
	public abstract ServerProfile[] reset(boolean clearAll);

	public abstract boolean isNeedReset();

	/**
	 * @param failed 刚失败的服务器
	 * @return 接下来要尝试的服务器, 没有了则为 null
	 */
	public abstract ServerProfile[] getNext(ServerProfile failed, int scenario);

	/**
	 * 记住连接成功的服务器
	 */
	public abstract boolean save(ServerProfile profile);
}
