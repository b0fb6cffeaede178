/*
 * Drives the friend picker over the friend list of signed-in account 10001. Setup waits until the
 * list holds one group of three friends. Each test then picks friends in one of three ways: by a
 * tap, by the Done button in multiselect mode, or from a search. It reads the chosen uins and
 * nicknames from the activity's result intent through its shadow. The multiselect test builds its
 * own activity because it needs an extra that the shared mSelect lacks.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FriendSelectActivityTest {

    private FriendSelectActivity mSelect;
    /**
     * The list inside the pull-to-refresh wrapper; tests click its rows directly.
     */
    private ExpandableListView mList;

    /** Alice's friend list, loaded from the server. */
    @Before
    public void openAsAlice() throws Exception {
        AppHost.start();
        RouteTest.launchAs("10001", "alice123");
        mSelect = Robolectric.buildActivity(FriendSelectActivity.class).setup().get();
        mList = ((PullToRefreshExpandableListView) mSelect.findViewById(R.id.list_friends)).getRefreshableView();
        // The friend list arrives asynchronously, so setup first waits for exactly one group.
        // Every test relies on group 0 having these three children.
        assertTrue(AppHost.waitFor(20000, () -> mList.getExpandableListAdapter().getGroupCount() == 1));
        assertEquals(3, mList.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void aTappedFriendIsReturned() {
        // Expanding makes children take flat positions: with group 0 open, position 0 is the
        // header and positions 1 to 3 are children 0 to 2, so child 1 is position 2.
        mList.expandGroup(0);
        // In single-select mode, one tap on child 1 must finish with uin 10003 and nick Carol.
        mList.performItemClick(mList.getExpandableListAdapter().getChildView(0, 1, false, null, mList), 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(mSelect).getResultCode());
        assertArrayEquals(new String[] {"10003"}, shadowOf(mSelect).getResultIntent().getStringArrayExtra("extra_selected_uins"));
        assertArrayEquals(new String[] {"Carol"}, shadowOf(mSelect).getResultIntent().getStringArrayExtra("extra_selected_nicks"));
    }

    @Test
    public void severalFriendsAreReturnedByDone() {
        // Separate activity with extra_multiselect set, so taps add to a selection instead of
        // returning at once.
        FriendSelectActivity select = Robolectric.buildActivity(FriendSelectActivity.class,
                new Intent().putExtra("extra_multiselect", true)).setup().get();
        ExpandableListView list = ((PullToRefreshExpandableListView) select.findViewById(R.id.list_friends)).getRefreshableView();
        list.expandGroup(0);
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 1, false, null, list), 2, 0);
        // Child 2 at flat position 3 adds uin 10004 to the selection.
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 2, false, null, list), 3, 0);
        Button done = (Button) select.findViewById(R.id.btn_navbar_right);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        String[] uins = shadowOf(select).getResultIntent().getStringArrayExtra("extra_selected_uins");
        // Sorted because only the set of uins is checked, not the order they come back in.
        Arrays.sort(uins);
        assertArrayEquals(new String[] {"10003", "10004"}, uins);
    }

    @Test
    public void aSearchListsTheMatchingFriends() {
        ((EditText) mSelect.findViewById(R.id.input_search)).setText("dav");
        ListView found = (ListView) mSelect.findViewById(R.id.list_search_friends);
        assertEquals(1, found.getAdapter().getCount());
        // A search hit returns its uin straight away, as a tap in the main list does.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertArrayEquals(new String[] {"10004"}, shadowOf(mSelect).getResultIntent().getStringArrayExtra("extra_selected_uins"));
    }
}
