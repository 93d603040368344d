/*
 * Sets the installed version through Robolectric's package manager and checks both sides of the
 * update check. At 1.3.0 the main screen offers 1.3.5, and OK opens the download link with
 * ACTION_VIEW. At 1.3.5 the settings screen's update row answers with an up-to-date toast.
 */
package com.lorbefen.mall.service;

import static com.lorbefen.mall.MallTestApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check asks the update service (string url_update) for the data file's newest version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class UpdateCheckTest {

    @Test
    public void anOlderInstallIsOfferedTheNewVersionAtStartAndTheNewestIsToldSoInSettings() {
        String installed = RuntimeEnvironment.getApplication().getPackageName();
        // This edits the PackageInfo the app reads back, so versionName must be set before the
        // activity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(installed).versionName = "1.3.0";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait keys on update_title, so a dialog without it does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_title) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.3.5", ((TextView) offer.findViewById(R.id.update_title)).getText().toString());
        assertEquals("修复已知问题，提升稳定性", ((TextView) offer.findViewById(R.id.update_details)).getText().toString());
        offer.findViewById(R.id.ok).performClick();
        Intent download;
        // Intents started before the download are dropped until the ACTION_VIEW one. If none is
        // queued, getNextStartedActivity returns null and the loop throws.
        do {
            download = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(download.getAction()));
        assertEquals("http://m.mall.example/download/mall-1.3.5.apk", download.getDataString());

        // The same PackageInfo is raised to the offered version before the settings screen is
        // built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(installed).versionName = "1.3.5";
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.update_layout).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
