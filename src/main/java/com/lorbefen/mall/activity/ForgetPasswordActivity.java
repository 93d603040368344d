/*
 * Runs the password-reset screen. The phone field feeds an SMS code request, and the phone, code
 * and new password feed a reset call; when the reset succeeds, a second call loads the user info
 * and then the screen closes. The send button is disabled from the moment of a request until the
 * request fails or a sixty-second countdown ends. The countdown timer is kept in a field so that
 * onDestroy can stop it. Both buttons share one click handler, which tells them apart by
 * reference.
 */
package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.UIUtil;

/**
 * Resets a forgotten password with an SMS code sent to the account's phone. The reset signs the
 * user in (MKUserCenter stores the new tokens); then the user info is loaded, the user name
 * stored and a LoginEvent for the home screen posted, as after registering, and the screen
 * closes. Layout activity_forget_password: title_forget_password, phone, sms_text, send_msg,
 * new_password, commit.
 */
public class ForgetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** SMS type sent with the code request for a password reset (registration uses "1"). */
    private static final String SMS_TYPE_FORGET_PASSWORD = "2";

    private EditText phoneView;
    private EditText smsView;
    private EditText passwordView;
    private TextView sendMsg;
    private TextView commit;
    /**
     * Null until a code request first succeeds, which is why onDestroy checks it before
     * cancelling.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_forget_password);
        titleBar.setTitle("找回密码");
        phoneView = (EditText) findViewById(R.id.phone);
        smsView = (EditText) findViewById(R.id.sms_text);
        passwordView = (EditText) findViewById(R.id.new_password);
        sendMsg = (TextView) findViewById(R.id.send_msg);
        commit = (TextView) findViewById(R.id.commit);

        sendMsg.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The views are compared by reference, so only the two buttons registered in onCreate are
        // handled; any other view falls through without effect.
        if (v == sendMsg) {
            String phone = phoneView.getText().toString().trim();
            // Only the trimmed length is checked here; any 11 or more characters go to the request
            // as typed.
            if (phone.length() < 11) {
                UIUtil.toast(this, "请正确输入手机号码");
            } else {
                sendMsg(phone);
            }
        } else if (v == commit) {
            String phone = phoneView.getText().toString().trim();
            String code = smsView.getText().toString().trim();
            // Unlike the phone and the code, the password is not trimmed, so leading or trailing
            // spaces count toward its length and are sent.
            String password = passwordView.getText().toString();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
                UIUtil.toast(this, "请正确输入手机号、验证码和新密码");
            } else if (password.length() < 6) {
                // Reached for one to five characters, because empty input was already caught by
                // the check above.
                UIUtil.toast(this, "请输入6至16位的字母与数字的密码");
            } else {
                resetPassword(phone, code, password);
            }
        }
    }

    private void sendMsg(String phone) {
        // not clickable again until the request fails or the countdown ends
        sendMsg.setClickable(false);
        // The countdown starts only on success; both failure paths make the button clickable
        // again, so the user can retry at once.
        MKUserCenter.sendMsg(phone, SMS_TYPE_FORGET_PASSWORD, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                startCountDown();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                sendMsg.setClickable(true);
                com.brilelia.lib.utils.UIUtil.toast(ForgetPasswordActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                sendMsg.setClickable(true);
                UIUtil.toast(ForgetPasswordActivity.this, getString(R.string.http_error));
            }
        });
    }

    private void startCountDown() {
        sendMsg.setBackgroundResource(R.drawable.shape_full_gray);
        sendMsg.setTextColor(getResources().getColor(R.color.default_gray_9));
        // Runs sixty seconds in one-second ticks; the button stays unclickable throughout, since
        // only onFinish makes it clickable again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds, so 59001 ms shows 60s and 1 ms
                // shows 1s; it never shows 0s.
                sendMsg.setText("剩余" + (millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Restores the look that startCountDown switched to gray.
                sendMsg.setBackgroundResource(R.drawable.btn_grey_frame);
                sendMsg.setTextColor(getResources().getColor(R.color.themeColor));
                sendMsg.setClickable(true);
                sendMsg.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    private void resetPassword(String phone, String code, String password) {
        // The loading indicator stays up across both calls and is hidden only once the user info
        // arrives, just before the screen closes.
        showLoading(false);
        MKUserCenter.forgetPassword(phone, code, password, new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                // Made only after the reset succeeds; the user name stored below comes from this
                // second response.
                MKUserCenter.getUserInfo(new BusinessListener(ForgetPasswordActivity.this) {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        hideLoading();
                        // Saved before the LoginEvent goes out, so the value is already in storage
                        // when the event is handled.
                        MKStorage.setStringValue("user_name", ((MKUserInfoResponse) baseObject).getData().getUser().getUser_name());
                        EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is null when no code was ever sent; cancelling it stops onTick and onFinish
        // from touching the views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
