/*
 * Login SDK task that picks one helper call from its action. Unless the helper reports the call as
 * started, the task completes at once with the returned code as its error. Its task id is built
 * from the account, app id and sub app id, so that results coming back can be matched to the task.
 */
package com.tencent.wns.wtlogin;

import com.tencent.wns.account.AccountDB;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.Const;

/**
 * 登录 SDK 的登录任务; 动作见 {@link Const.WtLogin}
 */
public class WtLoginTask extends WtBaseTask {

	/**
	 * Chooses the helper call in run and the form of the id in getTaskId.
	 */
	private final int action;
	private final byte[] data;
	private final long srcAppId;
	private final long subAppId;

	public WtLoginTask(String nameAccount, int action, byte[] data, long srcAppId, long dstAppId, long subAppId) {
		setNameAccount(nameAccount);
		setAppId(dstAppId);
		this.action = action;
		this.data = data;
		this.srcAppId = srcAppId;
		this.subAppId = subAppId;
	}

	/**
	 * 与登录 SDK 回调里的 appId/subAppId 对应
	 */
	public static String getId(String nameAccount, long appId, long subAppId) {
		// Example: account "a", app id 5 and sub app id 0 give "#a#5#0".
		return "#" + nameAccount + "#" + appId + "#" + subAppId;
	}

	/**
	 * 验证码类的回调不带 appId, 子 appId 为 -1(提交)或 -2(刷新)
	 */
	@Override
	public String getTaskId() {
		switch (action) {
		case Const.WtLogin.ACTION_VERIFY_CODE:
			return getId(getNameAccount(), 0, -1);
		case Const.WtLogin.ACTION_REFRESH_VERIFY_CODE:
			return getId(getNameAccount(), 0, -2);
		case Const.WtLogin.ACTION_OPEN_PLATFORM:
			// Open-platform ids always use the fixed open-platform app id, whatever dstAppId was.
			return getId(getNameAccount(), Const.WtLogin.APPID_OPEN_PLATFORM, subAppId);
		default:
			return getId(getNameAccount(), getAppId(), subAppId);
		}
	}

	public void setListener(final WtLoginListener listener) {
		setListener(new WtBaseListener() {
			@Override
			public void onTaskComplete(WtBaseTask task, WtBaseResult result) {
				// The casts assume the task completes with itself and a WtLoginResult.
				listener.onWtLoginComplete((WtLoginTask) task, (WtLoginResult) result);
			}
		});
	}

	public int getAction() {
		return action;
	}

	@Override
	public void run() {
		WtBaseHelper helper = WtHelper.getHelper();
		String name = getNameAccount();
		int ret;
		switch (action) {
		case Const.WtLogin.ACTION_PASSWORD:
			ret = helper.login(name, getAppId(), subAppId, null, data, null);
			break;
		case Const.WtLogin.ACTION_PASSWORD_SIG:
			AccountInfo info = AccountDB.getAccountInfo(name);
			// Logs in with the stored A1 of this account, or with null when none is saved.
			ret = helper.login(name, getAppId(), subAppId, null, null, info == null ? null : info.getA1());
			break;
		case Const.WtLogin.ACTION_A2:
			// Uses the source app id and passes the target app id separately.
			ret = helper.login(name, srcAppId, subAppId, getAppId());
			break;
		case Const.WtLogin.ACTION_SYNC_FROM_MSF:
			ret = helper.sync(name, getAppId(), subAppId, null, null, null);
			break;
		case Const.WtLogin.ACTION_VERIFY_CODE:
			ret = helper.login(name, data);
			break;
		case Const.WtLogin.ACTION_REFRESH_VERIFY_CODE:
			ret = helper.refresh(name);
			break;
		case Const.WtLogin.ACTION_OPEN_PLATFORM:
			if (getAppId() == Const.WtLogin.APPID_OPEN_PLATFORM) {
				ret = helper.open(name, srcAppId, subAppId);
				break;
			}
			// 非 ISP 账号不经登录 SDK, 由 wns.loginnouin 认证
			ret = 0;
			break;
		default:
			// Unknown actions finish at once with InvalidParams.
			ret = Const.Login.InvalidParams;
			break;
		}
		// STARTED means the outcome arrives later; any other code, 0 included, finishes the task
		// now.
		if (ret != STARTED) {
			WtLoginResult result = new WtLoginResult();
			result.setErrCode(ret);
			finish(result);
		}
	}
}
