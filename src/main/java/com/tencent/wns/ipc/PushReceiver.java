/*
 * Base broadcast receiver for pushes sent to this app. It accepts only intents whose action
 * matches a name built from the package name, then dispatches on the "push.type" extra. Business
 * pushes are decoded into PushData and passed to onPushReceived. Reborn notices call onRebornTime.
 * Any other type is ignored. Register it with start or in the manifest.
 */
package com.tencent.wns.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.base.Global;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.PushData;

public abstract class PushReceiver extends BroadcastReceiver {

	/**
	 * Built from the package name, so the action differs for each app that includes this receiver.
	 */
	public static String PUSH_ACTION = String.format("wns.push.to.%s", Global.getPackageName());

	public PushReceiver() {

	}

	/**
	 * 使一个PushReceiver生效，需要调用此方法注册
	 * 
	 * 也可以在xml中注册
	 */
	public void start() {
		IntentFilter intentFilter = new IntentFilter(PUSH_ACTION);
		Global.registerReceiver(this, intentFilter);
	}

	/**
	 * 注销此PushReceiver
	 */
	public void stop() {
		Global.unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if( PUSH_ACTION.equals(action) )
		{
		    // A missing extra defaults to TYPE_NONE, which matches neither branch, so the intent
		    // is ignored.
		    int type = intent.getIntExtra("push.type", Const.Push.TYPE_NONE);
		    if (type == Const.Push.TYPE_BIZ_PUSH)
		    {
		        PushData[] pushes = PushData.fromIntent(intent);
		        // The boolean returned by onPushReceived is not used here.
		        onPushReceived(pushes);
		    }
		    else if (type == Const.Push.TYPE_REBORN)
		    {
		        onRebornTime();
		    }
		}
	}

	/**
	 * Does nothing by default; subclasses override it to react to reborn notices.
	 */
	public void onRebornTime() {	    
	}
	
	/**
	 * 重新实现本方法，以得到推送
	 * @param pushes Push数据集合
	 */
	public abstract boolean onPushReceived(PushData[] pushes);

}
