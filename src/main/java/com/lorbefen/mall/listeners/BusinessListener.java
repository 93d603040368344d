/*
 * Gives business requests default failure handling. A server failure hides any loading indicator
 * and toasts the message from the response object. A transport error hides it and toasts the
 * generic http_error string. Subclasses still supply the remaining MKBusinessListener methods.
 */
package com.lorbefen.mall.listeners;

import android.content.Context;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.BaseFragmentActivity;

import java.lang.ref.WeakReference;

public abstract class BusinessListener implements MKBusinessListener{

    /**
     * Held weakly so a pending request does not keep the screen alive; each use re-reads get()
     * because it may have been cleared.
     */
    private WeakReference<Context> context;

    public BusinessListener(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    public void onFail(MKBaseObject o) {
        hideLoading();
        if (context.get() != null) {
            UIUtil.toast(context.get(), o.getMsg());
        }
    }

    private void hideLoading() {
        // isInstance is false for null, so a cleared reference or a non-BaseFragmentActivity
        // context skips hiding.
        if (BaseFragmentActivity.class.isInstance(context.get())) {
            ((BaseFragmentActivity) context.get()).hideLoading();
        }
    }

    public void onError() {
        hideLoading();
        if (context.get() != null) {
            UIUtil.toast(context.get(), context.get().getString(R.string.http_error));
        }
    }
}
