/*
 * Hosts a WebView that loads a page named by intent extras; when opened from play-together it
 * appends user, pair and screen details from the cached main-page status as query parameters. The
 * WebViewClient intercepts every navigation. lovecmd links are parsed into mParams and dispatched
 * by host through jsApi, and other links open in an external browser or in this view. For
 * requestwns, requestToWNSApi reads mParams, checks that the current page shares the launch URL's
 * origin, and runs a CgiTask through WnsDelegate. The task listener then reports back to the page
 * by loading a javascript: URL keyed by the request id.
 */
package com.tencent.loverzone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.inject.Inject;
import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.IntentUtil;
import com.tencent.snslib.util.NetworkUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.dialog.SimpleDialogController;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 显示网页的界面。网页可通过 "lovecmd://api?param1=value1" 形式的链接调用本地方法（api为host），
 * 其他链接按EXTRA_OUTSIDE_BROWSER在外部浏览器或当前WebView中打开。
 */
@ContentView(R.layout.web_view)
public class WebViewActivity extends RoboActivity implements OnClickListener {

    /**
     * 要跳转的url
     */
    public static final String EXTRA_URL = "extra_url";

    /**
     * NavBar的标题
     */
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * 游戏id
     */
    public static final String EXTRA_GAME_ID = "extra_game_id";

    /**
     * 如果需要显示NavBar的右侧按钮，则为true
     */
    public static final String EXTRA_NAVBAR_RIGHT = "extra_navbar_right";
    public static final String EXTRA_GAME_TYPE = "extra_game_type";
    public static final String EXTRA_OUTSIDE_BROWSER = "extra_outside_browser";
    public static final String EXTRA_PLAY_TOGETHER_WEB_VIEW = "extra_play_together_web_view";
    public static final String EXTRA_WEBAPP_UPDATE_COUNT = "extra_webapp_update_count";
    public static final String EXTRA_WEBAPP_UPDATE_DES = "extra_webapp_update_des";

    private static final Boolean DEBUG = false;

    // web js api
    private static final String LOVERCMD = "lovecmd";
    /**
     * Host names that jsApi compares after trimming; any other host shows the msg_js_no_work
     * toast.
     */
    private static final String REQUEST_WNS = "requestwns";
    private static final String REQUEST_RELOAD = "reload";
    private static final String REQUEST_SHOWMESSAGE = "showmessage";
    private static final String REQUEST_LOADING = "loading";
    private static final String REQUEST_FINISHLOADING = "finishloading";

    @InjectView(R.id.web_view)
    private WebView mWebView;

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @Inject
    private ActivityRouter mActivityRouter;

    @Inject
    SimpleDialogController mDialogController;

    /**
     * Read only when a non-empty title extra is present, otherwise stays 0; sent as the "frame"
     * value of the refresh event.
     */
    private long mGameID;
    /**
     * Defaults to -1; only OnlineWebApp makes the refresh button check the network first.
     */
    private int mGameType;
    /**
     * Shared state: filled by shouldOverrideUrlLoading from the latest lovecmd link and read
     * afterwards by jsApi and requestToWNSApi; keyed by decoded name, so repeated names collapse
     * to one entry.
     */
    private Map<String, NameValuePair> mParams = new HashMap<String, NameValuePair>();
    /**
     * Chooses both how the start URL is built and whether WNS failures go back to the page or to a
     * toast.
     */
    private boolean mIsFromPlaytogether;
    /**
     * One reused Toast, so a new message replaces the visible text instead of queueing behind it.
     */
    private Toast mToast = null;
    private String mPageUrl;// 当前网页的url，JS回调（javascript:）不算

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavBar.setupFromActivity(this);
        Intent intent = getIntent();

        // Without any extras there is no URL to load, so the activity closes before the WebView is
        // configured.
        if(intent.getExtras() == null) {
            finish();
            return;
        } else {
        	if(intent.getBooleanExtra(EXTRA_NAVBAR_RIGHT, false)) {
	        	mNavBar.getRightBtn().setVisibility(View.VISIBLE);
	        	mNavBar.getRightBtn().setText(R.string.label_refresh);
	        	mNavBar.getRightBtn().setOnClickListener(this);
	        }
        	 
        	if(!Checker.isEmpty(intent.getStringExtra(EXTRA_TITLE))) {
        		mNavBar.setTitle(intent.getStringExtra(EXTRA_TITLE));
        		
        		// 标题加了游戏ID，就请把ID传进来
        		mGameID = intent.getLongExtra(EXTRA_GAME_ID, -1L);
        	}
        }
        
