/*
 * Covers the pending-invitation screen that account 10002 sees after inviting 10001. The tests
 * cover cancelling and the two answers that can be pushed back. An answer is made by calling the
 * backend directly as 10001, after waiting for 10002's client to register for pushes. Each test
 * checks where the screen leads once it finishes, and the cached status where it matters.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.ServerEnum;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bob's invitation to Alice, waiting for her answer. */
@RunWith(RobolectricTestRunner.class)
public class InvitationResponseActivityTest {

    private InvitationResponseActivity mResponse;

    @Before
    public void startAsBob() throws Exception {
        AppHost.start();
        // 10002 has an invitation pending, so signing in must land on this screen, or the cast
        // fails.
        mResponse = (InvitationResponseActivity) RouteTest.launchAs("10002", "bob123");
    }

    /** Alice answers from her own client, once Bob's client takes pushes. */
    private void aliceAnswers(boolean accept) throws Exception {
        // Waits for wns.push.register in 10002's access log; an answer sent before that could
        // reach a client not yet taking pushes.
        assertTrue(AppHost.waitFor(20000, () -> AppHost.server().accessLog(10002).contains("wns.push.register")));
        // fuin names the inviter; accept is sent as 1 or 0.
        AppHost.backend().handle(10001, "sweet_pair_answer",
                new JSONObject().put("fuin", "10002").put("accept", accept ? 1 : 0));
    }

    private Intent nextScreen() throws Exception {
        assertTrue(AppHost.waitFor(20000, mResponse::isFinishing));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void cancellingLeadsBackToTheInvitation() throws Exception {
        mResponse.findViewById(R.id.btn_cancel_invitation).performClick();
        // Cancelling must lead back to the invitation screen and leave the cached status Single.
        assertEquals(InvitationActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(ServerEnum.UserStatus.Single.index(), MainPageStatus.loadCachedMainPageStatus().user.status);
    }

    @Test
    public void anAcceptancePushLetsBobIn() throws Exception {
        aliceAnswers(true);
        View enter = mResponse.findViewById(R.id.btn_enter);
        // The Enter button only appears once the acceptance push has been handled. The cancel
        // button must then be gone, and the response text must mention acceptance.
        assertTrue(AppHost.waitFor(20000, () -> enter.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, mResponse.findViewById(R.id.btn_cancel_invitation).getVisibility());
        assertTrue(((TextView) mResponse.findViewById(R.id.text_response)).getText().toString().contains("accepted"));
        enter.performClick();
        // Enter must open the visibility step, which comes before the main page.
        assertEquals(StateVisibilityActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aRefusalPushLetsBobInviteAnother() throws Exception {
        aliceAnswers(false);
        View another = mResponse.findViewById(R.id.btn_invite_another);
        // On refusal the invite-another button appears, and it leads back to the invitation screen
        // with the status back to Single.
        assertTrue(AppHost.waitFor(20000, () -> another.getVisibility() == View.VISIBLE));
        another.performClick();
        assertEquals(InvitationActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(ServerEnum.UserStatus.Single.index(), MainPageStatus.loadCachedMainPageStatus().user.status);
    }
}
