/*
 * Tests the invitation screen that signed-in account 10001 reaches while single. The tests cover
 * sending an invitation, refusing an empty or already-paired number, filling the number from the
 * friend picker, and logging out. Setup clears the record of started activities, so nextScreen
 * returns only the screen each test leads to. Status checks read the main page status that the app
 * caches from server replies.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {

    private InvitationActivity mInvitation;
    private EditText mUin;

    @Before
    public void startAsAlice() throws Exception {
        AppHost.start();
        // For 10001, signing in must land on the invitation screen, or this cast fails.
        mInvitation = (InvitationActivity) RouteTest.launchAs("10001", "alice123");
        mUin = (EditText) mInvitation.findViewById(R.id.input_invitation_uin);
        // Drops the starts made while launching, so later getNextStartedActivity calls see only
        // this test's navigation.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Waits for the screen to finish, then returns the intent it started; fails the test if the
     * screen never finishes.
     */
    private Intent nextScreen() throws Exception {
        assertTrue(AppHost.waitFor(20000, mInvitation::isFinishing));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anInvitationLeadsToItsPendingState() throws Exception {
        mUin.setText("10002");
        mInvitation.findViewById(R.id.btn_send).performClick();
        // Inviting 10002 must replace this screen with the pending-response screen.
        assertEquals(InvitationResponseActivity.class.getName(), nextScreen().getComponent().getClassName());
        MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
        // The cached status must now show the FirstChase state, with the invitee's nick as the
        // pair nick.
        assertEquals(ServerEnum.UserStatus.FirstChase.index(), status.user.status);
        assertEquals("Bob", status.profile.pairNick);
    }

    @Test
    public void anEmptyNumberIsRefusedAndAPairedOneFails() throws Exception {
        // With the field empty, the click must set an error on it.
        mInvitation.findViewById(R.id.btn_send).performClick();
        assertNotNull(mUin.getError());
        mUin.setText("10004");
        // 10004 must be refused by the server: the failure toast comes from the string resource,
        // and the cached status stays Single.
        mInvitation.findViewById(R.id.btn_send).performClick();
        String failed = mInvitation.getString(R.string.msg_error_invitation_failed);
        assertTrue(AppHost.waitFor(20000, () -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(ServerEnum.UserStatus.Single.index(), MainPageStatus.loadCachedMainPageStatus().user.status);
    }

    @Test
    public void aFriendPickedFromTheListFillsTheNumber() {
        mInvitation.findViewById(R.id.btn_from_qq_friend).performClick();
        // The friend button starts FriendSelectActivity for a result; the test fakes its reply
        // instead of running that screen.
        Intent pick = shadowOf(mInvitation).getNextStartedActivityForResult().intent;
        assertEquals(FriendSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(mInvitation).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("extra_selected_uins", new String[] {"10003"}));
        assertEquals("10003", mUin.getText().toString());
        assertNull(mUin.getError());
    }

    @Test
    public void logOutLeadsToSignIn() throws Exception {
        // The left navbar button logs out: the screen must lead to sign-in, and the session must
        // be gone.
        mInvitation.findViewById(R.id.btn_navbar_left).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(!WnsDelegate.hasLoggedIn());
    }
}
