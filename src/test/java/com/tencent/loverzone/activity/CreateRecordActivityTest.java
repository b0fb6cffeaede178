/*
 * Tests the record writer from start to finish. Each test opens the record list through the list
 * test's helpers and opens CreateRecordActivity from the list's add popup. It fills the writer in
 * and publishes, then polls the list adapter until the record appears with a server id. Last, it
 * asks the local backend what it stored. The host started before each test keeps drafts and saved
 * records between `create` calls within one test, which the draft and photo tests depend on.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.adapter.RecordAdapter;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.model.record.Record;
import com.tencent.loverzone.view.PhotoGroupView;
import com.tencent.snslib.cache.storage.ContentStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

/** Carol writes records from her record list. */
@RunWith(RobolectricTestRunner.class)
public class CreateRecordActivityTest {

    /**
     * The list screen and its adapter are rebuilt before every test, and all `create` calls and
     * list lookups go through them.
     */
    private RecordListActivity mList;
    private RecordAdapter mAdapter;

    @Before
    public void openCarolsRecords() throws Exception {
        AppHost.start();
        // Opened through the list test's own helper, so both test classes set the list up in the
        // same way.
        mList = RecordListActivityTest.openRecords();
        mAdapter = RecordListActivityTest.adapter(mList);
    }

