/*
 * Android service that on creation initialises the global context, logging, the binder it hands to
 * every client and the alarm, and sets the suicide switch to its default. It stops the alarm when
 * it is destroyed.
 */
package com.tencent.wns.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.base.Global;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

/**
 * WNS 服务, 运行在自己的进程里; 客户端通过 {@link WnsBinder} 调用它
 */
public class WnsMain extends Service {

	private WnsBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		Global.init(this);
		WnsLog.i(Const.Tag.Main, "WNS service created");
		binder = new WnsBinder();
		WnsAlarm.start();
		WnsSuicide.setEnabled(Const.Extra.DefSuicideEnabled);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes Android recreate the service after its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		WnsAlarm.stop();
		WnsLog.i(Const.Tag.Main, "WNS service destroyed");
		super.onDestroy();
	}
}
