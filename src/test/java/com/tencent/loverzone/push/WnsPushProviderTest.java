package com.tencent.loverzone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.activity.LoadingActivity;
import com.tencent.snslib.connectivity.push.PushEvent;
import com.tencent.snslib.connectivity.push.PushListener;
import com.tencent.snslib.connectivity.push.PushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WnsPushProviderTest {

    @Test
    public void aPushReachesAPushListener() throws Exception {
        final AtomicReference<WnsPushProvider.PushData> pushed = new AtomicReference<WnsPushProvider.PushData>();
        PushManager.getInstance().addPushListener(new PushListener() {
            public boolean test(PushEvent event) {
                return event.getData() instanceof WnsPushProvider.PushData;
            }

            public boolean shouldPostToMainThread() {
                return true;
            }

            public boolean onPushReceived(PushEvent event) {
                pushed.set((WnsPushProvider.PushData) event.getData());
                return true;
            }
        }, 30);
        AppHost.start();
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(AppHost.signIn("10002", "bob123"));
        // The launcher registers the signed-in device for the backend's pushes.
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The partner invites through the backend; the app hears of it by a push once its
        // push registration reached the server.
        assertTrue(AppHost.waitFor(30000, () -> {
            if (pushed.get() == null) {
                AppHost.backend().handle(10001, "sweet_pair_invite", new JSONObject().put("fuin", "10002"));
            }
            return pushed.get() != null;
        }));
        assertEquals("Alice", pushed.get().data.getString("nick"));
    }

}
