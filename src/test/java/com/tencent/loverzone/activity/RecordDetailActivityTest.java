/*
 * Drives the record detail screen of account 10003 on a record that its partner account 10004
 * wrote through the backend, and checks each change both on screen and at the backend. The @Before
 * step writes the record, opens the list, waits for its single row and clicks it, then builds the
 * detail activity from the intent the list started, so every test begins on a screen showing
 * exactly that record. The helpers fill and send the comment box, read comments back from the
 * backend as account 10003, fake a long-press menu pick on one comment view, and confirm the
 * latest dialog.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.adapter.RecordAdapter;
import com.tencent.loverzone.model.record.Record;
import com.tencent.loverzone.view.RecordCommentView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A record of Dave's opened from Carol's list: its comments and its deletion. */
@RunWith(RobolectricTestRunner.class)
public class RecordDetailActivityTest {

    /**
     * Server id of the record written in setup; the tests use it to look the record up at the
     * backend and in the local Record store.
     */
    private String mId;
    private RecordDetailActivity mDetail;
    private LinearLayout mComments;

    @Before
    public void openDavesRecord() throws Exception {
        AppHost.start();
        mId = RecordListActivityTest.daveWrites("Dinner tonight?", new JSONArray());
        RecordListActivity list = RecordListActivityTest.openRecords();
        RecordAdapter adapter = RecordListActivityTest.adapter(list);
        // The list loads asynchronously, so the row must exist before it can be clicked; only one
        // row can show because setup wrote only one record.
        assertTrue(AppHost.waitFor(20000, () -> adapter.getCount() == 1));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // List positions include the header rows the ListView wraps around the adapter, so adapter
        // row 0 is clicked at position 1.
        rows.performItemClick(adapter.getView(0, null, rows), 1, 0);
        // The click only records the intent without launching it, so the test builds the detail
        // activity from that intent itself.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(mId, open.getStringExtra("extra_record_id"));
        mDetail = Robolectric.buildActivity(RecordDetailActivity.class, open).setup().get();
        mComments = (LinearLayout) mDetail.findViewById(R.id.group_comments);
    }

    private void send(String text) {
        ((EditText) mDetail.findViewById(R.id.input_comment)).setText(text);
        mDetail.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Asks the backend directly as account 10003, bypassing the app, so the assertions check what
     * was really stored.
     */
    private JSONArray serverComments() throws Exception {
        return AppHost.backend().handle(10003, "sweet_share_getcomment", new JSONObject().put("id", mId))
                .getJSONArray("data");
    }

    /** Picks an item of the comment's long-press menu. */
    private void pick(int item, RecordCommentView comment) {
        // The activity learns which comment was long-pressed from getMenuInfo, so the anonymous
        // item hands back the comment view itself as that info.
        mDetail.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return comment;
            }
        });
    }

    /**
     * Confirms whichever AlertDialog was shown last, so callers must have just opened the
     * confirmation.
     */
    private static void answerYes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aCommentIsAddedRepliedToAndDeleted() throws Exception {
        TextView count = (TextView) mDetail.findViewById(R.id.text_reply_count);
        send("Yes, at eight");
        // Sending is asynchronous; the comment view appears only after the backend answers.
        assertTrue(AppHost.waitFor(20000, () -> mComments.getChildCount() == 1));
        assertEquals("1", count.getText().toString());
        assertEquals("Yes, at eight", serverComments().getJSONObject(0).getString("content"));

        RecordCommentView comment = (RecordCommentView) mComments.getChildAt(0);
        // Picking reply ties the next send to this comment, so it lands in the comment's replies
        // instead of becoming a new top-level comment.
        pick(R.id.menu_reply_comment, comment);
        send("The usual place");
        assertTrue(AppHost.waitFor(20000, () -> comment.getComment().replies.size() == 1));
        // A successful send empties the input box.
        assertEquals("", ((EditText) mDetail.findViewById(R.id.input_comment)).getText().toString());
        assertEquals("The usual place",
                serverComments().getJSONObject(0).getJSONArray("replies").getJSONObject(0).getString("content"));

        pick(R.id.menu_delete_comment, comment);
        answerYes();
        assertTrue(AppHost.waitFor(20000, () -> mComments.getChildCount() == 0));
        assertEquals("0", count.getText().toString());
        assertEquals(0, serverComments().length());
        // The local Record's comment count follows the deletion too, not only the view and the
        // reply count text.
        assertEquals(0, Record.getRecordByServerId(mId).commentNum);
    }

    @Test
    public void theRecordIsDeleted() throws Exception {
        // The right navbar button asks to delete the whole record; confirming it finishes the
        // screen once the delete is done.
        mDetail.findViewById(R.id.btn_navbar_right).performClick();
        answerYes();
        assertTrue(AppHost.waitFor(20000, mDetail::isFinishing));
        assertNull(Record.getRecordByServerId(mId));
        // Once deleted, a lookup of the id at the backend returns an empty data array.
        assertEquals(0, AppHost.backend().handle(10004, "sweet_share_getbyid", new JSONObject().put("ids", mId))
                .getJSONArray("data").length());
    }

    @Test
    public void aCommentOnARecordThePartnerDeletedFails() throws Exception {
        // The record is deleted at the backend behind the app's back, so the screen still shows it
        // when the comment is sent.
        AppHost.backend().handle(10004, "sweet_share_del", new JSONObject().put("id", mId));
        send("Too late?");
        assertTrue(AppHost.waitFor(20000, () -> "The record has been deleted".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, mComments.getChildCount());
        // On failure the typed text stays in the box and no comment view is added.
        assertEquals("Too late?", ((EditText) mDetail.findViewById(R.id.input_comment)).getText().toString());
    }
}
