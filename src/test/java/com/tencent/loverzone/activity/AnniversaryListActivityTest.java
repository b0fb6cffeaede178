/*
 * Drives the anniversary list opened from the main page's button. The setup waits for the two days
 * the list first shows. The tests then add, rename and delete a day through the edit screen, and
 * check that a missing name or an unparsable date is refused. The list controller is kept so that
 * each edit can pause and resume the list before the new rows are checked. Rows are read by asking
 * the adapter for a fresh view.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Anniversary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Carol and Dave's anniversaries, from the main page. */
@RunWith(RobolectricTestRunner.class)
public class AnniversaryListActivityTest {

    /**
     * Kept across a test so edits can pause and resume this same list screen.
     */
    private ActivityController<AnniversaryListActivity> mController;
    private ListView mList;

    @Before
    public void openFromTheMainPage() throws Exception {
        AppHost.start();
        Activity main = RouteTest.launchAs("10003", "carol123");
        main.findViewById(R.id.btn_anniversaries).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        mController = Robolectric.buildActivity(AnniversaryListActivity.class, open).setup();
        mList = (ListView) mController.get().findViewById(R.id.list_anniversaries);
        // The load is asynchronous, so the count of 2 is waited for, not asserted at once.
        assertTrue(AppHost.waitFor(20000, () -> mList.getAdapter().getCount() == 2));
    }

    private String row(int position) {
        // Builds a new row view with no recycled view on each call, so the text follows the
        // adapter's current item; each row view is cast to TextView.
        return ((TextView) mList.getAdapter().getView(position, null, mList)).getText().toString();
    }

    /** Runs the edit screen the list or a test opened, with the given fields, and comes back. */
    private AnniversaryEditActivity edit(Intent open, String name, String date) throws Exception {
        // The screen ends up either finishing, when the save is accepted, or showing a toast, when
        // refused; the caller checks which one happened.
        AnniversaryEditActivity edit = Robolectric.buildActivity(AnniversaryEditActivity.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.input_name)).setText(name);
        ((EditText) edit.findViewById(R.id.input_date)).setText(date);
        edit.findViewById(R.id.btn_navbar_right).performClick();
        assertTrue(AppHost.waitFor(20000, () -> edit.isFinishing() || ShadowToast.getTextOfLatestToast() != null));
        // Pausing then resuming runs the list's onResume, as returning from the edit screen would.
        mController.pause().resume();
        return edit;
    }

    @Test
    public void anAnniversaryAddedChangedAndDeleted() throws Exception {
        mController.get().findViewById(R.id.btn_navbar_right).performClick();
        Intent add = shadowOf(mController.get()).getNextStartedActivityForResult().intent;
        // A year back plus five days puts the next yearly date five days ahead, so the row ends
        // "in 5 days". If today is the 10th, the date is the 15th of the same month a year ago.
        String date = LocalDate.now().minusYears(1).plusDays(5).toString();
        assertTrue(edit(add, "First date", date).isFinishing());
        assertTrue(AppHost.waitFor(20000, () -> mList.getAdapter().getCount() == 3));
        // The new day is the third row, after the two the list started with.
        assertEquals("First date, " + date + ", in 5 days", row(2));

        Anniversary added = Anniversary.getAnniversaryByServerId("100");
        // The whole stored day is passed, not just an id, which opens the edit screen on an
        // existing day.
        Intent change = new Intent().putExtra("extra_anniversary_instance", added);
        assertTrue(edit(change, "First kiss", date).isFinishing());
        assertTrue(AppHost.waitFor(20000, () -> row(2).startsWith("First kiss")));

        // Day 100 is read from storage again after the rename before it is deleted.
        AnniversaryEditActivity delete = Robolectric.buildActivity(AnniversaryEditActivity.class,
                new Intent().putExtra("extra_anniversary_instance", Anniversary.getAnniversaryByServerId("100"))).setup().get();
        delete.findViewById(R.id.btn_delete).performClick();
        assertTrue(AppHost.waitFor(20000, delete::isFinishing));
        // The edit screen reports the deletion through this result extra.
        assertTrue(shadowOf(delete).getResultIntent().getBooleanExtra("extra_result_delete", false));
        mController.pause().resume();
        assertTrue(AppHost.waitFor(20000, () -> mList.getAdapter().getCount() == 2));
    }

    @Test
    public void anAnniversaryWithoutANameOrWithABadDateIsRefused() throws Exception {
        mController.get().findViewById(R.id.btn_navbar_right).performClick();
        Intent add = shadowOf(mController.get()).getNextStartedActivityForResult().intent;
        AnniversaryEditActivity edit = Robolectric.buildActivity(AnniversaryEditActivity.class, add).setup().get();
        // With the name left empty, the refusal is an error on the name field, not a toast.
        edit.findViewById(R.id.btn_navbar_right).performClick();
        assertTrue(((EditText) edit.findViewById(R.id.input_name)).getError() != null);
        // Reuses the same add intent; the bad date is refused with a toast naming the text, and
        // the screen stays open.
        assertTrue(!edit(add, "Someday", "someday").isFinishing());
        assertEquals("Not a date: someday", ShadowToast.getTextOfLatestToast());
    }
}
