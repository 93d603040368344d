// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface). No push service is
// contacted: init and setDebugMode do nothing, setAlias keeps the alias
// (getAlias) and answers success (code 0) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        Log.i(TAG, "init (stand-in, no push service)");
    }

    /** The device's alias as the push service keeps it ("" none); a run reads it here. */
    private static String alias = "";

    public static String getAlias() {
        return alias;
    }

    /** null leaves the alias as it is, "" clears it. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        // The real SDK reports its push server's result, which can be an error; this stub always
        // answers 0.
        if (alias != null) {
            JPushInterface.alias = alias;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }
}
