/*
 * Shows a help page in a web view beneath a navigation bar whose title is an image. The injected
 * views are only usable after super.onCreate has applied the layout, so that call must come first.
 */
package com.tencent.loverzone.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.tencent.loverzone.R;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.view.NavBar;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.feedback)
public class FeedbackActivity extends RoboActivity {

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.web_view)
    private WebView mWebView;

    @Inject
    private ActivityRouter mActivityRouter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavBar.setupFromActivity(this);
        ImageView title = new ImageView(this);
        title.setImageResource(R.drawable.main_title);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mNavBar.addTitleCustomView(title);

        // The session id goes into the query string; if it is null, String.format writes the text
        // null instead.
        String sid = WnsDelegate.getSid();
        String url = String.format("https://mobile-help.example/g/s?aid=wapask&fid=765&sid=%s&g_ut=2", sid);
        mWebView.loadUrl(url);
    }


}
