/*
 * Shows a sign-in screen for phone-or-email password login and for WeChat login. On success it
 * posts a LoginEvent through EventBus naming where the flow started, then finishes. Callers launch
 * it with start(), which passes a context string kept in loginContext; an ACTION_VIEW launch sets
 * isFromH5 instead. Two text watchers enable the login button only while both fields hold text. A
 * click then runs phoneLogin, which checks the account with getLoginType, calls
 * MKUserCenter.login, then fetches user info and stores the name and invitation code in MKStorage.
 * WeChat login gets a code from the platform SDK and exchanges it in onReceiveWxLoginCode, sending
 * unbound accounts to RegisterActivity.goBind.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sumpay.sumpay.plugin.widget.toast.ToastUtil;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.MKUserResponse;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.share.ILogin;
import com.brilelia.lib.share.constant.Platform;
import com.brilelia.lib.share.factory.PlatformFactory;
import com.brilelia.lib.share.listener.OnLoginListener;
import com.lorbefen.mall.ActManager;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.L;
import com.lorbefen.mall.utils.UIUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Eye icon whose tag, "hide_password" or "show_password", records whether passwordView is
     * currently masked; onClick reads the tag and flips it.
     */
    private ImageView password_view;
    private TextView login;
    private TextView register;
    private TextView forgetView;
    private EditText phoneView;
    private EditText passwordView;
    private TextView weixinButton;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always fall outside the 2000 ms window.
     */
    private long exitTime = 0;
    private boolean isFromH5;     //用来标记是否从h5进来的
    /**
     * Event tag posted after a successful login; when it is null or empty, the success paths fall
     * back to isFromH5 or HomeFragment.TAG.
     */
    private String loginContext;

    /**
     * Both start overloads put the caller's context under the "loginContext" extra, which onCreate
     * reads back.
     */
    public static void start(Activity activity, String context) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("loginContext", context);
        activity.startActivity(intent);
    }

    public static void start(Fragment fragment, String context) {
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        intent.putExtra("loginContext", context);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initListener();
        // An ACTION_VIEW launch is treated as coming from H5: only isFromH5 is set, its extras are
        // not read, and loginContext stays null.
        if (getIntent() != null) {
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                isFromH5 = true;
            } else {
                loginContext = getIntent().getStringExtra("loginContext");
            }
        }
    }

    private void initView() {
        login = (TextView) findViewById(R.id.login);
        register = (TextView) findViewById(R.id.register);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        forgetView = (TextView) findViewById(R.id.forget_password);
        password_view = (ImageView) findViewById(R.id.password_view);
        weixinButton = (TextView) findViewById(R.id.weixin_login);

        // The initial tag must match the masked state so that the first tap on the icon takes the
        // show branch in onClick.
        password_view.setTag("hide_password");
        // WeChat login and its surrounding layout are hidden when the com.tencent.mm package is
        // not installed.
        if(!AndroidUtil.checkApkExist(this, "com.tencent.mm")) {
            weixinButton.setVisibility(View.GONE);
            findViewById(R.id.weixin_layout).setVisibility(View.GONE);
        }
        phoneView.requestFocus();
    }

    private void initListener() {
        register.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        password_view.setOnClickListener(this);

        // Both watchers run the same check after every edit. The login button gets this activity
        // as its click listener only while neither field is empty; otherwise its listener is
        // removed and it turns gray, so phoneLogin is normally reached with text in both fields.
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneView.getText()) || TextUtils.isEmpty(passwordView.getText())) {
                    login.setClickable(false);
                    login.setOnClickListener(null);
                    login.setBackgroundResource(R.drawable.shape_full_gray);
                } else {
                    login.setOnClickListener(LoginActivity.this);
                    login.setBackgroundResource(R.drawable.shape_ring_full_red);
                }
            }
        });
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneView.getText()) || TextUtils.isEmpty(passwordView.getText())) {
                    login.setClickable(false);
                    login.setOnClickListener(null);
                    login.setBackgroundResource(R.drawable.shape_full_gray);
                } else {
                    login.setOnClickListener(LoginActivity.this);
                    login.setBackgroundResource(R.drawable.shape_ring_full_red);
                }
            }
        });
    }

    /**
     * Checks the input, then chains two requests: login, and on its success getUserInfo. The
     * activity finishes only after the user info arrives and the LoginEvent is posted; a failed
     * user-info call shows its message and leaves the screen open.
     */
    private void phoneLogin() {
        if (TextUtils.isEmpty(phoneView.getText())) {
            UIUtil.toast(this, "请输入用户名");
            return;
        }

        if (TextUtils.isEmpty(passwordView.getText())) {
            UIUtil.toast(this, "请输入密码");
            return;
        }

        // Account type sent to the server: 1 for a phone number, 2 for an email; -1 rejects the
        // input here before any request.
        int type = getLoginType(phoneView.getText().toString());
        if (type == -1) {

            UIUtil.toast(this, "请正确输入用户账号");
            return;
        }
        showLoading(false);
        MKUserCenter.login(phoneView.getText().toString(), passwordView.getText().toString(), type, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                // Loading is hidden before the user-info request, so that second request runs
                // without the indicator.
                hideLoading();
                MKUserCenter.getUserInfo(new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject mkBaseObject) {
                        MKUserInfoResponse response = (MKUserInfoResponse) mkBaseObject;
                        // Cached under these keys for later reads through MKStorage.
                        MKStorage.setStringValue("user_name", response.getData().getUser().getUser_name());
                        MKStorage.setStringValue("selfCode", response.getData().getUser().getInvitation_code());
                        L.d("user_name: "+MKStorage.getStringValue("user_name", ""));

                        // Event target priority: an explicit loginContext first, then
                        // BrowserActivity for H5 launches, else HomeFragment.TAG.
                        if (!TextUtils.isEmpty(loginContext)) {
                            EventBus.getDefault().post(new LoginEvent(loginContext));
                        } else if(isFromH5) {
                            EventBus.getDefault().post(new LoginEvent(BrowserActivity.class.getName()));
                        }else {
                            EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                        }
                        finish();
                    }

                    @Override
                    public void onFail(MKBaseObject mkBaseObject) {
                        ToastUtil.showToast(LoginActivity.this, mkBaseObject.getMsg());
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                hideLoading();
                com.brilelia.lib.utils.UIUtil.toast(LoginActivity.this, mkBaseObject.getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(LoginActivity.this, getResources().getString(R.string.http_error));
            }
        });
    }

    private void platformLogin(Activity activity, MKUserCenter.Type type) {
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Switches between visible and masked password, moving the cursor back to the end of
            // the text after each input type change and swapping the icon and tag to match.
            case R.id.password_view:
                if ("hide_password".equals(v.getTag())) {
                    //设置EditText文本为可见的
                    passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    //光标末尾
                    passwordView.setSelection(passwordView.getText().length());

                    //设置可见图片
                    password_view.setImageResource(R.drawable.password_visible);

                    //改变 tag
                    password_view.setTag("show_password");
                } else if ("show_password".equals(v.getTag())) {
                    //设置EditText文本为隐藏的
                    passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                    //光标末尾
                    passwordView.setSelection(passwordView.getText().length());

                    //设置隐藏图片
                    password_view.setImageResource(R.drawable.password_invisible);

                    //改变 tag
                    password_view.setTag("hide_password");
                }
                break;
            case R.id.login:
                phoneLogin();
                break;

            // Passes loginContext on so registration can report to the same target, then closes
            // this screen.
            case R.id.register:
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("loginContext", loginContext);
                startActivity(intent);
                finish();
                break;

            case R.id.forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                finish();
                break;

            // On success the SDK hands back a code string, which onReceiveWxLoginCode exchanges
            // with the server; cancel and failure do nothing here.
            case R.id.weixin_login:
                ILogin loginIns = PlatformFactory.createLogin(this, Platform.WE_CHAT);
                loginIns.login(new OnLoginListener(){

                    @Override
                    public void onSuccess(String code) {
                        onReceiveWxLoginCode(code);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFailed() {

                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Exchanges the WeChat code through MKUserCenter.loginByWx. A bind_mark of 1 posts a
     * LoginEvent to loginContext or to HomeFragment.TAG; any other value opens
     * RegisterActivity.goBind with the same context. The activity finishes in both cases. Unlike
     * phoneLogin, this path does not check isFromH5 and fetches no user info.
     */
    public void onReceiveWxLoginCode(String code) {
        showLoading(false);
        MKUserCenter.loginByWx(code, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                hideLoading();
                MKUserResponse response = (MKUserResponse) mkBaseObject;
                if (response.getData().getBind_mark() == 1) {
                    if (!TextUtils.isEmpty(loginContext)) {
                        EventBus.getDefault().post(new LoginEvent(loginContext));
                    } else {
                        EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                    }
                } else {
                    RegisterActivity.goBind(LoginActivity.this, loginContext);
                }
                finish();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(LoginActivity.this, getResources().getString(R.string.http_error));
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the same loginByWx exchange as onReceiveWxLoginCode, taking the code from the "code"
     * extra of the received intent.
     */
    class WaitingWeChatCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            showLoading(false);
            String code = intent.getStringExtra("code");
            MKUserCenter.loginByWx(code, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    hideLoading();
                    MKUserResponse response = (MKUserResponse) mkBaseObject;
                    if (response.getData().getBind_mark() == 1) {
                        if (!TextUtils.isEmpty(loginContext)) {
                            EventBus.getDefault().post(new LoginEvent(loginContext));
                        } else {
                            EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                        }
                    } else {
                        RegisterActivity.goBind(LoginActivity.this, loginContext);
                    }
                    finish();
                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {
                    hideLoading();
                }

                @Override
                public void onError() {
                    hideLoading();
                    UIUtil.toast(context, getResources().getString(R.string.http_error));
                }
            });
        }
    }

    /**
     * 获取登陆类型
     */

    private int getLoginType(String username) {
        int loginType = -1;
        // 正则表达式，判断是否为手机号码
        String phoneRegEx = "1[34578]\\d{9}$";
        Pattern phonePa = Pattern.compile(phoneRegEx);
        // 正则表达式判断是否为email账号
        String emailRegEx = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern emailPa = Pattern.compile(emailRegEx);

        Matcher phoneMa = phonePa.matcher(username);
        Matcher emailMa = emailPa.matcher(username);
        if (phoneMa.find()) {// 电话登录
            loginType = 1;
        } else if (emailMa.find()) {// 邮箱登录
            loginType = 2;
        }
        return loginType;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // Two back presses within 2000 ms exit the whole app through ActManager. The first press,
        // or one after a longer gap, only shows a hint and stamps exitTime; for example, presses
        // at 10000 and 11500 ms exit, because the gap is 1500. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActManager.getInstance().exit();
                isConsume = true;
            }
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }
}
