/*
 * Checks the push path from the WNS layer to the app. The first test registers a PushManager
 * listener, signs in account 10002 and keeps having account 10001 invite it at the backend until a
 * push carrying WnsPushProvider.PushData arrives, then reads the inviter's nick from it. The
 * second skips the network: it swaps BusinessPush's listener for one that refuses the first offer,
 * feeds the same encoded push in twice, and puts the app's listener back in a finally block so
 * later code still gets pushes.
 */
package com.tencent.loverzone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.activity.LoadingActivity;
import com.tencent.snslib.connectivity.push.PushEvent;
import com.tencent.snslib.connectivity.push.PushListener;
import com.tencent.snslib.connectivity.push.PushManager;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.data.push.BusinessPushListener;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.WupTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WnsPushProviderTest {

    @Test
    public void aPushReachesAPushListener() throws Exception {
        // Set by the listener on the main thread and read by the polling lambda; the
        // AtomicReference makes that handoff visible.
        final AtomicReference<WnsPushProvider.PushData> pushed = new AtomicReference<WnsPushProvider.PushData>();
        PushManager.getInstance().addPushListener(new PushListener() {
            // Only events whose data is PushData get to onPushReceived.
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
            // The invite is sent again on every poll while nothing has arrived, so one invite made
            // too early is not the only try.
            if (pushed.get() == null) {
                AppHost.backend().handle(10001, "sweet_pair_invite", new JSONObject().put("fuin", "10002"));
            }
            return pushed.get() != null;
        }));
        assertEquals("Alice", pushed.get().data.getString("nick"));
    }

    @Test
    public void aPushNotTakenIsOfferedAgainWhenTheServerSendsItAgain() throws Exception {
        AppHost.start();
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        final List<Integer> offered = new ArrayList<Integer>();
        // Keeps the app's own listener so the finally block can restore it.
        BusinessPushListener app = BusinessPush.Instance().getListener();
        BusinessPush.Instance().setListener(new BusinessPushListener() {
            public boolean notifyListener(long uin, ArrayList<STMsg> msgs) {
                // Records how many messages each offer carried.
                offered.add(msgs.size());
                // the first time, nothing takes it
                return offered.size() > 1;
            }
        });
        try {
            long time = System.currentTimeMillis();
            ArrayList<STMsg> msgs = new ArrayList<STMsg>();
            // One message stamped with the current time; the push is built once and handled twice,
            // so the second is an exact repeat.
            msgs.add(new STMsg(time, "{}".getBytes(), (byte) 1, 0, ""));
            QmfDownstream push = new QmfDownstream(0, 10002, 0, null, 0, "wns.push",
                    WupTool.encodeWup(new Push(time, "", msgs)), null);
            // The listener refuses this first offer, so the repeat below must be offered again
            // instead of being dropped.
            BusinessPush.Instance().handlePush(push);
            BusinessPush.Instance().handlePush(push);
        } finally {
            BusinessPush.Instance().setListener(app);
        }
        // Offered twice, with one message each time.
        assertEquals(Arrays.asList(1, 1), offered);
    }

}
