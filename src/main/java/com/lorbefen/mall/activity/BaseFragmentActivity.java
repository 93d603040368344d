/*
 * Gives the app's activities a lazily created loading dialog, EventBus helpers that are
 * idempotent, and a lazily created share dialog. Each activity is kept in ActManager from onCreate
 * until onDestroy. onDestroy dismisses the loading dialog first, so a subclass that never hides it
 * does not leave it showing past destroy.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.ActManager;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.ShareDialog;

/**
 * Base of the app's activities: a loading dialog, EventBus helpers, the share sheet, and
 * registration with ActManager for as long as the activity lives.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private Dialog loadingDialog;
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        ActManager.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Shows the loading dialog (once, however often it is called); cancelable lets back close it.
     */
    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            // Created on first use and reused for the life of the activity.
            loadingDialog = new Dialog(this, R.style.dialog_loaing);
            loadingDialog.setContentView(R.layout.loading);
        }
        // Set on every call, so the latest caller decides whether back can close the dialog.
        loadingDialog.setCancelable(cancelable);
        // Touches outside the dialog never close it, whichever cancelable value was passed.
        loadingDialog.setCanceledOnTouchOutside(false);
        // Guards against a second show, so repeated calls leave a single visible dialog.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void initEventBus(Object subscriber) {
        // Checked first, so calling this twice registers only once.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void destroyEventBus(Object subscriber) {
        // Checked first, so unregistering a subscriber that was never registered does nothing.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * Shares through ShareDialog: app "weixin", "pengyouquan" or "weibo" shares there directly,
     * anything else shows the share sheet.
     */
    public void showMoreDialogWithShare(String title, String text, String url, String imageUrl, String app) {
        if (shareDialog == null) {
            // Created once and reused for later shares.
            shareDialog = new ShareDialog(this);
        }
        shareDialog.showWithShare(title, text, url, imageUrl, app);
    }
}
