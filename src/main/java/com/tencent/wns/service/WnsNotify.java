/*
 * Delivers service events to the client through a Messenger installed with setMessenger. It also
 * broadcasts push and reborn intents on an action name built from the app's package name.
 * sendEvent packs its arguments into a Message and reports whether it was handed over.
 */
package com.tencent.wns.service;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.base.Global;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.PushData;

import java.io.Serializable;

public class WnsNotify {

	public static final String PUSH_ACTION = String.format(
			"wns.push.to.%s", Global.getPackageName());

	public static final boolean sendEvent(int what) {
		return sendEvent(what, 0, null);
	}

	public static final boolean sendEvent(int what, int arg1) {
		return sendEvent(what, arg1, null);
	}

	public static final boolean sendEvent(int what, int arg1, Object obj) {
		return sendEvent(what, arg1, obj, null);
	}

	public static boolean sendEvent(int what, int arg1, Object arg2,
			String string) {

		// This stays false when no messenger has been set or when send throws RemoteException, so
		// callers can tell that the client was not reached.
		boolean resu = false;
		Messenger messenger = getMessenger();
		if (messenger != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			if (arg2 != null) {
				// String is checked first because it is also Serializable. Integer goes into
				// msg.arg2 rather than the bundle, and a value of any other non-Serializable type
				// is dropped.
				if (arg2 instanceof String) {
					msg.getData().putString("event.extra", arg2.toString());
				} else if (arg2 instanceof Integer) {
					msg.arg2 = (Integer) arg2;
				} else if (arg2 instanceof Long) {
					msg.getData().putLong("event.extra", (Long) arg2);
				} else if (arg2 instanceof Serializable) {
					msg.getData().putSerializable("event.extra",
							(Serializable) arg2);
				}
			}
			if (string != null) {
				msg.getData().putString("event.extra2", string);
			}
			try {
				messenger.send(msg);
				resu = true;
			} catch (RemoteException e) {
			}
		}
		return resu;
	}

	public static void sendPush(PushData pushUp) {
		Intent intent = new Intent(PUSH_ACTION);
		PushData.toIntent(intent, pushUp);
		Global.sendBroadcast(intent);
	}

	public static void sendPush(PushData[] pushes) {
		Intent intent = new Intent(PUSH_ACTION);
		PushData.toIntent(intent, pushes);
		Global.sendBroadcast(intent);
	}

	public static void sendReborn() {
		Intent intent = new Intent(PUSH_ACTION);
		// The reborn broadcast carries only a push type and no PushData.
		intent.putExtra("push.type", Const.Push.TYPE_REBORN);
		Global.sendBroadcast(intent);
	}

	static void setMessenger(Messenger messenger) {
		CLIENT_MESSENGER = messenger;
	}

	public static Messenger getMessenger() {
		return CLIENT_MESSENGER;
	}

	private static Messenger CLIENT_MESSENGER = null;
}
