/*
 * Base navigation policy: jumpTo sends an intent to MainActivity in the package of its current
 * component and adds the URI path as the "tag" extra, but only when valid accepts the data URI.
 * The base valid asks the policy that SkipHelper picks for the path, while subclasses override
 * valid, so their jumpTo uses their own check.
 */
package com.lorbefen.mall.policy.navskip;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.lorbefen.mall.activity.MainActivity;

public class DefaultSkipPolicy implements SkipPolicy {
    private SkipPolicy autoPolicy;

    @Override
    public boolean valid(Uri uri) {
        return getAutoPolicy(uri.getPath()).valid(uri);
    }

    @Override
    public Intent jumpTo(Intent intent) {
        if(valid(intent.getData())) {
            ComponentName newReceiver = new ComponentName(intent.getComponent().getPackageName(), MainActivity.class.getName());
            intent.setComponent(newReceiver);
            intent.putExtra("tag", intent.getData().getPath());
        }
        return intent;
    }

    /**
     * The first policy found is cached, so later calls return it whatever tag they pass.
     */
    public SkipPolicy getAutoPolicy(String tag) {
        if(autoPolicy == null) {
            autoPolicy = new SkipHelper().findSkipPolicyByTag(tag);
        }
        return autoPolicy;
    }
}
