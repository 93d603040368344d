// Stand-in for the Sumpay payment plugin (cn.sumpay.sumpay.plugin.util.Log): writes an info line
// to the Android log.
package cn.sumpay.sumpay.plugin.util;

public class Log {

    public static void LogI(String msg) {
        android.util.Log.i("sumpay", String.valueOf(msg));
    }
}
