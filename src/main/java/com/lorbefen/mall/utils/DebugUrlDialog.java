/*
 * The constructor builds the dialog from its layout and fills the boxes with the stored URLs, or
 * with MKUrl's constants when nothing is stored yet. onClick either fills both boxes with one of
 * three preset pairs or, for write, saves the trimmed box contents, shows a toast and closes.
 * Nothing here changes MKUrl's fields; only the stored preferences change.
 */
package com.lorbefen.mall.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.brilelia.lib.business.base.MKUrl;
import com.lorbefen.mall.R;

/**
 * Debug dialog for the API base URLs. The preset buttons fill the two boxes; "write" stores them
 * in the SharedPreferences "url_setting" (keys base_url and base_https_url), which MKUrl reads at
 * the next app start.
 */
public class DebugUrlDialog extends Dialog implements View.OnClickListener {

    private static final String ONLINE_HTTP = "http://api.mall.example";
    private static final String ONLINE_HTTPS = "https://api.mall.example";
    private static final String YUFA_HTTP = "http://pre.api.mall.example";
    private static final String YUFA_HTTPS = "https://pre.api.mall.example";
    private static final String TEST_HTTP = "http://test.api.mall.example";
    private static final String TEST_HTTPS = "https://test.api.mall.example";

    private SharedPreferences urlSetting;
    private EditText editHttp;
    private EditText editHttps;

    public DebugUrlDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, because once content is added to
        // the window the feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_url_setting);
        urlSetting = context.getSharedPreferences("url_setting", Context.MODE_PRIVATE);
        editHttp = (EditText) findViewById(R.id.edit_http);
        editHttps = (EditText) findViewById(R.id.edit_https);
        // The second argument is the fallback when the key has never been written, so the first
        // opening shows the built-in URLs.
        editHttp.setText(urlSetting.getString("base_url", MKUrl.Base_Url));
        editHttps.setText(urlSetting.getString("base_https_url", MKUrl.Base_Https_Url));
        findViewById(R.id.online).setOnClickListener(this);
        findViewById(R.id.yufa).setOnClickListener(this);
        findViewById(R.id.test).setOnClickListener(this);
        findViewById(R.id.write).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four ids registered in the constructor reach here; the presets change only the
        // boxes and store nothing until write is pressed.
        switch (v.getId()) {
            case R.id.online:
                editHttp.setText(ONLINE_HTTP);
                editHttps.setText(ONLINE_HTTPS);
                break;
            case R.id.yufa:
                editHttp.setText(YUFA_HTTP);
                editHttps.setText(YUFA_HTTPS);
                break;
            case R.id.test:
                editHttp.setText(TEST_HTTP);
                editHttps.setText(TEST_HTTPS);
                break;
            case R.id.write:
                // Trimmed so spaces typed around a URL are not stored; an empty box is stored as
                // "", so the next opening shows it empty and not the MKUrl fallback.
                urlSetting.edit()
                        .putString("base_url", editHttp.getText().toString().trim())
                        .putString("base_https_url", editHttps.getText().toString().trim())
                        .commit();
                UIUtil.toast(getContext(), "已保存，重启应用后生效");
                dismiss();
                break;
        }
    }
}
