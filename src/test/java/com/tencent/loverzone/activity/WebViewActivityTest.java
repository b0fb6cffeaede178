package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

/** A page's bridge calls (lovecmd:// links), followed the way the screen's WebViewClient gets them. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String PAGE = "http://127.0.0.1/love.html";
    /**
     * Prefix of the javascript URL that answers request 7; the URL-encoded JSON follows it inside
     * the quotes.
     */
    private static final String CALLBACK = "javascript:platform.external.onRequestFinish(7, '";

    private WebView mWebView;

    @Before
    public void signInAsAlice() throws Exception {
        AppHost.start();
        RouteTest.launchAs("10001", "alice123");
    }

    private WebViewActivity open(boolean playTogether) {
        Intent intent = new Intent().putExtra(WebViewActivity.EXTRA_URL, PAGE)
                .putExtra(WebViewActivity.EXTRA_NAVBAR_RIGHT, true)
                .putExtra(WebViewActivity.EXTRA_PLAY_TOGETHER_WEB_VIEW, playTogether);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        mWebView = (WebView) page.findViewById(R.id.web_view);
        return page;
    }

    private void follow(String link) {
        // Calls the client directly and ignores its return value; tests judge by what the screen
        // loads or starts.
        shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, link);
    }

    /** The JSON the page's callback gets for request 7. */
    private JSONObject callback() throws Exception {
        // Answers arrive asynchronously, so the last loaded URL is polled until it is the request
        // 7 callback.
        assertTrue(AppHost.waitFor(20000, () -> shadowOf(mWebView).getLastLoadedUrl().startsWith(CALLBACK)));
        String url = shadowOf(mWebView).getLastLoadedUrl();
        // Cuts off the prefix and the three characters that close the call, leaving only the
        // encoded JSON, which is URL-decoded and then parsed.
        return new JSONObject(URLDecoder.decode(url.substring(CALLBACK.length(), url.length() - 3), "UTF-8"));
    }

    @Test
    public void aRequestGetsTheServersReplyAndTheRefreshButtonReloads() throws Exception {
        WebViewActivity page = open(false);
        assertEquals(PAGE, shadowOf(mWebView).getLastLoadedUrl());
        follow("lovecmd://requestwns?url=sweet_mainpage_get&method=GET&command=sweet_mainpage_get"
                + "&params=%7B%7D&requestid=7");
        assertEquals("Alice", callback().getJSONObject("user").getString("nick"));
        // The refresh button and the reload link each reload the page once, so two reloads are
        // counted.
        page.findViewById(R.id.btn_navbar_right).performClick();
        follow("lovecmd://reload");
        assertEquals(2, shadowOf(mWebView).getReloadInvocations());
    }

    @Test
    public void twoRequestsInARowFromThePageBothGetTheirReplies() throws Exception {
        open(false);
        String link = "lovecmd://requestwns?url=sweet_mainpage_get&method=GET&command=sweet_mainpage_get"
                + "&params=%7B%7D&requestid=";
        follow(link + 6);
        // Request 6 must be answered before 7 is sent, and 7 must then get its own answer too.
        assertTrue(AppHost.waitFor(20000, () -> shadowOf(mWebView).getLastLoadedUrl()
                .startsWith("javascript:platform.external.onRequestFinish(6, '")));
        follow(link + 7);
        assertEquals("Alice", callback().getJSONObject("user").getString("nick"));
    }

    @Test
    public void aFailedRequestReachesThePageAndAnUnknownCommandShowsItsMessage() throws Exception {
        WebViewActivity page = open(true);
        // A play-together page is loaded with query parameters added to its URL, including the
        // signed-in uin.
        assertTrue(shadowOf(mWebView).getLastLoadedUrl().startsWith(PAGE + "?src=2&uin=10001&"));
        follow("lovecmd://requestwns?url=sweet_nothing&method=GET&command=sweet_nothing&params=%7B%7D&requestid=7");
        // An unknown backend command still calls the page back, carrying the backend's error
        // message.
        assertEquals("unknown command sweet_nothing", callback().getString("message"));
        // An unknown bridge command is not passed on; the user sees a toast instead.
        follow("lovecmd://fly?to=moon");
        assertEquals(page.getString(R.string.msg_js_no_work), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMailLinkOpensOutside() {
        WebViewActivity page = open(false);
        // Links outside the bridge scheme leave the screen as an ACTION_VIEW intent for the same
        // URI.
        follow("mailto:alice@example.com");
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:alice@example.com", mail.getDataString());
    }

    @Test
    public void theReplyGoesToItsRequestAfterTheLoadingCommand() throws Exception {
        open(false);
        follow("lovecmd://requestwns?url=sweet_mainpage_get&method=GET&command=sweet_mainpage_get"
                + "&params=%7B%7D&requestid=7");
        // A loading command sent while the request is pending must not lose the request's answer.
        follow("lovecmd://loading");
        assertEquals("Alice", callback().getJSONObject("user").getString("nick"));
    }

    @Test
    public void aParamKeepsTheColonsOfItsValue() throws Exception {
        open(false);
        String link = "lovecmd://requestwns?url=sweet_photowall_set&method=GET&command=sweet_photowall_set"
                + "&requestid=7&params=";
        // Both calls use request id 7; the first sends a value without colons, the second must
        // keep the colons inside the URL so the backend stores it whole.
        follow(link + Uri.encode("{first}"));
        follow(link + Uri.encode("{url:http://127.0.0.1/wall.jpg}"));
        assertEquals(0, callback().getInt("code"));
        assertEquals("http://127.0.0.1/wall.jpg", AppHost.backend().handle(10001, "sweet_mainpage_get", null)
                .getJSONObject("photoWall").getString("url"));
    }
}
