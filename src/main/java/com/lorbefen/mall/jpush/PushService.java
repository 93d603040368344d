/*
 * Registers a device alias with the JPush SDK and retries after a timeout. init stores the context
 * and starts the SDK, and it must run before setPushAlias, which reads that context. The callback
 * logs each result, and on code 6002 it posts a delayed message to the shared Handler, which calls
 * setPushAlias again with the same alias.
 */
package com.lorbefen.mall.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * 极光推送
 */
public class PushService {

	private  static Context context;
	private static String TAG = "PushService";

	private static final int MSG_SET_ALIAS = 1001;
	public static final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					String logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;
				// Timeout case: schedules one retry 60,000 ms later; each further timeout
				// schedules another.
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					// 延迟 60 秒来调用 Handler 设置别名
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					break;

				default:
					logs = "Failed with errorCode = " + code;
					Log.e(TAG, logs);
			}

		}
	};
	public static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					// msg.obj holds the alias string posted by the callback.
					setPushAlias((String) msg.obj);
					break;
				default:
					Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	public static void setPushAlias(String alias){
		// A null context here, when init was never called, throws a NullPointerException.
		JPushInterface.setAlias(context.getApplicationContext(), alias, mAliasCallback);
	}

	public static void init(Context c){
		context = c;
		JPushInterface.setDebugMode(false);
		JPushInterface.init(context);
	}
}
