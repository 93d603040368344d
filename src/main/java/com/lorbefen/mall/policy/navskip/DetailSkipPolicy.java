/*
 * Navigation policy that SkipHelper uses for "/detail.html"; valid asks
 * RuntimeConfiguration.validTabTagWithParam, and the inherited jumpTo calls this override rather
 * than the base check.
 */
package com.lorbefen.mall.policy.navskip;

import android.content.Intent;
import android.net.Uri;

import com.lorbefen.mall.application.RuntimeConfiguration;

public class DetailSkipPolicy extends DefaultSkipPolicy {

    @Override
    public boolean valid(Uri uri) {
        return RuntimeConfiguration.getInstance().validTabTagWithParam(uri);
    }

    @Override
    public Intent jumpTo(Intent intent) {
        return super.jumpTo(intent);
    }
}
