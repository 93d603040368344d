// Stand-in for the Sumpay payment plugin (cn.sumpay.sumpay.plugin.widget.toast.ToastUtil): shows a
// plain short Android toast.
package cn.sumpay.sumpay.plugin.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
