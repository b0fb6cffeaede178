/*
 * Verifies or closes a two-dimensional code on the shared login helper. Only STATEPASS_VERIFY
 * verifies; every other action number closes. When the helper does not return STARTED, the task
 * finishes at once with a WtStatePassResult holding the action and the code.
 */
package com.tencent.wns.wtlogin;

import com.tencent.wns.data.Const;
import com.tencent.wns.ipc.RemoteData;

/**
 * 状态验证(二维码确认/关闭)任务
 */
public class WtStatePassTask extends WtBaseTask {

	private final RemoteData.StatePassArgs args;

	public WtStatePassTask(RemoteData.StatePassArgs args) {
		this.args = args;
		setNameAccount(args.getNameAccount());
		setAppId(args.getAppId());
	}

	public static String getId(int action) {
		return "#statepass#" + action;
	}

	@Override
	public String getTaskId() {
		return getId(args.getAction());
	}

	@Override
	public void run() {
		WtBaseHelper helper = WtHelper.getHelper();
		// The code string becomes bytes in the platform default charset; a null code stays null
		// for both helper calls.
		byte[] code = args.getCode() == null ? null : args.getCode().getBytes();
		int ret;
		if (args.getAction() == Const.WtLogin.STATEPASS_VERIFY) {
			ret = helper.verify2DCode(args.getNameAccount(), args.getAppId(), args.isClose(), code, null, args.getVersion());
		} else {
			ret = helper.close2DCode(args.getNameAccount(), args.getAppId(), null, args.getVersion(),
					code == null ? null : new byte[][] { code });
		}
		if (ret != STARTED) {
			WtStatePassResult result = new WtStatePassResult();
			result.setAction(args.getAction());
			result.setErrCode(ret);
			finish(result);
		}
	}
}
