/*
 * Keeps static state that outlives single tests. The backend and access server are built lazily
 * together and replaced on every start. The upload server is made once and reused, and the service
 * binder is refreshed each start. Tests call start first, then use backend, server, service,
 * signIn and waitFor. waitFor is how they let asynchronous work on the main looper and background
 * threads finish.
 */
package com.tencent.loverzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.tencent.loverzone.push.WnsPushProvider;
import com.tencent.snslib.connectivity.push.PushManager;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.service.WnsMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccessServer;
import standin.Backend;
import standin.UploadServer;

/**
 * Does the host's part for the app under Robolectric: starts fresh stand-in servers for each test
 * (the upload server once), points the client's debug address and the upload server setting at
 * them, and hands the network service's binder to bindService. The device's storage is mounted.
 */
public final class AppHost {

    /**
     * backend is reassigned whenever server() builds a new server, so each server has its own
     * backend.
     */
    private static Backend backend;
    private static AccessServer server;
    private static IWnsService service;
    private static UploadServer upload;

    private AppHost() {
    }

    /**
     * Calls server() first, so a backend exists even when nothing has asked for the server yet.
     */
    public static synchronized Backend backend() throws IOException {
        server();
        return backend;
    }

    public static synchronized AccessServer server() throws IOException {
        if (server == null) {
            backend = new Backend();
            server = new AccessServer(backend);
        }
        return server;
    }

    /**
     * Closing and clearing the server makes the server() call below build a new backend and
     * server, so no data from an earlier test's backend carries over.
     */
    public static void start() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
        // Each test has a new application, as a new process would: the push provider that an
        // earlier test's application registered goes, so the app registers its own. Its receiver
        // was registered with that earlier application, which the new one does not know.
        try {
            PushManager.getInstance().unRegisterPushProvider(WnsPushProvider.PROVIDER_ID);
        } catch (IllegalArgumentException e) {
            // the earlier application's receiver
        }
        Application app = RuntimeEnvironment.getApplication();
        Configuration conf = (Configuration) Configuration.getInstance();
        // Reads the port of the server just rebuilt, so this must come after the close above.
        conf.setWnsDebugIp("127.0.0.1:" + server().getPort());
        if (upload == null) {
            upload = new UploadServer();
        }
        conf.setUploadTestHost("127.0.0.1:" + upload.getPort());
        conf.setUploadTestServer(1);
        // Runs the service through its lifecycle and keeps the binder from onBind. Registering it
        // for the WnsMain component makes the app's bindService calls receive this same binder.
        service = (IWnsService) Robolectric.setupService(WnsMain.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WnsMain.class),
                service.asBinder());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The network service, as its clients reach it. */
    public static IWnsService service() {
        return service;
    }

    /**
     * Signs the account in through the network client
     * @return whether it signed in
     */
    public static boolean signIn(String account, String password) throws Exception {
        // Stays null until a callback fires, so null means no answer yet, which is different from
        // a failed sign-in.
        final AtomicReference<Boolean> done = new AtomicReference<Boolean>();
        WnsDelegate.login(account, password, new WnsDelegate.WnsLoginListener() {
            public void onLoginSucceed() {
                done.set(true);
            }

            public void onLoginFailed(int errorCode, String message) {
                done.set(false);
            }
        });
        // The short circuit keeps done.get() from being unboxed while still null; a timeout
        // returns false.
        return waitFor(20000, () -> done.get() != null) && done.get();
    }

    /**
     * Runs the main looper, with the system clock keeping pace with real time, until the
     * condition holds
     * @return whether it held within the time
     */
    public static boolean waitFor(long ms, Callable<Boolean> condition) throws Exception {
        // Each pass advances the main looper by 20 ms of simulated time, checks the condition,
        // then sleeps 20 ms of real time so background threads can progress. With ms at 20000 that
        // is at most about 1000 passes, fewer when idling takes time. A condition that already
        // holds still costs one 20 ms advance.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // An exception from the condition is not caught and ends the wait.
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
