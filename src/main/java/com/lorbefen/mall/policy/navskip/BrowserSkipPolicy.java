/*
 * Navigation policy that SkipHelper falls back to for unmapped paths; valid asks
 * RuntimeConfiguration.validTabTag, and jumpTo reuses the inherited rewrite, which calls this
 * valid.
 */
package com.lorbefen.mall.policy.navskip;

import android.content.Intent;
import android.net.Uri;

import com.lorbefen.mall.application.RuntimeConfiguration;

public class BrowserSkipPolicy extends DefaultSkipPolicy {

    @Override
    public boolean valid(Uri uri) {
        return RuntimeConfiguration.getInstance().validTabTag(uri);
    }

    @Override
    public Intent jumpTo(Intent intent) {
        return super.jumpTo(intent);
    }
}
