/*
 * Exercises the record list screen of account 10003 while its partner, account 10004, acts
 * straight on the backend, covering refresh, push notices, the photo wall upload, the album and
 * start-up routing. The static helpers are shared with RecordDetailActivityTest: openRecords signs
 * in through RouteTest.launchAs and follows the main page's records button, adapter unwraps the
 * list's RecordAdapter, listed finds a row by its text, and daveWrites creates a record at the
 * backend. Every check on asynchronous work polls through AppHost.waitFor with a timeout instead
 * of sleeping.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.adapter.PaginalAdapter;
import com.tencent.loverzone.adapter.RecordAdapter;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.record.Record;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.connectivity.wns.WnsLoginType;
import com.tencent.snslib.view.AsyncImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Carol's record list, with Dave acting on the shared timeline from his own client. */
@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {

    /**
     * Set by each test only after its backend data is in place, since the list starts loading as
     * soon as it is built.
     */
    private RecordListActivity mList;

    @Before
    public void startAsCarol() throws Exception {
        AppHost.start();
    }

    /** Carol opens the record list from the main page. */
    static RecordListActivity openRecords() throws Exception {
        Activity main = RouteTest.launchAs("10003", "carol123");
        main.findViewById(R.id.btn_records).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordListActivity.class.getName(), next.getComponent().getClassName());
        // The button click only records the intent; building the activity from it is what opens
        // the list.
        return Robolectric.buildActivity(RecordListActivity.class, next).setup().get();
    }

    static RecordAdapter adapter(RecordListActivity list) {
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The pull-to-refresh ListView holds the RecordAdapter inside a HeaderViewListAdapter, so
        // it must be unwrapped before its rows are counted or read.
        return (RecordAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    /** The listed record with this text, or null. */
    static Record listed(RecordAdapter adapter, String content) {
        // Linear scan over the loaded rows; if two rows share the text, the earlier one is
        // returned.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (content.equals(adapter.getItem(i).content)) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    /** Dave writes a record; returns its server id. */
    static String daveWrites(String content, JSONArray pictures) throws Exception {
        // Posts as account 10004 straight to the backend; the localId comes from the text, e.g.
        // "dave-Our trip", and the pictures go in richContents as one JSON string, not as an
        // array.
        JSONObject answer = AppHost.backend().handle(10004, "sweet_share_add", new JSONObject().put("content", content)
                .put("localId", "dave-" + content).put("richContents", pictures.toString()));
        // The answer nests the created record, and its serverId is the key the app and backend
        // both use to find it.
        return answer.getJSONObject("record").getString("serverId");
    }

    /** The upload server takes the account's tickets only once they have all come. */
    static boolean ticketsArrived() throws Exception {
        // Polls until the signed-in account holds both the A2 and the B2 ticket, returning false
        // if 20 seconds pass first.
        return AppHost.waitFor(20000, () -> {
            WnsLoginType.UserSigInfo info = WnsDelegate.getUserSigInfo();
            return info != null && info.mA2 != null && info.mB2 != null;
        });
    }

    @Test
    public void aRefreshPicksUpTheRecordsAddedAndDropsTheDeletedOnes() throws Exception {
        String gone = daveWrites("See you at nine", new JSONArray());
        mList = openRecords();
        RecordAdapter adapter = adapter(mList);
        assertTrue(AppHost.waitFor(20000, () -> listed(adapter, "See you at nine") != null));
        TextView records = (TextView) mList.findViewById(R.id.record_count);
        // Only one record exists at this point, so the count reads "1 records".
        assertEquals("1 records", records.getText().toString());

        daveWrites("Bring the umbrella", new JSONArray());
        // The deletion happens only at the backend; nothing tells the app, so only the refresh
        // below can reveal it.
        AppHost.backend().handle(10004, "sweet_share_del", new JSONObject().put("id", gone));
        adapter.loadData(PaginalAdapter.LoadAction.Refresh);
        // Both conditions must hold in the same poll: one refresh must add the new row and drop
        // the deleted one.
        assertTrue(AppHost.waitFor(20000, () -> listed(adapter, "Bring the umbrella") != null
                && listed(adapter, "See you at nine") == null));
        // The refresh also removes the deleted record from the local store, not just from the
        // adapter.
        assertEquals(null, Record.getRecordByServerId(gone));
        // Still "1 records": one record was added and one removed.
        assertEquals("1 records", records.getText().toString());
    }

    @Test
    public void aRecordOfThePartnerIsToldByItsPush() throws Exception {
        mList = openRecords();
        // Waits for the push registration command in the server's access log for account 10003, so
        // the partner's record is written only after the app can be pushed to.
        assertTrue(AppHost.waitFor(20000, () -> AppHost.server().accessLog(10003).contains("wns.push.register")));
        daveWrites("Thinking of you", new JSONArray());
        String tip = "Dave wrote 1 new records";
        assertTrue(AppHost.waitFor(20000, () -> tip.equals(ShadowToast.getTextOfLatestToast())));
        // The push also raises the cached unread record count.
        assertEquals(1, MainPageStatus.loadCachedMainPageStatus().unread.recordCount);
    }

    @Test
    public void aPhotoWallIsUploadedAndShown() throws Exception {
        mList = openRecords();
        // The upload needs both tickets, so the test waits for them before picking a picture.
        assertTrue(ticketsArrived());
        // Choosing the gallery item starts the picture editor for a result instead of uploading
        // directly.
        mList.onContextItemSelected(new RoboMenuItem(R.id.menu_portrait_gallery));
        Intent pick = shadowOf(mList).getNextStartedActivityForResult().intent;
        assertEquals(PictureEditActivity.class.getName(), pick.getComponent().getClassName());
        File picture = File.createTempFile("wall", ".png");
        Files.write(picture.toPath(), RecordTestData.PNG);
        // Plays the editor's part by handing back the written file in EXTRA_FILE_RESULT with
        // RESULT_OK.
        shadowOf(mList).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_FILE_RESULT", picture));

        String uploaded = mList.getString(R.string.msg_upload_success);
        assertTrue(AppHost.waitFor(20000, () -> uploaded.equals(ShadowToast.getTextOfLatestToast())));
        String url = MainPageStatus.loadCachedMainPageStatus().photoWall.url;
        // The cached URL must point at the local test server, showing the upload went there.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        AsyncImageView wall = (AsyncImageView) mList.findViewById(R.id.photo);
        // The wall image loads asynchronously after the status is cached.
        assertTrue(AppHost.waitFor(20000, () -> wall.getDrawable() != null));
        // The backend's main page for the partner reports the same URL, so the wall is shared by
        // the pair.
        assertEquals(url, AppHost.backend().handle(10004, "sweet_mainpage_get", new JSONObject())
                .getJSONObject("photoWall").getString("url"));
    }

    @Test
    public void theAlbumShowsThePhotosAndTellsOfADeletedOne() throws Exception {
        // One image entry in richContents is what makes the photo count read "1 photos".
        String id = daveWrites("Our trip", new JSONArray().put(new JSONObject().put("type", "image")
                .put("url", "http://127.0.0.1:1/trip.png")));
        mList = openRecords();
        TextView photos = (TextView) mList.findViewById(R.id.photo_count);
        assertTrue(AppHost.waitFor(20000, () -> "1 photos".equals(photos.getText().toString())));
        photos.performClick();
        // The album is started for a result so the list can learn whether it changed.
        Intent open = shadowOf(mList).getNextStartedActivityForResult().intent;
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.grid_photos);
        assertTrue(AppHost.waitFor(20000, () -> grid.getAdapter().getCount() == 1));

        // Mimics a long-press delete with menu info for grid position 0, built on the first grid
        // child.
        album.onContextItemSelected(new RoboMenuItem(R.id.menu_delete_photo) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(grid.getChildAt(0), 0, 0);
            }
        });
        assertTrue(AppHost.waitFor(20000, () -> grid.getAdapter().getCount() == 0));
        // Finishing hands back the result intent, whose flag reports the change.
        album.finish();
        Intent result = shadowOf(album).getResultIntent();
        assertTrue(result.getBooleanExtra("extra_album_changed", false));
        // Deleting the record's only photo empties its richContents at the backend but keeps the
        // record itself, locally too.
        assertEquals(0, AppHost.backend().handle(10003, "sweet_share_getbyid", new JSONObject().put("ids", id))
                .getJSONArray("data").getJSONObject(0).getJSONArray("richContents").length());
        assertNotNull(Record.getRecordByServerId(id));
    }

    @Test
    public void aPhotoSavedAgainAtTheSamePathIsUploadedAnew() throws Exception {
        mList = openRecords();
        assertTrue(ticketsArrived());
        File picture = File.createTempFile("wall", ".png");
        Files.write(picture.toPath(), RecordTestData.PNG);
        String[] urls = new String[2];
        // Uploads from the same file path twice; before the second round the file is overwritten
        // with a different 16 x 16 image.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", picture);
            }
            // Clears the last toast so the wait below sees this round's message, not the one left
            // from the first round.
            ShadowToast.reset();
            mList.onContextItemSelected(new RoboMenuItem(R.id.menu_portrait_gallery));
            Intent pick = shadowOf(mList).getNextStartedActivityForResult().intent;
            shadowOf(mList).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_FILE_RESULT", picture));
            String uploaded = mList.getString(R.string.msg_upload_success);
            assertTrue(AppHost.waitFor(20000, () -> uploaded.equals(ShadowToast.getTextOfLatestToast())));
            urls[i] = MainPageStatus.loadCachedMainPageStatus().photoWall.url;
        }
        // Two different URLs show the second upload was really made anew instead of reusing the
        // first result.
        assertNotEquals(urls[0], urls[1]);
    }

    /** Opened by intent before the app has set itself up, each records screen leads to the loading screen. */
    @Test
    public void theRecordScreensOpenedFirstLeadToTheLoadingScreen() {
        // Each screen is built with no intent and without any sign-in.
        for (Class<? extends Activity> screen : Arrays.asList(RecordListActivity.class, CreateRecordActivity.class)) {
            Activity opened = Robolectric.buildActivity(screen).setup().get();
            // With the app not yet set up, the screen finishes itself right away.
            assertTrue(opened.isFinishing());
            Intent loading;
            // The screen may start other activities first, so intents are skipped until the
            // LoadingActivity one.
            do {
                loading = shadowOf(opened).getNextStartedActivity();
            } while (!LoadingActivity.class.getName().equals(loading.getComponent().getClassName()));
            // Both screens hand the loading screen the same start-up code; the default of -1 makes
            // a missing extra fail the check.
            assertEquals(2, loading.getIntExtra("extra_start_up_activity", -1));
        }
    }
}
