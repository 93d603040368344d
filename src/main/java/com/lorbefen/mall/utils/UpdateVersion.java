/*
 * Compares the server's version with the installed versionName and, when the server's is newer,
 * shows a two-button dialog whose confirm button opens the version's URL. Both update paths end in
 * showIfNewer. One takes a Version the caller already has and stays silent when nothing is newer;
 * the other asks UpdateService and reports the outcome with toasts. The activity given at
 * construction is the dialog's context and starts the browser.
 */
package com.lorbefen.mall.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.service.UpdateService;

/**
 * Offers a newer app version in a dialog; "download" opens the version's URL in a browser.
 */
public class UpdateVersion {

    private Activity activity;

    public UpdateVersion(Activity activity) {
        this.activity = activity;
    }

    /**
     * The versionName of the installed app.
     */
    public String getVersionName() {
        return AndroidUtil.getApplicationVersion(activity);
    }

    /**
     * Shows the update dialog when the given version is newer than the installed one; otherwise
     * does nothing.
     */
    public void update(Version version) {
        showIfNewer(version);
    }

    /**
     * Asks the update endpoint (a check the user started): a newer version shows the dialog,
     * otherwise a toast says the app is up to date; failures are toasted.
     */
    public void update() {
        UpdateService.updateVersion(activity, getVersionName(), new UpdateService.VersionListener() {
            @Override
            public void getVersion(Version data) {
                // False covers both a null Version and one that is not newer, and both give the
                // toast.
                if (!showIfNewer(data)) {
                    UIUtil.toast(activity, "已是最新版本");
                }
            }

            @Override
            public void onError(String msg) {
                UIUtil.toast(activity, msg);
            }
        });
    }

    private boolean showIfNewer(final Version version) {
        // Returning false shows nothing; the caller decides whether to tell the user.
        if (version == null || !isNewer(version.getVersion(), getVersionName())) {
            return false;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must have update_title, update_details, ok and cancel, which are looked up
        // below.
        dialog.setContentView(R.layout.dialog_update);
        ((TextView) dialog.findViewById(R.id.update_title)).setText("发现新版本 " + version.getVersion());
        ((TextView) dialog.findViewById(R.id.update_details)).setText(version.getDescription());
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is gone when the browser screen comes up.
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Compares dotted version names part by part as numbers ("1.10" is newer than "1.9"); a
     * missing or non-numeric part counts as 0.
     */
    private static boolean isNewer(String remote, String local) {
        if (remote == null) {
            return false;
        }
        String[] r = remote.split("\\.");
        // A null local name gives no parts, so the remote wins as soon as any of its parts is
        // above 0.
        String[] l = local == null ? new String[0] : local.split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            // For "1.10" against "1.9", part 0 is 1 and 1 and part 1 is 10 and 9, so the remote is
            // newer. "2.0" against "2" ends equal and is not newer. "1.2b" reads its second part
            // as 0.
            long rv = i < r.length ? NumberUtil.strToLong(r[i]) : 0;
            long lv = i < l.length ? NumberUtil.strToLong(l[i]) : 0;
            if (rv != lv) {
                return rv > lv;
            }
        }
        return false;
    }
}
