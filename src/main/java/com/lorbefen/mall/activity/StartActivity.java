/*
 * Splash screen that waits two seconds, then opens WelcomeActivity while the stored isNeedWelcome
 * flag is true (the default when it is unset), or MainActivity otherwise, and finishes itself.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;

public class StartActivity extends BaseFragmentActivity{
	private static final String TAG = "StartActivity";
	private final Handler mHandler = new Handler();
	
	public static String IS_NEED_WELCOME = "isNeedWelcome";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		initContent();

	}
	
	@Override
	protected void onDestroy() {
		// Drops the pending delayed launch, so backing out during the two-second wait does not
		// open the next screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void initContent(){
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent=null;
				if(MKStorage.getBooleanValue(IS_NEED_WELCOME, true)){
					intent=new Intent(StartActivity.this,WelcomeActivity.class);
				}else{
					intent=new Intent(StartActivity.this,MainActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 2000);
		
	}
	
}