        mGameType = intent.getIntExtra(EXTRA_GAME_TYPE, -1);
        mIsFromPlaytogether = getIntent().getBooleanExtra(EXTRA_PLAY_TOGETHER_WEB_VIEW, false);
        String url = null;
        // 是否是从一起玩打开的
		if (!mIsFromPlaytogether ){
			url = intent.getStringExtra(EXTRA_URL);
		} else {
			mNavBar.getLeftBtn().setText(getString(R.string.title_play_together));
			mNavBar.getLeftBtn().getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			MainPageStatus status = MainPageStatus.loadCachedMainPageStatus(); 
			// Appends a query with "?", so EXTRA_URL is expected to carry none of its own; sex is
			// sent as true for female, height is the display height minus the nav bar height, and
			// a missing update description becomes an empty string before encoding.
			url = String.format("%s?src=2&uin=%s&start=%s&version=%s&nick=%s&pairnick=%s&width=%s&height=%s&pairuin=%s&sex=%s&head=%s&pairhead=%s&max_age=3600&updatecount=%s&updatefeeds=%s", intent.getStringExtra(EXTRA_URL),
													WnsDelegate.getUin(), 
													System.currentTimeMillis(), 
													Configuration.getInstance().getVersionName() + "." + Configuration.getInstance().getVersionCode(), 
													URLEncoder.encode(status.user.nick),
													URLEncoder.encode(status.profile.pairNick),
													getWindowManager().getDefaultDisplay().getWidth(),
													getWindowManager().getDefaultDisplay().getHeight()-mNavBar.getHeight(), 
													status.profile.pairUin,
													status.getSexByUin(WnsDelegate.getUin()) == MainPageStatus.SEX_FEMALE,
													status.avatar.myAvatar.url, 
													status.avatar.pairAvatar.url,
													intent.getIntExtra(EXTRA_WEBAPP_UPDATE_COUNT, 0),
                                                    URLEncoder.encode((intent.getStringExtra(EXTRA_WEBAPP_UPDATE_DES) == null ? "" : intent.getStringExtra(EXTRA_WEBAPP_UPDATE_DES)))
                                                    );
		}
        TSLog.d("Open WebView for %s", url);
        mWebView.getSettings().setJavaScriptEnabled(true);// 支持JS交互
        // Cached resources are used whenever present, regardless of expiry, and the network is
        // used only on a miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Cleared first so parameters from an earlier lovecmd link never reach this one's
                // command.
                mParams.clear();
				// External browser is the default when the extra is absent.
				boolean outsideBrowser = intent.getBooleanExtra(EXTRA_OUTSIDE_BROWSER,
						true);
				Uri uri = Uri.parse(url);

				// get query string
				String queryString = null;
				if (uri.getHost() != null && -1 != url.indexOf(uri.getHost())) {
					queryString = url.substring(Math.min(url.length(), url.indexOf(uri.getHost())
							+ uri.getHost().length() + 1));
				}
                // The scheme is matched by a literal, case-sensitive prefix test.
                if (url.startsWith(LOVERCMD)) {// 使用LoverCmd协议访问本地JS方法
                    // 提取queryString里的参数
					Set<String> paramNames = new LinkedHashSet<String>();
					int index = 0;
					// Each '&'-separated segment gives one name, taken up to its first '=' or the
					// whole segment; "msg=hi&x" yields "msg" and "x", and an empty query yields a
					// single empty name.
					do {
						int i = queryString.indexOf('&', index);
						if (i == -1)
							i = queryString.length();

						int j = queryString.indexOf('=', index);
						if (j > i || j == -1)
							j = i;

						String name = queryString.substring(index, j);
						paramNames.add(Uri.decode(name));
						index = i + 1;
					} while (index < queryString.length());

					// 将参数放到mParams里
					for (String paramName : (Collections
							.unmodifiableSet(paramNames))) {
						// Values come from Uri.getQueryParameter, which decodes them and returns
						// the first value for a repeated name.
						mParams.put(paramName, new BasicNameValuePair(
								paramName, uri.getQueryParameter(paramName)));
						if (DEBUG)
							TSLog.d("name=" + paramName + "__value="
									+ uri.getQueryParameter(paramName));
					}

					// 解析协议，进行JS API调用
					if (!Checker.isEmpty(uri.getHost()))
						jsApi(uri.getHost());

				} else {// 其他链接：外部浏览器或当前WebView打开
					if (outsideBrowser) {
						startActivity(IntentUtil.getBrowserIntent(url));
					} else {
						// Loading here also records the new page so later origin checks follow it.
						mWebView.loadUrl(mPageUrl = url);
					}
				}

