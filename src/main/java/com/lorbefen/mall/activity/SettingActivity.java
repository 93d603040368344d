/*
 * Shows the settings screen: a list of setting rows, an update-check row and a logout entry that
 * asks for confirmation. Rows come from settingList passed to SettingAdapter, and a row click is
 * mapped by its position to a feedback or about URL opened through Nav. The logout dialog is built
 * once in initDialog after the listeners are set; the logout click reads the field only at click
 * time, so the dialog exists by then. Confirming logout fires the remote logout call and, without
 * waiting for it, wipes local session data and returns to MainActivity.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.SettingAdapter;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.model.Setting;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.UpdateVersion;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseFragmentActivity{


    private List<Setting> settingList = new ArrayList<Setting>();
    long[] time = new long[7];

    private TextView logoutView;
    private RelativeLayout updateLayout;
    private ListView listView;
    private SettingAdapter adapter;
    private Dialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initListener();
        initDialog();
    }

    private void initView(){
        updateLayout = (RelativeLayout)findViewById(R.id.update_layout);
        logoutView = (TextView)findViewById(R.id.logout);
        listView = (ListView)findViewById(R.id.setting_list);
        // Each Setting pairs a label with an icon; a row's list position is what the item click
        // listener switches on, so adding or reordering entries here changes which URL a row
        // opens.
        settingList.add(new Setting("意见反馈",R.drawable.feedback));
        adapter = new SettingAdapter(this,settingList);
        listView.setAdapter(adapter);
    }

    private void initListener(){
        findViewById(R.id.setting_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a fresh UpdateVersion on each tap and starts its check.
                new UpdateVersion(SettingActivity.this).update();
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap arriving before initDialog has built the dialog.
                if(logoutDialog!= null){
                    logoutDialog.show();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the configured feedback URL and position 1 the about URL; any
                // other position does nothing.
                switch (position){
                    case 0:
                        Nav.from(SettingActivity.this).toUri(CompanyConfiguration.getInstance().getUrlFeedBack());
                        break;
                    case 1:
                        Nav.from(SettingActivity.this).toUri(CompanyConfiguration.getInstance().getUrlAbout());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initDialog(){
        // Builds the dialog only once; a second call keeps the existing instance and its
        // listeners.
        if(logoutDialog == null){
            logoutDialog = new Dialog(this,R.style.dialog_loaing);
            LayoutInflater inflaterDl = LayoutInflater.from(this);
            View view = inflaterDl.inflate(R.layout.dialog_choose, null);
            TextView label = (TextView)view.findViewById(R.id.pay_type_label);
            label.setText("确定退出吗？");
            logoutDialog.setContentView(view);
            // The dialog can be dismissed with back or by touching outside it, which has the same
            // effect as the first button.
            logoutDialog.setCancelable(true);
            logoutDialog.setCanceledOnTouchOutside(true);

            Button buttonOne = (Button) logoutDialog.findViewById(R.id.method_one);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                }
            });

            Button buttonTwo = (Button) logoutDialog.findViewById(R.id.method_two);
            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server logout runs asynchronously and its callbacks ignore the result,
                    // so the local cleanup below happens right away whether or not the server call
                    // succeeds.
                    MKUserCenter.logout(new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject baseObject) {}

                        @Override
                        public void onFail(MKBaseObject baseObject) {

                        }

                        @Override
                        public void onError() {

                        }
                    });

                    MKUserCenter.clearToken();
                    // Stored user name and selfCode are overwritten with a single space rather
                    // than removed.
                    MKStorage.setStringValue("user_name", " ");
                    MKStorage.setStringValue("selfCode", " ");

                    // Resets the cached cart count to zero and clears the push alias by passing
                    // null before returning to the main screen.
                    DataUtil.setCartNum(SettingActivity.this, 0);
                    JPushUtil.setAlias(SettingActivity.this, null);
                    Intent intent = new Intent(SettingActivity.this,MainActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

}
