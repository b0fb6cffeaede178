/*
 * Checks which screen the launcher sends each seeded account to after sign-in, judged by the
 * activity it starts. launchAs is the shared entry point other tests use: it runs LoadingActivity
 * once, signs in, clears the intents started so far, runs LoadingActivity again with the given
 * intent, waits for it to finish, and builds whatever activity it started. The four tests cover
 * accounts in different pairing states and one launch carrying a start-up code.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher leads a signed-in account by its status. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /** Signs in, opens the launcher and returns the screen it leads to. */
    static Activity launchAs(String account, String password, Intent launch) throws Exception {
        // A first launcher run before signing in; whatever screen it leads to is discarded by the
        // clearing below.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertTrue(AppHost.signIn(account, password));
        // Clears the intents started so far so that the next one read comes from the second
        // launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // The loading screen routes asynchronously and finishes once it has started the next
        // screen.
        assertTrue(AppHost.waitFor(20000, loading::isFinishing));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started class is loaded by name so any destination can be built; it must be an
        // Activity subclass.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    static Activity launchAs(String account, String password) throws Exception {
        return launchAs(account, password, new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void aSingleAccountGoesToTheInvitationWithItsInvitors() throws Exception {
        Activity screen = launchAs("10001", "alice123");
        assertEquals(InvitationActivity.class, screen.getClass());
        TextView invitors = (TextView) screen.findViewById(R.id.btn_invitors);
        assertTrue(AppHost.waitFor(20000, () -> "Invitations (1)".equals(invitors.getText().toString())));
    }

    @Test
    public void aPendingAccountGoesToItsInvitation() throws Exception {
        Activity screen = launchAs("10002", "bob123");
        assertEquals(InvitationResponseActivity.class, screen.getClass());
        assertTrue(((TextView) screen.findViewById(R.id.text_response)).getText().toString().contains("Alice (10001)"));
    }

    @Test
    public void aPairedAccountGoesToTheMainPageWithThePair() throws Exception {
        Activity screen = launchAs("10003", "carol123");
        assertEquals(MainActivity.class, screen.getClass());
        assertEquals("♥ Carol & Dave ♥", ((TextView) screen.findViewById(R.id.text_pair_names)).getText().toString());
    }

    @Test
    public void aStartUpCodeLeadsBackToItsScreen() throws Exception {
        launchAs("10002", "bob123");
        // The first launchAs above only signs the account in; this second launch carries code 4
        // and must still end on InvitationResponseActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("extra_start_up_activity", 4);
        assertEquals(InvitationResponseActivity.class, launchAs("10002", "bob123", launch).getClass());
    }
}
