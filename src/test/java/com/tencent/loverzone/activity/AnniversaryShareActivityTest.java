/*
 * Tests the anniversary share screen after account 10003 has signed in and the details screen has
 * loaded day 2. Sharing to one target renders an image file and posts it with the typed text
 * through the backend. Another target is refused with a not-installed message, and score extras
 * show a score instead of a day. A day added by the partner and not yet stored is loaded before it
 * is shown.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

/** Carol shares her love day. */
@RunWith(RobolectricTestRunner.class)
public class AnniversaryShareActivityTest {

    private AnniversaryShareActivity mShare;

    @Before
    public void openTheLoveDay() throws Exception {
        AppHost.start();
        RouteTest.launchAs("10003", "carol123");
        // The details screen is opened and waited on first, so day 2 is already stored locally
        // when the share screen reads it.
        AnniversaryDetailsActivity details = Robolectric.buildActivity(AnniversaryDetailsActivity.class,
                new Intent().putExtra("extra_anniversary_server_id", "2")).setup().get();
        TextView name = (TextView) details.findViewById(R.id.text_name);
        assertTrue(AppHost.waitFor(20000, () -> "Our love day".equals(name.getText().toString())));
        mShare = Robolectric.buildActivity(AnniversaryShareActivity.class,
                new Intent().putExtra("extra_anniversary_server_id", "2")).setup().get();
    }

    @Test
    public void theImageIsRenderedAndSharedToQzoneWithItsText() throws Exception {
        mShare.findViewById(R.id.share_qzone).performClick();
        Intent edit = shadowOf(mShare).getNextStartedActivity();
        // The share click passes the rendered image's path in EXTRA_FILE; a non-zero length shows
        // the render wrote something.
        File image = new File(edit.getStringExtra("EXTRA_FILE"));
        assertTrue(image.length() > 0);

        AnniversaryShareEditActivity editor = Robolectric.buildActivity(AnniversaryShareEditActivity.class, edit)
                .setup().get();
        ((EditText) editor.findViewById(R.id.input_content)).setText("Two of us");
        // The send is held back until the signature info and its mB2 field are present after
        // sign-in.
        assertTrue(AppHost.waitFor(20000, () -> WnsDelegate.getUserSigInfo() != null
                && WnsDelegate.getUserSigInfo().mB2 != null));
        editor.findViewById(R.id.btn_navbar_right).performClick();
        assertTrue(AppHost.waitFor(30000, editor::isFinishing));
        assertEquals(editor.getString(R.string.msg_share_success), ShadowToast.getTextOfLatestToast());
        // Reads what the backend recorded for account 10003; exactly one post shows the share went
        // out once.
        List<JSONObject> shares = AppHost.backend().qzoneShares(10003);
        assertEquals(1, shares.size());
        assertEquals("Two of us", shares.get(0).getString("text"));
        // The picture was uploaded to the local upload server, so its URL points at 127.0.0.1.
        assertTrue(shares.get(0).getString("pic").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void aShareWithoutWeChatIsRefused() {
        mShare.findViewById(R.id.share_wechat).performClick();
        // No app for this target is installed under the test runtime, so the click ends in the
        // not-installed toast.
        assertEquals(mShare.getString(R.string.msg_wechat_uninstall), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGamesScoreOpensTheShareScreenWithTheScore() {
        // With no day id but score and rank extras, the screen fills the score label instead.
        AnniversaryShareActivity score = Robolectric.buildActivity(AnniversaryShareActivity.class, new Intent()
                .putExtra("extra_defend_lover_score", 120).putExtra("extra_defend_lover_rank", 3)).setup().get();
        assertEquals("120", ((TextView) score.findViewById(R.id.label_defend_count)).getText().toString());
    }

    /** Dave added a trip; Carol shares it before her phone has stored it. */
    @Test
    public void aDayNotYetStoredIsSharedOnceItLoads() throws Exception {
        AppHost.backend().handle(10004, "sweet_memorialday_add", new JSONObject().put("name", "Our trip")
                .put("date", LocalDate.now().minusYears(2).toString()));
        AnniversaryShareActivity share = Robolectric.buildActivity(AnniversaryShareActivity.class,
                new Intent().putExtra("extra_anniversary_server_id", "100")).setup().get();
        // The screen must not close on an id it cannot yet find locally.
        assertFalse(share.isFinishing());
        TextView name = (TextView) share.findViewById(R.id.text_name);
        assertTrue(AppHost.waitFor(20000, () -> "Our trip".equals(name.getText().toString())));
    }
}