                // Always true, so the WebView never navigates on its own; every link goes through
                // the branches above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Tracks the page actually starting, which is what requestToWNSApi compares
                // against the launch URL.
                mPageUrl = url;

                // 打开ProgressBar
                mNavBar.getProgressBar().setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 关闭ProgressBar
                mNavBar.getProgressBar().setVisibility(View.GONE);
            }
        });
        // Initial load; mPageUrl is set here as well as in onPageStarted.
        mWebView.loadUrl(mPageUrl = url);
    }

    @Override
    protected void onStop() {
        if(mWebView != null){
            // false clears only the in-memory cache, keeping disk files for
            // LOAD_CACHE_ELSE_NETWORK on the next visit.
            mWebView.clearCache(false);
            mWebView.destroyDrawingCache();
            mWebView.freeMemory();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(mWebView != null){
            mWebView.clearView();
            mWebView.destroyDrawingCache();
            mWebView.freeMemory();
            mWebView.destroy();
            // Nulling the view makes onRequestFinish skip task callbacks that arrive after
            // destruction.
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_navbar_right:
                // Online web apps refresh only with a network, otherwise a toast explains; all
                // other types reload unconditionally.
                if (mGameType == ServerEnum.GameType.OnlineWebApp.index()) {
                    if(NetworkUtil.isNetworkAvailable()) {
                        mWebView.reload();
                    } else {
                        TSLog.i("network unavailable, abort refresh");
                        showTextToast(getString(R.string.msg_network_unavailable));
                    }

                } else {
                    mWebView.reload();
                }
                // The event is tracked even when the refresh was aborted for lack of network.
                StatUtil.trackEvent("play.refresh", new BasicNameValuePair("frame", String.valueOf(mGameID)));
                break;
            default:
                break;

        }
    }

    private void showTextToast(String msg) {
        if (mToast==null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    private void jsApi(String cmd) {
        if(cmd != null) {
            cmd = cmd.trim();
            if(DEBUG) {
                TSLog.d("cmd = " + cmd);
            }
            // Each branch runs on the UI thread inside the link interception, using whatever
            // mParams holds for this link.
            if(REQUEST_WNS.equals(cmd)) {
                requestToWNSApi();
            } else if(REQUEST_SHOWMESSAGE.equals(cmd)) {
                // A showmessage link without a msg parameter does nothing.
                if(mParams.get("msg") != null) {
                   showTextToast(mParams.get("msg").getValue());
                }
            } else if(REQUEST_LOADING.equals(cmd)) {
            	mDialogController.showProgressDialog(getString(R.string.msg_loading));
            } else if(REQUEST_FINISHLOADING.equals(cmd)) {
            	mDialogController.dismissProgressDialog();
            } else if(REQUEST_RELOAD.equals(cmd)) {
            	mWebView.reload();
            } else {
                showTextToast(getString(R.string.msg_js_no_work));
            }
        }
    }

    /**
     * 给web层开的访问WNS接口，只受理与本界面打开的网页同一来源（协议、主机和端口）的网页。
     * 参数取自mParams：url、method、command、requestid，以及params，
     * params形如 {key1:value1,key2:value2}，去掉首尾字符后按","和第一个":"拆分。
     */
    private void requestToWNSApi() {
        Uri home = Uri.parse(getIntent().getStringExtra(EXTRA_URL));
        Uri page = Uri.parse(String.valueOf(mPageUrl));
        if (!(home.getScheme() + "://" + home.getAuthority()).equalsIgnoreCase(page.getScheme() + "://" + page.getAuthority())) {
            TSLog.e("requestwns from %s refused", page);
            return;
        }

        String url = null;
        String method = null;
        String params = null;
        String command = null;
        String requestId = null;

        if (mParams != null) {
            // All five parameters are required; any missing one throws NullPointerException here
            // and the request is dropped.
            try {
                url = mParams.get("url").getValue();
                method = mParams.get("method").getValue();
                params = mParams.get("params").getValue();
                // Strips the first and last characters, so "{a:1,b:2}" becomes "a:1,b:2".
                params = params.substring(1, params.length() - 1);
                command = mParams.get("command").getValue();
                requestId = mParams.get("requestid").getValue();
            } catch (NullPointerException e) {
                TSLog.e("wrong params");
                return;
            }

        }
        if (DEBUG) {
            TSLog.d("url = " + url + "__Method = " + method + "__params = " + params);
        }
        CgiTask<JSONObject> cgiTask = new CgiTask<JSONObject>(url);// 初始化cgitask，url是访问的网络地址
        // Method and command are applied only when non-empty, otherwise CgiTask keeps its own
        // defaults.
        if (!Checker.isEmpty(method)) {
            cgiTask.httpMethod = method;// set访问web的方法，一般是POST和GET
        }
        if (!Checker.isEmpty(command)) {
            cgiTask.setCommand(command);
        }
        // The request id is captured by the listener so the page can match the reply to its call.
        cgiTask.addTaskListener(newTaskListener(requestId));// 添加taskListener，回调时用发出请求时的requestid
        cgiTask.setCgiResponseProcessor(new CgiTask.DefaultCgiResponseProcessor());// 返回的数据处理

        if (!Checker.isEmpty(params)) {
            // Pairs split on every comma and then on the first colon, so "t:12:30" gives key "t"
            // and value "12:30", while values cannot contain commas; one piece without a colon
            // abandons the whole request before execute.
            String[] strArray = params.split(",");
            for (String string : strArray) {
                String[] para = string.split(":", 2);
                if (para.length < 2) {
                    TSLog.e("wrong params");
                    return;
                }
                cgiTask.addParam(para[0], para[1]);// 添加访问网页需要的参数
                if (DEBUG) {
                    TSLog.d(string);
                    TSLog.d("key=" + para[0] + "__value" + para[1]);
                }
            }
        }

        WnsDelegate.execute(cgiTask);// 执行网络请求
    }

    /**
     * Start, progress and cancel are ignored; only finish and failure reach the page or the user.
     */
    private TaskListener<JSONObject> newTaskListener(final String requestId) {
        return new TaskListener<JSONObject>(){

        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskProgressUpdated(int progress, int total) {

        }

        @Override
        public void onTaskFinished(JSONObject result) {
            // On success the page receives the result JSON as text.
            onRequestFinish(requestId, result.toString());
        }

        @Override
        public void onTaskFailed(JSONObject result, TaskException ex) {
            // Outside play-together a failure only shows a toast and the page gets no callback;
            // inside it, the page receives a JSON object with code and message.
            if (!mIsFromPlaytogether){
                showTextToast(String.format("%s", ex.getMessage()));
            } else {
                String errorJSON = String.format("{\"code\":\"%s\", \"message\":\"%s\"}", ex.getErrorCode(), ex.getMessage());
                onRequestFinish(requestId,  errorJSON);
            }
        }

        @Override
        public void onTaskCancelled(JSONObject result) {

        }

        };
    }


    /**
     * 请求结束后的回调，通过js方法通知网页结果
     * @param requestId 请求id
     * @param result 请求返回的数据
     */
    private void onRequestFinish(String requestId, String result) {
        // requestId is inserted unquoted as a JavaScript expression, while the result is
        // URL-encoded inside single quotes, e.g. {"a":1} becomes '%7B%22a%22%3A1%7D', which the
        // page has to decode.
        StringBuilder jsMethod = new StringBuilder("javascript:platform.external.onRequestFinish(")
                .append(requestId).append(", '").append(URLEncoder.encode(result)).append("');");

        TSLog.d(jsMethod.toString());

        if(mWebView != null){
            mWebView.loadUrl(jsMethod.toString());
        }
    }

}
