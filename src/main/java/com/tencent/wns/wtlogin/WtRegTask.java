/*
 * Runs one registration step on the shared login helper, choosing the helper call from the action
 * number in its arguments. The task id is built from the action alone, so two tasks for the same
 * action share an id whatever their account. When the call does not return STARTED, the task
 * finishes at once with a WtRegResult holding the action and the returned code; otherwise run
 * returns without finishing it.
 */
package com.tencent.wns.wtlogin;

import com.tencent.wns.data.Const;
import com.tencent.wns.ipc.RemoteData;

/**
 * 注册任务; 每个动作同时只有一个
 */
public class WtRegTask extends WtBaseTask {

	private final RemoteData.RegArgs args;

	public WtRegTask(RemoteData.RegArgs args) {
		this.args = args;
		// Account and app id are copied to the base task here, so the base class has them before
		// run is ever called.
		setNameAccount(args.getNameAccount());
		setAppId(args.getAppId());
	}

	/**
	 * For action 3 this gives "#reg#3"; the prefix keeps these ids apart from state-pass ids such
	 * as "#statepass#3".
	 */
	public static String getId(int action) {
		return "#reg#" + action;
	}

	@Override
	public String getTaskId() {
		return getId(args.getAction());
	}

	@Override
	public void run() {
		WtBaseHelper helper = WtHelper.getHelper();
		int ret;
		switch (args.getAction()) {
		case Const.WtLogin.REG_QUERY_ACCOUNT:
			ret = helper.queryAccount(args.getNameAccount(), args.getType(), args.getAppId());
			break;
		case Const.WtLogin.REG_SUBMIT_MOBILE:
			ret = helper.submitMobile(args.getMobile(), args.getAppName(), args.getAppId(), args.getAppVersion(),
					args.getCountry(), args.getLanguage(), args.getSigPicType());
			break;
		case Const.WtLogin.REG_RESEND_DOWN_MSG:
			ret = helper.resendDownloadMsg();
			break;
		case Const.WtLogin.REG_QUERY_UPMSG_STATUS:
			ret = helper.queryUploadMsgStatus();
			break;
		case Const.WtLogin.REG_SUBMIT_CHECKMSG:
			ret = helper.submitCheckMsg(args.getCheckMsg());
			break;
		case Const.WtLogin.REG_SUBMIT_PASSWORD:
			ret = helper.submitPassword(args.getCheckMsg(), args.getCgiMsg(), args.getPassword(), args.getType());
			break;
		default:
			// An unknown action gets -1 as its code, which then goes through the same STARTED
			// check as a real helper call.
			ret = -1;
			break;
		}
		if (ret != STARTED) {
			WtRegResult result = new WtRegResult();
			result.setAction(args.getAction());
			result.setErrCode(ret);
			finish(result);
		}
	}
}
