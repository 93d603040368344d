/*
 * Hosts a pull-to-refresh WebView that loads a URL given either as an intent extra or as a VIEW
 * intent's data URI, with the app's custom scheme prefix rewritten to http. initData configures
 * the WebView and installs two clients: a WebViewClient that routes share, tel and same-host
 * links, and a WebChromeClient whose prompt hook feeds messages to mJsHandler. Auth cookies are
 * cleared and re-synced before the first load and on every resume. A LoginEvent naming this class
 * makes the next onResume reload the page once. The title bar's right button and page-supplied
 * share data both end in showMoreDialogWithShare.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.brilelia.lib.utils.L;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshWebView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.listeners.js.JSInterface;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.CookieSync;
import com.lorbefen.mall.utils.URLEncodedUtils;
import com.lorbefen.mall.utils.WebUtils;
import com.lorbefen.mall.webview.JsHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BrowserActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<WebView>, TitleBar.OnRightClickListener {
    private static final String TAG = BrowserActivity.class.getSimpleName();

    private static final String APP_CACAHE_DIRNAME = "/webcache";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String JS_INTERFACE_NAME = "appNative";
    /**
     * Message code posted by share() once the page has been fetched and parsed into document.
     */
    private static final int HTMLLOADOK = 291;

    private CookieSync cookieSync;
    private PullToRefreshWebView pullRefreshWebView;
    private WebView webView;
    private TitleBar titlebar;
    private String mTitle;

    /**
     * Filled from hidden inputs of the fetched page; a title or url left null falls back to mTitle
     * and the loaded url.
     */
    private JsHandler.ShareInfo shareInfo = new JsHandler.ShareInfo();
    private Document document = null;
    private String url;
    private boolean needReload;
    private WebViewClient mClient;
    private Handler mHandler;

    /**
     * Puts the URL and title under the same keys that initView and initData read back.
     */
    public static void open(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initEventBus(this);
        initView();
        initData();
    }

    private void initView() {
        // A VIEW intent carries its title as a query parameter of the data URI; otherwise it comes
        // from the extra. Either way it may be null until the page supplies one.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                mTitle = uri.getQueryParameter(KEY_TITLE);
            }
        } else {
            mTitle = getIntent().getStringExtra(KEY_TITLE);
        }
        titlebar = (TitleBar) findViewById(R.id.browser_title);
        titlebar.setTitle(mTitle);
        titlebar.setOnRightClickListener(this);

        pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webView1);
        pullRefreshWebView.setOnRefreshListener(this);
        webView = pullRefreshWebView.getRefreshableView();

        // Created on the thread running initView, the UI thread, so the share dialog is shown
        // there even though share() fetches the page on a worker thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == HTMLLOADOK) {
                    if (document.getElementById("app-share-title") != null) {
                        shareInfo.setTitle(document.getElementById("app-share-title").val());
                        shareInfo.setUrl(document.getElementById("app-share-url").val());
                        shareInfo.setDesc(document.getElementById("app-share-content").val());
                        shareInfo.setImage(document.getElementById("app-share-image").val());
                    }
                    // Defaults apply whether or not the page held share fields; a page without
                    // app-share-title shares mTitle and the loaded url.
                    if (shareInfo.getTitle() == null) {
                        shareInfo.setTitle(mTitle);
                    }
                    if (shareInfo.getUrl() == null) {
                        shareInfo.setUrl(url);
                    }
                    showMoreDialogWithShare(shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getUrl(), shareInfo.getImage(), null);
                }
            }
        };
    }

    // Fallback for zoom controls on old platform versions, looked up by reflection
    private void getControlls() {
        try {
            Class webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController");
            ZoomButtonsController mZoomButtonsController = (ZoomButtonsController) method.invoke(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // The extra is read first and then replaced when a data URI is present, so a VIEW intent's
        // URI always wins.
        url = getIntent().getStringExtra(KEY_URL);
        if (getIntent().getData() != null) {
            url = getIntent().getData().toString();
            if (url.startsWith(getResources().getString(R.string.scheme))) {
                url = "http" + url.substring(getResources().getString(R.string.scheme).length());
            }
        }

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Appends the app version and the jpush_channel string to the stock user agent, so every
        // page request carries them.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " Brilelia/" + AndroidUtil.getApplicationVersion(this) + " ServerVersion/1.2.0 Bizcode/" + getString(R.string.jpush_channel));

        WebUtils.enableCache(this, webView);

        // With JavaScript enabled above, page scripts reach JSInterface through the global
        // appNative.
        webView.addJavascriptInterface(new JSInterface(this, webView), JS_INTERFACE_NAME);

        // API 11 and later get pinch zoom with the on-screen buttons hidden; older versions go
        // through getControlls.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            getControlls();
        }

        mClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.d(TAG, "shouldOverrideUrlLoading--->" + url);
                if (url.contains(getResources().getString(R.string.host) + "/sharesdk.html")) {
                    List<NameValuePair> params;
                    try {
                        params = URLEncodedUtils.parse(url);
                        // Each value is URL-decoded after parsing. A repeated name keeps its last
                        // value, and a missing key passes null to the dialog. If decoding throws,
                        // the method still returns true, so neither a dialog nor a load happens.
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        for (int i = 0; i < params.size(); i++) {
                            NameValuePair nvp = params.get(i);
                            paramsMap.put(nvp.getName(), URLDecoder.decode(nvp.getValue(), "UTF-8"));
                        }
                        BrowserActivity.this.showMoreDialogWithShare(paramsMap.get("title"), paramsMap.get("text"), paramsMap.get("url"), paramsMap.get("image"), paramsMap.get("app"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("tel:")) {
                    call(url);
                    return true;
                } else if (url.contains(getResources().getString(R.string.host)) && !url.contains("isForceWap=true")) {
                    return Nav.from(BrowserActivity.this).toUri(url, true);
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                BrowserActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                BrowserActivity.this.finish();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(view.getTitle())) {
                    mTitle = view.getTitle();
                    titlebar.setTitle(mTitle);
                }
                // Runs after every finished load, including reloads and back navigations.
                mJsHandler.init(webView);
            }
        };

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    mTitle = title;
                    titlebar.setTitle(mTitle);
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (mJsHandler.handle(message)) {
                    result.cancel();
                    return true;
                }
                return false;
            }
        });

        webView.setWebViewClient(mClient);

        // Pull-to-refresh is off for URLs containing the configured categories URL and pulls from
        // the top otherwise.
        if (url.contains(CompanyConfiguration.getInstance().getUrlCategories())) {
            pullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            pullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // Runs before loadUrl so the first request already carries the tokens.
        checkoutLoginAndSyncCookie();
        webView.loadUrl(url);
        webView.requestFocus();
    }

    /**
     * Created lazily on first use and reused by onResume, onPause and every cookie resync.
     */
    public CookieSync getCookieSync() {
        if (cookieSync == null) {
            cookieSync = CookieSync.from(this);
        }
        return cookieSync;
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        // onRefreshComplete runs right after the reload is requested, so the indicator hides
        // without waiting for the page.
        webView.reload();
        pullRefreshWebView.onRefreshComplete();
    }

    public void onEventMainThread(LoginEvent event) {
        // True only for a login started from this class; any other login event clears it. onResume
        // consumes it.
        needReload = getClass().getName().equals(event.loginCotext);
    }

    private void share() {
        // The page is fetched a second time by Jsoup, apart from the WebView and without its
        // cookies. If the fetch fails, the stack trace is printed and no dialog appears.
        final String finalUrl = url;
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    document = Jsoup.connect(finalUrl).get();
                    mHandler.sendEmptyMessage(HTMLLOADOK);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    private void checkoutLoginAndSyncCookie() {
        // Clears all cookies, then writes the session, access and refresh tokens in that order;
        // each call in the chain returns the CookieSync.
        getCookieSync().removeAll().syncSessionToken().syncAccessToken().syncRefreshToken();
    }

    @Override
    protected void onResume() {
        // Paired with stopSync in onPause. Cookies are re-synced before a pending reload, so the
        // reload sees the new login.
        getCookieSync().startSync();
        checkoutLoginAndSyncCookie();
        webView.onResume();
        if (needReload) {
            webView.reload();
            needReload = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        getCookieSync().stopSync();
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with initEventBus in onCreate.
        destroyEventBus(this);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRightClick() {
        mJsHandler.sharePage();
    }

    /**
     * As a field initializer it exists before onCreate, so it is ready when the clients and the
     * title bar call it. Its share requests open the same dialog as the sharesdk link, with no app
     * argument.
     */
    private JsHandler mJsHandler = new JsHandler() {
        @Override
        public void onSharePage(ShareInfo shareInfo) {
            super.onSharePage(shareInfo);
            BrowserActivity.this.showMoreDialogWithShare(shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getUrl(), shareInfo.getImage(), null);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; the activity closes only when there is no page to
        // go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void call(String tel) {
        // Opens the dialer with the number filled in but does not place the call. The URI is the
        // whole link that contained "tel:".
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse(tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
