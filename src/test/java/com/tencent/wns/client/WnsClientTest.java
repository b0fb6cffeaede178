/*
 * Checks that WnsClient calls to the sign-in service come back to their callbacks. Every callback
 * writes its result into the one slot mResult, and await() waits for that slot and empties it, so
 * calls must run one at a time: make a call, await it, then make the next. The first test signs an
 * account in through AppHost and walks through ticket refresh, code submission, state-pass
 * checking and the two registration steps. The second starts three WtRegTasks, only two of which
 * have a listener, and expects exactly those two to report. It then checks that a client with
 * suicide disabled still runs work handed to ASYNC.
 */
package com.tencent.wns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.activity.LoadingActivity;
import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.wtlogin.WtBaseListener;
import com.tencent.wns.wtlogin.WtHelper;
import com.tencent.wns.wtlogin.WtRegTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The client's other sign-in calls reach the sign-in service and come back to their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class WnsClientTest {

    /**
     * The slot shared by every callback in this class. If two calls were outstanding at once, the
     * later result could overwrite the earlier one before await() takes it.
     */
    private final AtomicReference<RemoteData> mResult = new AtomicReference<RemoteData>();

    private RemoteData await() throws Exception {
        // Polls for up to 20 000 ms until a callback has stored a result and fails the test if
        // none arrives. getAndSet(null) then empties the slot, so the next await() can only see
        // the result of the next call.
        assertTrue(AppHost.waitFor(20000, () -> mResult.get() != null));
        return mResult.getAndSet(null);
    }

    /**
     * The register and auth callbacks ignore the arguments they are given and store only the
     * result. The test casts that result back to the type the call it just made returns.
     */
    private RemoteCallback.RegCallback reg() {
        return new RemoteCallback.RegCallback() {
            public void onRegisterFinished(RemoteData.RegArgs input, RemoteData.RegResult result) {
                mResult.set(result);
            }
        };
    }

    private RemoteCallback.AuthCallback auth() {
        return new RemoteCallback.AuthCallback() {
            public void onAuthFinished(RemoteData.AuthArgs input, RemoteData.AuthResult result) {
                mResult.set(result);
            }
        };
    }

    @Test
    public void signInCallsComeBackToTheirCallbacks() throws Exception {
        // The host app must be running, its loading activity set up and the account signed in
        // before the client starts its service and any call below is made.
        AppHost.start();
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(AppHost.signIn("10001", "alice123"));
        WnsClient client = new WnsClient(new Client(1000350, 1, "1.0", "1", "V1_AND_LOVERZONE_1.0", 0));
        client.startService(null);

        // Each call below is followed by await() before the next one is made, because all of them
        // report through the same slot.
        client.authRefreshTickets("10001", auth());
        RemoteData.AuthResult refreshed = (RemoteData.AuthResult) await();
        assertEquals(0, refreshed.getResultCode());
        assertNotNull(refreshed.getA2Ticket().getA2());

        client.authSubmitCode("10001", "k7x2".getBytes(), auth());
        assertEquals(0, ((RemoteData.AuthResult) await()).getResultCode());

        client.statepassVerify("10001", false, "2d-code", 1, new RemoteCallback.StatePassCallback() {
            public void onStatePassFinished(RemoteData.StatePassArgs input, RemoteData.StatePassResult result) {
                mResult.set(result);
            }
        });
        assertEquals(0, ((RemoteData.StatePassResult) await()).getResultCode());

        // Submitting a mobile number is expected to report action 210. The upload-status query
        // that follows is expected to report 230.
        client.regSubmitMobile("13800001234", "LoverZone", "1.0", 86, 2052, 0, reg());
        RemoteData.RegResult registered = (RemoteData.RegResult) await();
        assertEquals(0, registered.getResultCode());
        assertEquals(210, registered.getAction());

        client.regQueryUploadMsgStatus(reg());
        RemoteData.RegResult status = (RemoteData.RegResult) await();
        assertEquals(0, status.getResultCode());
        assertEquals(230, status.getAction());
    }

    @Test
    public void aRepeatedTaskWithoutListenerAndAnEarlySettingStallNothing() throws Exception {
        AppHost.start();
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        RemoteData.RegArgs args = new RemoteData.RegArgs();
        args.setAction(230);
        final AtomicInteger told = new AtomicInteger();
        // Counts the notifications. Only the first and third task get this listener, so the count
        // should reach exactly 2.
        WtBaseListener listener = (task, result) -> told.incrementAndGet();
        WtRegTask first = new WtRegTask(args);
        first.setListener(listener);
        WtRegTask third = new WtRegTask(args);
        third.setListener(listener);
        // Held so that the three start before the first one's result can end it.
        synchronized (WtHelper.getInstance()) {
            first.start();
            new WtRegTask(args).start();
            third.start();
        }
        // Reaching 2 shows that both listened tasks finished even though a task with no listener
        // was started between them.
        assertTrue(AppHost.waitFor(20000, () -> told.get() == 2));

        WnsClient client = new WnsClient(new Client(1000350, 1, "1.0", "1", "V1_AND_LOVERZONE_1.0", 0));
        // With suicide disabled, this client must still run work handed to ASYNC within 5 000 ms.
        // The flag is set on the worker and read here through the AtomicBoolean.
        client.setSuicideEnabled(false);
        final AtomicBoolean ran = new AtomicBoolean();
        client.ASYNC(() -> ran.set(true));
        assertTrue(AppHost.waitFor(5000, ran::get));
    }
}
