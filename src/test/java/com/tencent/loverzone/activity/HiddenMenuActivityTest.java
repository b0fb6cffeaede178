/*
 * Exercises the hidden debug menu as account 10001. Menu items are clicked by their one-based
 * position in the container. The tests cover the debug-address dialog, the dialog listing config
 * update times, and the log export to external storage. Outcomes are read from the latest alert
 * dialog and the latest toast. The asynchronous ones are polled with AppHost.waitFor.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.AppConfigHelper;
import com.tencent.loverzone.wns.RegisterToServerTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.AccessServer;

@RunWith(RobolectricTestRunner.class)
public class HiddenMenuActivityTest {

    /**
     * Fixed start of the toast shown after an export; the rest of that toast is the saved file's
     * path, which the export test cuts out and opens.
     */
    private static final String SAVED = "log已保存至";

    private LinearLayout mItems;

    @Before
    public void openAsAlice() throws Exception {
        AppHost.start();
        RouteTest.launchAs("10001", "alice123");
        HiddenMenuActivity menu = Robolectric.buildActivity(HiddenMenuActivity.class, new Intent()).setup().get();
        mItems = (LinearLayout) menu.findViewById(R.id.container_hidden_menu);
    }

    /**
     * Items are numbered from 1 as they appear on screen, so item 1 is child 0 of the container.
     */
    private void click(int item) {
        mItems.getChildAt(item - 1).performClick();
    }

    @Test
    public void theDebugAddressSetInTheMenuReachesTheClient() throws Exception {
        // A second access server on the same backend with its own port, so the test can see
        // whether client traffic reaches it instead of the default server.
        AccessServer other = new AccessServer(AppHost.backend());
        try {
            click(2);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.input_new_debug_ip)).setText("127.0.0.1:" + other.getPort());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // This exact toast text marks the address as accepted.
            assertTrue(AppHost.waitFor(20000, () -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
            // The app's next command makes the client open its session at the new address.
            WnsDelegate.execute(new RegisterToServerTask(true));
            // A handshake logged for uin 10001 on the second server is the proof that traffic
            // moved there.
            assertTrue(AppHost.waitFor(20000, () -> other.accessLog(10001).contains("wns.handshake")));
        } finally {
            // Closed in finally so its port is released even when an assertion fails.
            other.close();
        }
    }

    @Test
    public void theConfigUpdateTimesAreTheServers() throws Exception {
        // Item 4 shows the stored configs, so the test first waits until they have been loaded.
        assertTrue(AppHost.waitFor(20000, () -> !AppConfigHelper.load().isEmpty()));
        click(4);
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The expected time is 1400003600000 ms formatted as yyyy-MM-dd HH:mm in the default time
        // zone, so the check holds in whatever zone the test runs.
        assertTrue(shown, shown.contains("配置名称:Poke_Count_Config\n更新时间:"
                + new DateTime(1400003600000L).toString("yyyy-MM-dd HH:mm")));
    }

    @Test
    public void theLogIsExportedToItsFile() throws Exception {
        // With storage removed, the export must stop and show this toast; storage is then mounted
        // for the real export.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(6);
        assertEquals("SD卡在哪里?", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marker line logged just before the export and searched for in the written file.
        Log.i("HiddenMenuActivityTest", "a line for the exported log");
        click(6);
        assertTrue(AppHost.waitFor(20000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(SAVED)));
        // The file path is everything in the toast after the SAVED prefix.
        File log = new File(ShadowToast.getTextOfLatestToast().substring(SAVED.length()));
        // The exported file must land in the log directory under the configured storage home.
        assertEquals(new File(Configuration.getInstance().getStorageHome(), "log"), log.getParentFile());
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("a line for the exported log"));
    }
}
