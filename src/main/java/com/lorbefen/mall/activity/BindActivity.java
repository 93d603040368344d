/*
 * Collects a phone number, password, SMS code and, when enabled, an invitation code, then submits
 * them through MKUserCenter.bind to bind the account. Three text watchers keep the register button
 * inert until the phone, password and SMS fields all hold text, and onClick runs further checks
 * before register() is called. The SMS button calls MKUserCenter.sendMsg and, on success, starts a
 * one-second Timer whose ticks post countdown updates to the main thread through the shared
 * handler and timerIndex. A successful bind sets isBinded and posts a LoginEvent, and onDestroy
 * reads isBinded to decide whether to undo the login and open MainActivity.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.application.AppContext;
import com.lorbefen.mall.custom.MessageConfirmDialog;
import com.lorbefen.mall.custom.needinflate.CheckButton;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.model.higo.Higos;
import com.lorbefen.mall.utils.DataUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Most fields below are touched only on the main thread; timerIndex and timer are also used from
 * the Timer's background thread.
 */
@Deprecated
public class BindActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText phoneView;
    private EditText passwordView;
    private EditText smsView;

    private EditText mInvitationCodeView;

    private TextView register;
    private ImageView password_view;
    private TextView sendMsg;
    /**
     * A new Timer is created on each successful SMS send, and its own task cancels it once the
     * countdown reaches zero.
     */
    private Timer timer;
    /**
     * Seconds left before another SMS can be requested; it is decremented on the timer thread and
     * read by runnables on the main thread.
     */
    private int timerIndex = 60;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it
     * update views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Optional intent extra passed on as the LoginEvent payload; when it is null or empty,
     * HomeFragment.TAG is sent instead.
     */
    private String loginContext;
    private BizInfo mBizInfo;
    private View mAgreementLayout;
    private View mSelectLay;
    private CheckButton mSelectButton;
    private TextView mAgreementTextView;
    private MessageConfirmDialog mHigoHintRegisterDialog;
    /**
     * Set only in the bind success callback, so onDestroy can tell a completed bind from an
     * abandoned one.
     */
    private boolean isBinded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        // Read before initView because the agreement row's visibility depends on it.
        mBizInfo = MKStorage.getBizInfo();
        initView();
        initListener();
        // If the extra is missing, loginContext stays null, and register() treats null like an
        // empty string.
        if (getIntent() != null) {
            loginContext = getIntent().getStringExtra("loginContext");
        }

    }

    private void initView() {
        register = (TextView) findViewById(R.id.regist);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        mInvitationCodeView = (EditText) findViewById(R.id.invitation_code);
        password_view = (ImageView) findViewById(R.id.password_view);
        smsView = (EditText) findViewById(R.id.sms_text);
        sendMsg = (TextView) findViewById(R.id.send_msg);
        mAgreementLayout = findViewById(R.id.agreement_layout);
        mAgreementTextView = (TextView) findViewById(R.id.agreement_text);
        mSelectLay = findViewById(R.id.select_lay);
        mSelectButton = (CheckButton) findViewById(R.id.select_button);
        // The tag, not the input type, records whether the password is shown, and onClick switches
        // between the two tag strings.
        password_view.setTag("hide_password");
        mSelectButton.check(true);
        // The agreement row is shown only for Higo businesses. The checkbox starts checked; the
        // register tap goes on only while it is.
        mAgreementLayout.setVisibility(Higos.isHigoBiz(mBizInfo) ? View.VISIBLE : View.GONE);
        // This follows the same config flag that register() checks before reading the field, so a
        // hidden field's contents are never sent.
        findViewById(R.id.invitation_layout).setVisibility(AppContext.constant().isInvitationCodeEnable() ?
                View.VISIBLE : View.GONE);
    }

    private void initListener() {
        sendMsg.setOnClickListener(this);
        password_view.setOnClickListener(this);
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The register button has no click listener until this branch sets one. Only
                // emptiness is checked here; password length and the agreement box are checked in
                // onClick.
                if (!TextUtils.isEmpty(phoneView.getText()) && !TextUtils.isEmpty(passwordView.getText())
                        && !TextUtils.isEmpty(smsView.getText())) {
                    register.setOnClickListener(BindActivity.this);
                    register.setBackgroundResource(R.drawable.shape_ring_full_red);
                } else {
                    // Removing the listener is what makes taps do nothing; the gray background
                    // only signals the state.
                    register.setClickable(false);
                    register.setOnClickListener(null);
                    register.setBackgroundResource(R.drawable.shape_full_gray);
                }
            }
        });
        // Same rule as the phone watcher, so editing any of the three fields re-evaluates the
        // button.
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(phoneView.getText()) && !TextUtils.isEmpty(passwordView.getText())
                        && !TextUtils.isEmpty(smsView.getText())) {
                    register.setOnClickListener(BindActivity.this);
                    register.setBackgroundResource(R.drawable.shape_ring_full_red);
                } else {
                    register.setClickable(false);
                    register.setOnClickListener(null);
                    register.setBackgroundResource(R.drawable.shape_full_gray);
                }
            }
        });
        // Third copy of the rule, covering edits to the SMS code field.
        smsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(phoneView.getText()) && !TextUtils.isEmpty(passwordView.getText())
                        && !TextUtils.isEmpty(smsView.getText())) {
                    register.setOnClickListener(BindActivity.this);
                    register.setBackgroundResource(R.drawable.shape_ring_full_red);
                } else {
                    register.setClickable(false);
                    register.setOnClickListener(null);
                    register.setBackgroundResource(R.drawable.shape_full_gray);
                }
            }
        });

        mSelectLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the checkbox, and onClick reads that state
                // before allowing register().
                mSelectButton.check(!mSelectButton.isChecked());
            }
        });
    }

    /**
     * The dialog is built on first use and reused afterwards. Confirming it calls register()
     * directly, without the checks in onClick.
     */
    private void showHigoRegisterDialog() {
        if (mHigoHintRegisterDialog == null) {
            mHigoHintRegisterDialog = new MessageConfirmDialog(BindActivity.this, "", getString(R.string.higo_register_hint_message));
            mHigoHintRegisterDialog.setListener(new MessageConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirmOk() {
                    register();
                }
            });
        }
        mHigoHintRegisterDialog.show();
    }

    private void register() {
        // Each of the three callbacks hides the loading indicator, so it is cleared on success,
        // failure and network error.
        showLoading(false);
        String invitationCode = "";
        // When the flag is off, the invitation field is not read and an empty code is sent.
        if (AppContext.constant().isInvitationCodeEnable()) {
            invitationCode = mInvitationCodeView.getText().toString();
            if (TextUtils.isEmpty(invitationCode)) {
                invitationCode = "";
            }
        }
        MKUserCenter.bind(phoneView.getText().toString(), passwordView.getText().toString(),
                smsView.getText().toString(), invitationCode, new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        isBinded = true;
                        hideLoading();
                        if (!TextUtils.isEmpty(loginContext)) {
                            EventBus.getDefault().post(new LoginEvent(loginContext));
                        } else {
                            EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                        }
                        // isBinded is already true at this point, so the onDestroy triggered by
                        // finishing skips the logout branch.
                        BindActivity.this.finish();
                    }

                    @Override
                    public void onFail(MKBaseObject baseObject) {
                        hideLoading();
                        UIUtil.toast(BindActivity.this, baseObject.getMsg());
                    }

                    @Override
                    public void onError() {
                        hideLoading();
                        UIUtil.toast(BindActivity.this, getString(R.string.http_error));
                    }
                });
    }

    public void sendMsg() {
        // The button is disabled right away so repeated taps cannot send another request. Fail and
        // error re-enable it; success leaves it disabled until the countdown resets it.
        sendMsg.setClickable(false);
        MKUserCenter.sendMsg(phoneView.getText().toString(), "1", new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                initTimer();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                sendMsg.setClickable(true);
            }

            @Override
            public void onError() {
                sendMsg.setClickable(true);
                com.lorbefen.mall.utils.UIUtil.toast(BindActivity.this, getString(R.string.http_error));
            }
        });
    }

    public void initTimer() {
        // The task runs on a background thread with no initial delay and a 1000 ms period. Every
        // view change is posted to the handler because views may only be touched on the main
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Starting from 60, each tick while the value is above zero posts the countdown
                // text. The tick that finds 0 posts the reset, sets the field back to 60 and
                // cancels the timer, and the decrement below still runs once after that.
                if (timerIndex > 0) {
                    BindActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reads timerIndex when it runs on the main thread, not
                            // when it was posted, so the number shown is whatever the field holds
                            // at that moment.
                            sendMsg.setBackgroundResource(R.drawable.shape_full_gray);
                            sendMsg.setTextColor(getResources().getColor(R.color.default_gray_9));
                            sendMsg.setText("剩余" + String.valueOf(timerIndex) + "s");
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendMsg.setBackgroundResource(R.drawable.btn_grey_frame);
                            sendMsg.setTextColor(getResources().getColor(R.color.themeColor));
                            // After a successful send, this is the only place that makes the
                            // button clickable again.
                            sendMsg.setClickable(true);
                            sendMsg.setText("获取验证码");
                        }
                    });
                    timerIndex = 60;
                    timer.cancel();
                }

                timerIndex--;
            }
        }, 0, 1000);
    }


    @Override
    public void onClick(View v) {
        if (v == register) {
            // Checks run in order: any empty field, then a password under 6 characters, then an
            // unchecked agreement box. Each tap shows at most one toast; for example, "abc12" is 5
            // characters and gets the length message.
            if (phoneView.getText().toString().equals("") || smsView.getText().toString().equals("") ||
                    passwordView.getText().toString().equals("")) {
                //提示信息
                com.lorbefen.mall.utils.UIUtil.toast(this, "请正确输入注册信息");
            } else {
                if (passwordView.getText().toString().length() < 6) {
                    com.lorbefen.mall.utils.UIUtil.toast(this, "请输入6至16位的字母与数字的密码");
                } else if (!mSelectButton.isChecked()) {
                    com.lorbefen.mall.utils.UIUtil.toast(this, "请阅读并同意《用户注册协议》");
                } else {
                    register();
                }
            }
        } else if (v == sendMsg) {
            // A phone entry needs at least 11 characters, so a 10-character entry is rejected and
            // no request is sent. The characters themselves are not checked.
            if (phoneView.getText().toString().equals("") || phoneView.getText().toString().length() <= 10) {
                com.lorbefen.mall.utils.UIUtil.toast(this, "请正确输入手机号码");
            } else {
                sendMsg();
            }
        } else if (v.getId() == R.id.password_view) {
            if ("hide_password".equals(v.getTag())) {
                // setSelection moves the cursor back to the end of the text after the input type
                // changes.
                passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordView.setSelection(passwordView.getText().length());
                password_view.setImageResource(R.drawable.password_visible);
                password_view.setTag("show_password");
            } else if ("show_password".equals(v.getTag())) {
                // TYPE_CLASS_TEXT is combined with the password variation so the field returns to
                // masked text input.
                passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordView.setSelection(passwordView.getText().length());
                password_view.setImageResource(R.drawable.password_invisible);
                password_view.setTag("hide_password");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen without a successful bind undoes the login: the token is cleared,
        // the stored user name is set to a single space, the cart count is zeroed and the push
        // alias is emptied. Then MainActivity is started. isBinded is set only in the bind
        // onSuccess callback, so back-press, failure and system destruction all take this path; a
        // configuration change, which recreates this screen, does not.
        if (!isBinded && !isChangingConfigurations()) {
            MKUserCenter.clearToken();
            MKStorage.setStringValue("user_name", " ");
            DataUtil.setCartNum(BindActivity.this, 0);
            JPushUtil.setAlias(BindActivity.this, "");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }
}