    /** Picks a row of the list's add menu: 0 writes, 1 uploads photos. */
    private CreateRecordActivity create(int row) {
        // The right navbar button opens a popup window, and the newest popup window of the
        // application is where the add menu's list is found.
        mList.findViewById(R.id.btn_navbar_right).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menu_list);
        // Passes the row's own view, with `row` as both position and id, as a real tap on that
        // menu row would.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        // The writer is built from the intent the list actually started, so it gets whatever
        // extras the chosen menu row put there.
        return Robolectric.buildActivity(CreateRecordActivity.class, shadowOf(mList).getNextStartedActivity())
                .setup().get();
    }

    private static File picture() throws Exception {
        // A real temp file holding the test PNG bytes, so the writer and the upload get a file
        // that decodes.
        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), RecordTestData.PNG);
        return file;
    }

    /** Adds a picture as the picture screen would hand it back. */
    private static void addPhoto(CreateRecordActivity create, File file) {
        // Choosing a photo must start PictureEditActivity for a result, and the assertion pins
        // that target.
        create.onContextItemSelected(new RoboMenuItem(R.id.menu_choose_photo));
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(PictureEditActivity.class.getName(), pick.getComponent().getClassName());
        // Answers with RESULT_OK and the file under EXTRA_FILE_RESULT, the key the writer reads
        // its picture from.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_FILE_RESULT", file));
    }

    private static void publish(CreateRecordActivity create, String text) {
        ((EditText) create.findViewById(R.id.input_content)).setText(text);
        // The right navbar button sends whatever text and photos the writer holds at that moment.
        create.findViewById(R.id.btn_navbar_right).performClick();
    }

    private static JSONObject serverRecord(String serverId) throws Exception {
        // Looks the record up by server id and returns the first entry of `data`. If `data` is
        // empty, `getJSONObject(0)` throws a JSONException and the test fails.
        return AppHost.backend().handle(10004, "sweet_share_getbyid", new JSONObject().put("ids", serverId))
                .getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void aTextRecordAndAPhotoRecordArePublishedAndListed() throws Exception {
        CreateRecordActivity create = create(0);
        publish(create, "Good morning");
        // The writer closes as soon as it publishes, without waiting for the server.
        assertTrue(create.isFinishing());
        // The record is listed first and gets its server id only later, so the wait checks both.
        assertTrue(AppHost.waitFor(20000, () -> {
            Record r = RecordListActivityTest.listed(mAdapter, "Good morning");
            return r != null && r.serverId != null;
        }));
        assertEquals("Good morning", serverRecord(RecordListActivityTest.listed(mAdapter, "Good morning").serverId)
                .getString("content"));

        assertTrue(RecordListActivityTest.ticketsArrived());
        create = create(0);
        // The image button comes before the photo is added through the context menu.
        create.findViewById(R.id.btn_image).performClick();
        addPhoto(create, picture());
        publish(create, "Our breakfast");
        assertTrue(AppHost.waitFor(20000, () -> {
            Record r = RecordListActivityTest.listed(mAdapter, "Our breakfast");
            return r != null && r.serverId != null;
        }));
        Record photo = RecordListActivityTest.listed(mAdapter, "Our breakfast");
        String url = photo.getRichContents().get(0).url;
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertEquals(url, serverRecord(photo.serverId).getJSONArray("richContents").getJSONObject(0).getString("url"));
        // Privacy is never touched in this test, so the published photo record keeps Private.
        assertEquals(ServerEnum.RecordPrivacy.Private.index(), photo.privacy);
    }

    @Test
    public void anAlbumWithoutAPhotoIsRefused() throws Exception {
        // Row 1 goes the photo-upload way, and the take-photo item then starts a second writer,
        // which replaces the first one.
        CreateRecordActivity create = create(1);
        mList.onContextItemSelected(new RoboMenuItem(R.id.menu_take_photo));
        create = Robolectric.buildActivity(CreateRecordActivity.class, shadowOf(mList).getNextStartedActivity())
                .setup().get();
        // That writer was started as an Album record.
        assertEquals(ServerEnum.RecordType.Album.index(),
                create.getIntent().getIntExtra("extra_record_create_type", -1));
        // Takes the pending photo request without ever answering it, so the album has no photo.
        shadowOf(create).getNextStartedActivityForResult();
        publish(create, "Just words");
        // Refused: a toast asks for a photo, the screen stays open and nothing is listed.
        assertEquals(create.getString(R.string.need_add_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());
        assertNull(RecordListActivityTest.listed(mAdapter, "Just words"));
    }

    @Test
    public void aDraftIsKeptAndRestored() throws Exception {
        CreateRecordActivity create = create(0);
        ((EditText) create.findViewById(R.id.input_content)).setText("Half a thought");
        // Back with unsaved text brings up a dialog, and its positive button keeps the text as a
        // draft.
        create.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(5000, create::isFinishing));

        create = create(0);
        // A new writer comes up already filled with the kept draft.
        assertEquals("Half a thought", ((EditText) create.findViewById(R.id.input_content)).getText().toString());
        // Closing through the left button and answering negative throws the draft away, so the
        // next writer starts empty.
        create.findViewById(R.id.btn_navbar_left).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHost.waitFor(5000, create::isFinishing));
        create = create(0);
        assertEquals("", ((EditText) create.findViewById(R.id.input_content)).getText().toString());
    }

    /** The draft saved after a photo is taken out no longer brings the photo back. */
    @Test
    public void aPhotoTakenOutStaysOutOfTheDraft() throws Exception {
        CreateRecordActivity create = create(0);
        File photo = picture();
        addPhoto(create, photo);
        // Tapping the photo passes a ContentStorage for its path as the item, which opens the
        // editor for that photo.
        create.onItemClick(null, null, new ContentStorage(photo.getPath(), null), 0);
        Intent edit = shadowOf(create).getNextStartedActivityForResult().intent;
        // A null file in the editor's answer means the photo was taken out.
        shadowOf(create).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("EXTRA_FILE_RESULT", (File) null));
        // Lets up to 30 seconds of delayed main-looper work run, so a draft saved later has been
        // written before the next writer opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        create = create(0);
        assertEquals(0, ((PhotoGroupView) create.findViewById(R.id.photo_group)).getContentStorageList().size());
    }

    /** A record left unsent (the app stopped while sending) as CreateRecordActivity stores it. */
    private Record unsent(String content) {
        // Stored only locally, with no server id, which the list treats as an unsent record.
        Record record = new Record();
        record.uin = "10003";
        record.nickName = "Carol";
        record.content = content;
        record.time = new Date();
        record.save();
        return record;
    }

    @Test
    public void anUnsentRecordIsResentAndAnotherRemoved() throws Exception {
        Record resent = unsent("Sent at last");
        Record removed = unsent("Never mind");
        // Reloads the adapter so the two records just saved are in the list.
        mAdapter.reloadData(false);
        ListView rows = ((PullToRefreshListView) mList.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Which row holds which record isn't assumed. Each pick below compares local ids to choose
        // the right view.
        View first = mAdapter.getView(0, null, rows);
        View second = mAdapter.getView(1, null, rows);
        // An unsent row shows its alert button.
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_alert).getVisibility());

        pickOnRow(R.id.menu_resend, RecordAdapter.getRecordByView(first).localId.equals(resent.localId) ? first : second);
        pickOnRow(R.id.menu_remove, RecordAdapter.getRecordByView(first).localId.equals(removed.localId) ? first : second);
        // Removing takes the record out of the list and out of local storage.
        assertNull(RecordListActivityTest.listed(mAdapter, "Never mind"));
        assertNull(Record.getRecordByLocalId(removed.localId));
        // The resent one gets a server id, then a success toast, and the backend holds its text.
        assertTrue(AppHost.waitFor(20000, () -> Record.getRecordByLocalId(resent.localId).serverId != null));
        String sent = mList.getString(R.string.label_record_send_success);
        assertTrue(AppHost.waitFor(20000, () -> sent.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Sent at last", serverRecord(Record.getRecordByLocalId(resent.localId).serverId)
                .getString("content"));
    }

    private void pickOnRow(int item, View row) {
        // The context item carries an AdapterContextMenuInfo for the given row view. Position and
        // id are the same constants on every call, so only the view tells the rows apart.
        mList.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 1, 0);
            }
        });
    }
}
