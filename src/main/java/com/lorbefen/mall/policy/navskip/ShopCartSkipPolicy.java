/*
 * Navigation policy that SkipHelper uses for "/cart.html"; valid asks
 * RuntimeConfiguration.validTabTag, and the inherited jumpTo calls this override rather than the
 * base check.
 */
package com.lorbefen.mall.policy.navskip;

import android.content.Intent;
import android.net.Uri;

import com.lorbefen.mall.application.RuntimeConfiguration;

public class ShopCartSkipPolicy extends DefaultSkipPolicy {

    @Override
    public boolean valid(Uri uri) {
        return RuntimeConfiguration.getInstance().validTabTag(uri);
    }

    @Override
    public Intent jumpTo(Intent intent) {
        return super.jumpTo(intent);
    }

}
