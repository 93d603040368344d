/*
 * A screen that either registers a new account or, when opened through goBind, binds a phone
 * number to the current login. init reads the mode and loginContext, initView uses them for the
 * title and button text, and initListener adds text watchers that enable the submit button only
 * while phone, password and SMS code are filled and the agreement box is checked. Submitting calls
 * MKUserCenter.register or bind, and on success a LoginEvent carrying loginContext is posted
 * before the screen finishes. The SMS button starts a 60-second countdown on a Timer, and
 * onDestroy logs out if a bind was left unfinished.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.brilelia.lib.business.user.MKUserResponse;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.application.AppContext;
import com.lorbefen.mall.custom.MessageConfirmDialog;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.custom.needinflate.CheckButton;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.model.higo.Higos;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private TextView register;
	private EditText phoneView;
	private EditText passwordView;
	private ImageView password_view;
	private EditText mInvitationCodeView;

	private EditText smsView;
	private TextView sendMsg;
	private BizInfo mBizInfo;
	private View mAgreementLayout;
	private TextView mAgreementTextView;
	private View mSelectLay;
	private CheckButton mSelectButton;
	private MessageConfirmDialog mHigoHintRegisterDialog;

	private Timer timer;
	/**
	 * Countdown seconds for the SMS button. It is decremented on the Timer thread, read by the
	 * runnables posted to handler, and put back to 60 when the countdown ends.
	 */
	private int timerIndex = 60;
	/**
	 * Created while the activity is being constructed, so its runnables run on the main thread
	 * where views may be changed.
	 */
	private Handler handler = new Handler();

	public static final String INTENT_EXTRA_KEY_REGISTER_MODE = "INTENT_EXTRA_KEY_REGISTER_MODE";
	private TitleBar mTitleBar;
	private String mTitle;
	private String mConfirmText;

	/**
	 * Equal to REGISTER_TYPE_NORMAL, so an intent without the mode extra opens normal
	 * registration.
	 */
	private static final int REGISTER_TYPE_DEFAULT = 0x01;

	private static final int REGISTER_TYPE_NORMAL = 0x01;
	private static final int REGISTER_TYPE_BIND = 0x02;

	private int mRegisterMode = REGISTER_TYPE_NORMAL;

	/**
	 * Carried in the LoginEvent posted after success; when null or empty, HomeFragment.TAG is sent
	 * instead.
	 */
	private String loginContext;

	/**
	 * Set only when bind succeeds; onDestroy uses it to tell a finished bind from an abandoned
	 * one.
	 */
	private boolean isBinded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// Order matters: init fills mTitle and mConfirmText, which initView applies, and
		// initListener needs the views that initView looks up.
		init();
		initView();
		initListener();

	}

	public static void goBind(Context context, String loginContext)
	{
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra(INTENT_EXTRA_KEY_REGISTER_MODE, REGISTER_TYPE_BIND);
		intent.putExtra("loginContext", loginContext);
		context.startActivity(intent);
	}

	private void init()
	{
		mBizInfo = MKStorage.getBizInfo();

		Intent intent = getIntent();
		mRegisterMode = intent.getIntExtra(INTENT_EXTRA_KEY_REGISTER_MODE, REGISTER_TYPE_DEFAULT);

		// A mode value matching neither case leaves the title and button text null.
		switch (mRegisterMode)
		{
			case REGISTER_TYPE_NORMAL:
			{
				mTitle = "注册";
				mConfirmText = "提  交";
				break;
			}
			case REGISTER_TYPE_BIND:
			{
				mTitle = "绑定";
				mConfirmText = "绑  定";
				break;
			}
		}

		// A deep-link launch takes loginContext from the URI query parameter; any other launch
		// takes it from the extra that goBind sets.
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			Uri uri = intent.getData();
			if (uri != null)
			{
				loginContext = uri.getQueryParameter("loginContext");
			}
		}
		else
		{
			loginContext = intent.getStringExtra("loginContext");
		}
	}

	private void initView()
	{
		mTitleBar = (TitleBar) findViewById(R.id.title_register);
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

		// The tag records whether the password is masked; the toggle in onClick reads it and flips
		// it.
		password_view.setTag("hide_password");

		// The agreement box starts checked, so at first only the three text fields decide whether
		// the button is enabled.
		mSelectButton.check(true);

		// The agreement row is shown only for Higo business info, and the invitation row only when
		// invitation codes are enabled; canRegister still checks the box even while its row is
		// hidden.
		mAgreementLayout.setVisibility(Higos.isHigoBiz(mBizInfo) ? View.VISIBLE : View.GONE);
		findViewById(R.id.invitation_layout).setVisibility(AppContext.constant().isInvitationCodeEnable() ? View.VISIBLE : View.GONE);

		mTitleBar.setTitle(mTitle);
		register.setText(mConfirmText);
	}

	private void initListener()
	{
		sendMsg.setOnClickListener(this);
		password_view.setOnClickListener(this);

		// Each of the three watchers re-evaluates the submit button after every edit.
		phoneView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				updateRegisterButton();
			}
		});

		passwordView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				updateRegisterButton();
			}
		});

		smsView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				updateRegisterButton();
			}
		});

		mSelectLay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSelectButton.check(!mSelectButton.isChecked());
				updateRegisterButton();
			}
		});

		mAgreementTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Nav.from(v.getContext()).toUri(getString(R.string.url_register_agreement_higo));
			}
		});
	}

	private boolean canRegister()
	{
		return !TextUtils.isEmpty(phoneView.getText()) && !TextUtils.isEmpty(passwordView.getText()) && !TextUtils.isEmpty(smsView.getText()) && mSelectButton.isChecked();
	}

	/**
	 * Disabling removes the click listener and greys the button; enabling reattaches this activity
	 * as the listener, which also makes the view clickable again.
	 */
	private void updateRegisterButton()
	{
		if (canRegister())
		{
			register.setOnClickListener(this);
			register.setBackgroundResource(R.drawable.shape_ring_full_red);
		}
		else
		{
			register.setClickable(false);
			register.setOnClickListener(null);
			register.setBackgroundResource(R.drawable.shape_full_gray);
		}
	}

	private void register()
	{
		showLoading(false);
		// Stays empty when invitation codes are disabled or the field is blank, so the request
		// always gets a non-null code.
		String invitationCode = "";
		if (AppContext.constant().isInvitationCodeEnable())
		{
			invitationCode = mInvitationCodeView.getText().toString();
			if (TextUtils.isEmpty(invitationCode))
			{
				invitationCode = "";
			}
		}

		if (mRegisterMode == REGISTER_TYPE_NORMAL)
		{
			MKUserCenter.register(phoneView.getText().toString(), passwordView.getText().toString(), smsView.getText().toString(), invitationCode, new MKBusinessListener()
			{
				@Override
				public void onSuccess(MKBaseObject baseObject)
				{
					hideLoading();
					MKUserResponse response = (MKUserResponse) baseObject;
					// After registering, the user info is fetched so the user name can be stored
					// before the LoginEvent; its failure callbacks are empty, so the screen stays
					// open if this call fails.
					MKUserCenter.getUserInfo(new MKBusinessListener()
					{
						@Override
						public void onSuccess(MKBaseObject baseObject)
						{
							MKStorage.setStringValue("user_name", ((MKUserInfoResponse) baseObject).getData().getUser().getUser_name());
							if (!TextUtils.isEmpty(loginContext))
							{
								EventBus.getDefault().post(new LoginEvent(loginContext));
							}
							else
							{
								EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
							}
							finish();
						}

						@Override
						public void onFail(MKBaseObject baseObject)
						{

						}

						@Override
						public void onError()
						{

						}
					});
				}

				@Override
				public void onFail(MKBaseObject baseObject)
				{
					hideLoading();
				}

				@Override
				public void onError()
				{
					hideLoading();
					UIUtil.toast(RegisterActivity.this, getString(R.string.http_error));
				}
			});
		}
		else if (mRegisterMode == REGISTER_TYPE_BIND)
		{
			MKUserCenter.bind(phoneView.getText().toString(), passwordView.getText().toString(), smsView.getText().toString(), invitationCode, new MKBusinessListener()
			{
				@Override
				public void onSuccess(MKBaseObject baseObject)
				{
					// Set before finish so that onDestroy does not treat the bind as abandoned and
					// log out.
					isBinded = true;

					hideLoading();
					if (!TextUtils.isEmpty(loginContext))
					{
						EventBus.getDefault().post(new LoginEvent(loginContext));
					}
					else
					{
						EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
					}
					finish();
				}

				@Override
				public void onFail(MKBaseObject baseObject)
				{
					hideLoading();
					com.brilelia.lib.utils.UIUtil.toast(RegisterActivity.this, baseObject.getMsg());
				}

				@Override
				public void onError()
				{
					hideLoading();
					com.brilelia.lib.utils.UIUtil.toast(RegisterActivity.this, getString(R.string.http_error));
				}
			});
		}
	}

	public void sendMsg()
	{
		// The button stays unclickable while the request is running. Success starts the countdown;
		// failure makes the button clickable again.
		sendMsg.setClickable(false);
		MKUserCenter.sendMsg(phoneView.getText().toString(), "1", new MKBusinessListener()
		{
			@Override
			public void onSuccess(MKBaseObject baseObject)
			{
				initTimer();
			}

			@Override
			public void onFail(MKBaseObject baseObject)
			{
				sendMsg.setClickable(true);
			}

			@Override
			public void onError()
			{
				sendMsg.setClickable(true);
				UIUtil.toast(RegisterActivity.this, getString(R.string.http_error));
			}
		});

	}

	/**
	 * Ticks every 1000 ms starting at once, off the main thread, posting UI changes through
	 * handler. From 60, the ticks show 60s down to 1s; the next tick restores the button, resets
	 * the counter and cancels the timer.
	 */
	public void initTimer()
	{
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (timerIndex > 0)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							sendMsg.setBackgroundResource(R.drawable.shape_full_gray);
							sendMsg.setTextColor(getResources().getColor(R.color.default_gray_9));
							sendMsg.setText("剩余" + String.valueOf(timerIndex) + "s");
						}
					});
				}
				else
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							sendMsg.setBackgroundResource(R.drawable.btn_grey_frame);
							sendMsg.setTextColor(getResources().getColor(R.color.themeColor));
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

	private void showHigoRegisterDialog()
	{
		// The dialog is built once and reused; confirming it runs register().
		if (mHigoHintRegisterDialog == null)
		{
			mHigoHintRegisterDialog = new MessageConfirmDialog(this, "", getString(R.string.higo_register_hint_message));
			mHigoHintRegisterDialog.setListener(new MessageConfirmDialog.OnConfirmListener()
			{
				@Override
				public void onConfirmOk()
				{
					register();
				}
			});
		}

		mHigoHintRegisterDialog.show();
	}

	@Override
	public void onClick(View v)
	{
		if (v == register)
		{
			// Re-checks the fields when the button is clicked and requires a password of at least
			// 6 characters before submitting.
			if (phoneView.getText().toString().equals("") || smsView.getText().toString().equals("") || passwordView.getText().toString().equals(""))
			{
				UIUtil.toast(this, "请正确输入注册信息");
			}
			else if (passwordView.getText().toString().length() < 6)
			{
				UIUtil.toast(this, "请输入6至16位的字母与数字的密码");
			}
			else
			{
				register();
			}

		}
		else if (v == sendMsg)
		{
			// A phone number of 10 characters or fewer is rejected before any SMS request is made.
			if (phoneView.getText().toString().equals("") || phoneView.getText().toString().length() <= 10)
			{
				UIUtil.toast(this, "请正确输入手机号码");
			}
			else
			{
				sendMsg();
			}

		}
		else if (v.getId() == R.id.password_view)
		{
			// Toggle between showing and masking the password
			if (("hide_password").equals(v.getTag()))
			{
				passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Changing the input type is followed by moving the cursor back to the end of the
				// entered text.
				passwordView.setSelection(passwordView.getText().length());
				password_view.setImageResource(R.drawable.password_visible);
				password_view.setTag("show_password");

			}
			else if (("show_password").equals(v.getTag()))
			{
				passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordView.setSelection(passwordView.getText().length());
				password_view.setImageResource(R.drawable.password_invisible);
				password_view.setTag("hide_password");

			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Binding was abandoned: log out and go back to the main screen (not when a configuration
		// change recreates this screen)
		if (mRegisterMode == REGISTER_TYPE_BIND && !isBinded && !isChangingConfigurations())
		{
			// Clears the token, stored user name, cart count and push alias, then opens
			// MainActivity.
			MKUserCenter.clearToken();
			MKStorage.setStringValue("user_name", " ");
			DataUtil.setCartNum(this, 0);
			JPushUtil.setAlias(this, "");
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}
}
