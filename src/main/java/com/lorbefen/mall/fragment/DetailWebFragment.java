/*
 * Loads the item's description page into a WebView. The item travels in the fragment arguments, so
 * a recreated fragment loads the same page.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilelia.lib.business.item.get.MKItem;
import com.lorbefen.mall.R;
import com.lorbefen.mall.application.CompanyConfiguration;

/**
 * The item's picture-and-text description, the mall's detail page
 * (CompanyConfiguration.getUrlPicDetail() with the item's uid) shown in a WebView under the item.
 */
public class DetailWebFragment extends BaseFragment {
    private static final String KEY_ITEM = "item";

    public static DetailWebFragment newInstance(MKItem mkItem) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, mkItem);
        DetailWebFragment fragment = new DetailWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_web, container, false);
        // The arguments must hold the item, as newInstance puts it there; a fragment built any
        // other way fails here.
        MKItem mkItem = (MKItem) getArguments().getSerializable(KEY_ITEM);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view instead of a browser app.
        webView.setWebViewClient(new WebViewClient());
        // The item uid is appended with '&', so the configured URL must already carry a query
        // string; e.g. a base ending in ?a=1 gives ?a=1&item_uid=42.
        webView.loadUrl(CompanyConfiguration.getInstance().getUrlPicDetail() + "&item_uid=" + mkItem.getItem_uid());
        return view;
    }
}
