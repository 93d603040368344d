// Stand-in for the Weibo SDK (com.sina.weibo.sdk) and the Weibo app behind it. Not a class of the real SDK.
//
// share plays the Weibo app: it takes the web page to share and answers on the main thread, as the app
// answers after its own screen closes. An app without an app key is refused (failed); otherwise a share is
// cancelled, unless a test sets another answer first through setShareAnswer. A setting stays until changed.
package com.sina.weibo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class WeiboStandIn {

    public static final int SHARE_OK = 0;
    public static final int SHARE_CANCEL = 1;
    public static final int SHARE_FAIL = 2;

    private static final String TAG = "WeiboStandIn";

    private static volatile int shareAnswer = SHARE_CANCEL;

    /** The answer to a share. */
    public interface ShareCallback {
        void onShareSuccess();

        void onShareCancel();

        void onShareFail();
    }

    private WeiboStandIn() {
    }

    /** Test hook: what a share answers (SHARE_OK, SHARE_CANCEL or SHARE_FAIL). */
    public static void setShareAnswer(int answer) {
        shareAnswer = answer;
    }

    public static void share(String appKey, String title, String text, String url, final ShareCallback callback) {
        final int answer = TextUtils.isEmpty(appKey) ? SHARE_FAIL : shareAnswer;
        Log.i(TAG, "share \"" + title + "\" " + url + " (app key " + appKey + "): answer " + answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == SHARE_OK) {
                    callback.onShareSuccess();
                } else if (answer == SHARE_CANCEL) {
                    callback.onShareCancel();
                } else {
                    callback.onShareFail();
                }
            }
        });
    }
}
