/*
 * Builds the categories tab around a WebView. It picks the page URL; sets up JavaScript, the user
 * agent, caching and a native JS bridge; copies the app's tokens into cookies; and then loads the
 * page. A WebViewClient decides for each link whether the app handles it (dialer, native
 * navigation) or the WebView loads it. The host routes key presses here through onKeyDown, and
 * onDestroy releases the WebView.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilelia.lib.utils.AndroidUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.SearchActivity;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.listeners.js.JSInterface;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.CookieSync;
import com.lorbefen.mall.utils.WebUtils;

/**
 * Categories tab: a search bar over the H5 categories page. The page comes from the "url"
 * argument (the tab link); without it, from the host and R.string.url_category. Links on the mall
 * host go through Nav, so a category link to list.html opens the goods list.
 */
public class ClassifyFragment extends BaseFragment {
    public static String TAG = ClassifyFragment.class.getSimpleName();

    private static final String KEY_URL = "url";
    private static final String JS_INTERFACE_NAME = "appNative";

    private WebView webView;

    public ClassifyFragment() {
    }

    /**
     * Arguments are set even when empty, so getArguments() in onCreateView is never null for
     * fragments made here, and the default URL then applies.
     */
    public static ClassifyFragment newInstance() {
        Bundle args = new Bundle();
        ClassifyFragment fragment = new ClassifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify, container, false);

        view.findViewById(R.id.search_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        String url = getArguments().getString(KEY_URL);
        if (TextUtils.isEmpty(url)) {
            // Built from the configured host over http; used whenever the tab URL is missing or
            // empty.
            url = "http://" + CompanyConfiguration.getInstance().getHost() + getString(R.string.url_category);
        }

        webView = (WebView) view.findViewById(R.id.category);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the default user agent and appends the app version, a fixed server version and the
        // channel code.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " Brilelia/" + AndroidUtil.getApplicationVersion(getContext()) + " ServerVersion/1.2.0" + " Bizcode/" + getString(R.string.jpush_channel));
        WebUtils.enableCache(getActivity(), webView);
        // The bridge is registered as appNative before loadUrl, so the page's scripts can call it
        // from the first load.
        webView.addJavascriptInterface(new JSInterface(getActivity(), webView), JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The check is contains rather than startsWith, so any link with tel: in it opens
                // the dialer and is not loaded.
                if (url.contains("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else if (url.contains(getResources().getString(R.string.host)) && !url.contains("isForceWap=true")) {
                    // Mall-host links without isForceWap=true go to Nav, and Nav's return value
                    // decides whether the WebView still loads them; with isForceWap=true they stay
                    // in the page.
                    return Nav.from(getActivity()).toUri(url, false);
                }
                return false;
            }
        });

        // Cookies are reset and the current tokens written before loadUrl, so the first request
        // already carries them.
        CookieSync.from(getActivity()).removeAll().syncSessionToken().syncAccessToken().syncRefreshToken();
        webView.loadUrl(url);
        return view;
    }

    /**
     * Back goes back in the page history first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key is consumed only while the WebView has history; otherwise the base returns false
        // and the host handles the key.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
