/*
 * Navigation policy contract: decide whether a URI is handled, and rewrite the launch intent for
 * it.
 */
package com.lorbefen.mall.policy.navskip;

import android.content.Intent;
import android.net.Uri;

import com.lorbefen.mall.policy.Policy;

public interface SkipPolicy extends Policy {

    boolean valid(Uri uri);

    Intent jumpTo(Intent intent);

}
