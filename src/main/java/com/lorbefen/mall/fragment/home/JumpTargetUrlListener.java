/*
 * Click listener that hands one fixed URL to Nav, which picks a native screen or the browser. The
 * context and URL are captured once, at construction.
 */
package com.lorbefen.mall.fragment.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorbefen.mall.nav.Nav;

/**
 * Opens the given target URL through Nav on click; an empty URL does nothing.
 */
public class JumpTargetUrlListener implements View.OnClickListener {
    private final Context context;
    private final String targetUrl;

    public JumpTargetUrlListener(Context context, String targetUrl) {
        this.context = context;
        this.targetUrl = targetUrl;
    }

    @Override
    public void onClick(View v) {
        // Null and empty both skip the call, so Nav is never asked to parse a blank link.
        if (!TextUtils.isEmpty(targetUrl)) {
            Nav.from(context).toUri(targetUrl);
        }
    }
}
