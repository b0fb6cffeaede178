/*
 * Signs account 10003 in and watches the access log of the server from AppHost.server(). Push
 * registration must appear before the first heartbeat. After the server expires the account's
 * tickets and push is requested again, the log must show a new login followed by a new push
 * registration. Finally the server must be able to push a message to the account.
 */
package com.tencent.wns.service;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import standin.AccessServer;

@RunWith(RobolectricTestRunner.class)
public class WnsBizServantTest {

    @Test
    public void pushRegistrationAndHeartbeatKeepTheSessionAndAnExpiredTicketIsRefreshed() throws Exception {
        AppHost.start();
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(AppHost.signIn("10003", "carol123"));
        final AccessServer server = AppHost.server();
        assertTrue(AppHost.waitFor(20000, () -> server.accessLog(10003).contains("wns.heartbeat")));
        List<String> log = server.accessLog(10003);
        assertTrue(log.indexOf("wns.push.register") < log.indexOf("wns.heartbeat"));

        // The server forgets the ticket; a new push registration gets the expired-ticket code,
        // the client refreshes its tickets, signs in at the server again and registers anew.
        server.expireTickets(10003);
        // Counted from the log taken before setPushState, so a higher count afterwards means
        // another login took place.
        final int logins = Collections.frequency(log, "wns.login");
        AppHost.service().setPushState(10003, true, 2);
        assertTrue(AppHost.waitFor(60000, () -> {
            List<String> now = server.accessLog(10003);
            return Collections.frequency(now, "wns.login") > logins
                    && now.lastIndexOf("wns.push.register") > now.lastIndexOf("wns.login");
        }));
        assertTrue(AppHost.waitFor(20000, () -> server.push(10003, "{}".getBytes())));
    }
}
