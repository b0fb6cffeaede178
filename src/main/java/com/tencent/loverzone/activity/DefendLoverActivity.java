/*
 * Hosts a native Cocos2d-x game and gives it static entry points back into Android. onCreate
 * stores the activity and a Handler in static fields, and onDestroy nulls them, so every entry
 * point does nothing once the activity is gone. share and gameOver post their work to the handler
 * rather than running it on the calling thread. reportEvent forwards statistics events, and
 * vibrate drives the system vibrator.
 */
package com.tencent.loverzone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import com.google.inject.Inject;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.snslib.statistics.TSLog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxActivity;

public class DefendLoverActivity extends Cocos2dxActivity {
	static {
		// Runs when the class is initialized, before any instance's onCreate, so the native code
		// is linked before the game starts.
		System.loadLibrary("defendlover");
	}

	/**
	 * Shared by all the static methods; non-null only between onCreate and onDestroy.
	 */
	private static Handler sHandler;
	private static Context sContext;

    @Inject
    private ActivityRouter mActivityRouter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sHandler = new Handler();
		sContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		sHandler = null;
		sContext = null;	
	}

	public static void share(final int score, final int rank) {
		// Read once: onDestroy may clear the statics before the post or the runnable runs.
		final Context context = sContext;
		final Handler handler = sHandler;
		if (context != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, AnniversaryShareActivity.class);
					intent.putExtra("extra_defend_lover_score", score);
					intent.putExtra("extra_defend_lover_rank", rank);
					try {
						context.startActivity(intent);
					} catch (Exception e){
						TSLog.e("Failed to launch AnniversaryShareActivity from Game", e);
					}
				}
			});
		}		
	}

	public static void gameOver() {
		final Context context = sContext;
		final Handler handler = sHandler;
		if (context != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					((Activity)context).finish();
				}	
			});
		}
	}

	public static void reportEvent(String eventKey, String name, String value) {
		// Events are dropped when no activity is alive. A name/value pair is sent only when both
		// are non-null; otherwise only the key is tracked.
		if (sContext != null && sHandler != null) {
			if (name != null && value != null) {
				NameValuePair nvp = new BasicNameValuePair(name, value);
				StatUtil.trackEvent(eventKey, nvp);
			} else {
				StatUtil.trackEvent(eventKey);
			}
		}
	}

	public static void vibrate(long milliseconds) {
		if (sContext != null) {
			Vibrator vibrator = (Vibrator)sContext.getSystemService(VIBRATOR_SERVICE);
			if (vibrator != null) {
				// For example, 200 vibrates for 200 ms, while 0 or any negative value stops an
				// ongoing vibration.
				if (milliseconds > 0)
					vibrator.vibrate(milliseconds);
				else
					vibrator.cancel();
			}
		}
	}
}
