/*
 * Makes a WebView the refreshable content and tells the base when a pull may start: from the start
 * when the page sits at its top, from the end when it is scrolled to its bottom.
 */
package com.brilelia.uikit.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * A pull-to-refresh WebView: a pull can start when the page is scrolled to its top (or bottom).
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        // Cleared so the inner web view does not take the android:id read from this view's
        // attributes.
        webView.setId(View.NO_ID);
        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        WebView webView = getRefreshableView();
        // getContentHeight is in CSS pixels, so it is scaled by density to compare with
        // getScrollY. For example, content 1000 at density 2 gives 2000 px.
        float contentHeight = webView.getContentHeight() * getResources().getDisplayMetrics().density;
        // Continuing the example, with a view height of 800 a pull from the end is ready once
        // scrollY is at least 1200. The floor drops any fractional pixel.
        return webView.getScrollY() >= Math.floor(contentHeight) - webView.getHeight();
    }
}
