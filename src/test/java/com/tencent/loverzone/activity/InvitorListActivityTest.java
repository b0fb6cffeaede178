/*
 * Tests the list of people who invited account 10001. Setup waits until the list holds exactly one
 * row, the invitation from 10002. Each test taps a button inside row 0. Accepting must pair the
 * two accounts and lead through StateVisibilityActivity to MainActivity. Refusing must empty the
 * list and change 10002's status on the server.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.ServerEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alice answers Bob's invitation. */
@RunWith(RobolectricTestRunner.class)
public class InvitorListActivityTest {

    private InvitorListActivity mInvitors;
    private ListView mList;

    @Before
    public void openAsAlice() throws Exception {
        AppHost.start();
        RouteTest.launchAs("10001", "alice123");
        mInvitors = Robolectric.buildActivity(InvitorListActivity.class).setup().get();
        mList = (ListView) mInvitors.findViewById(R.id.list_invitors);
        assertTrue(AppHost.waitFor(20000, () -> mList.getAdapter().getCount() == 1));
    }

    /**
     * Builds a fresh view for row 0 from the adapter and clicks the button with the given id
     * inside it, so the adapter must attach its click listeners in getView.
     */
    private void click(int button) {
        mList.getAdapter().getView(0, null, mList).findViewById(button).performClick();
    }

    @Test
    public void acceptingPairsThemAndLeadsToTheMainPage() throws Exception {
        click(R.id.btn_accept);
        // Accepting finishes the list screen; the activity it starts is checked next.
        assertTrue(AppHost.waitFor(20000, mInvitors::isFinishing));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StateVisibilityActivity.class.getName(), next.getComponent().getClassName());
        MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
        // The cached status must show InRelationship, with the inviter's nick as the pair nick.
        assertEquals(ServerEnum.UserStatus.InRelationship.index(), status.user.status);
        assertEquals("Bob", status.profile.pairNick);

        // The visibility screen is built from the very intent the list started, so it gets the
        // same extras; Enter must finish it and open MainActivity.
        Activity state = Robolectric.buildActivity(StateVisibilityActivity.class, next).setup().get();
        state.findViewById(R.id.btn_enter).performClick();
        assertTrue(AppHost.waitFor(20000, state::isFinishing));
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusingTurnsTheInvitorDown() throws Exception {
        click(R.id.btn_refuse);
        assertTrue(AppHost.waitFor(20000, () -> mList.getAdapter().getCount() == 0));
        // 10002's status is read straight from the backend, since refusing changes the inviter's
        // state rather than the signed-in account's.
        assertEquals(ServerEnum.UserStatus.YouAreGoodPerson.index(),
                AppHost.backend().handle(10002, "sweet_mainpage_get", null).getJSONObject("user").getInt("status"));
    }
}
