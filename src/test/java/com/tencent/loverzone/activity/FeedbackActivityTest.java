/*
 * Checks that the help screen loads its web page with the signed-in session id in the query. The
 * test starts the host, signs in as 10001 through RouteTest.launchAs, and builds FeedbackActivity
 * with an empty intent. It then reads the last URL given to the activity's WebView through the
 * Robolectric shadow.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void theHelpPageOpensWithTheSignedInSid() throws Exception {
        AppHost.start();
        RouteTest.launchAs("10001", "alice123");
        FeedbackActivity help = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
        String sid = WnsDelegate.getSid();
        // Requiring a non-empty sid keeps the contains check below from passing without a session.
        assertTrue(sid.length() > 0);
        String url = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The sid must sit between two '&', so it can be neither the first nor the last query
        // parameter; on failure, the URL is the assertion message.
        assertTrue(url, url.contains("&sid=" + sid + "&"));
    }
}
