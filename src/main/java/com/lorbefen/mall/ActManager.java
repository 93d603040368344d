/*
 * Keeps an ordered record of the activities that have added themselves, so the app can finish them
 * all at once and can open the login screen from the most recently added one when a
 * NotifyLoginEvent arrives. getInstance builds the single instance lazily with double-checked
 * locking and registers it with the EventBus whenever it is not registered, so calling getInstance
 * after exit subscribes it again. Activities call add and remove to keep the deque current.
 */
package com.lorbefen.mall;

import android.app.Activity;

import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.event.NotifyLoginEvent;
import com.brilelia.lib.utils.L;
import com.lorbefen.mall.activity.LoginActivity;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 *
 * @Description: Activity管理单例
 *
 */

public final class ActManager {
    private final static String TAG = "ActManager";
    private static ActManager instance = null;
    /**
     * Oldest entry at the head and newest at the tail, so peekLast in the event handler returns
     * the most recently added activity.
     */
    private final Deque<Activity> activityDeque = new ArrayDeque<Activity>();

    private ActManager() {
    }

    public static ActManager getInstance() {
        if (instance == null) {
            synchronized (ActManager.class) {
                if (instance == null)
                    instance = new ActManager();
            }
        }
        if (!EventBus.getDefault().isRegistered(instance))
            EventBus.getDefault().register(instance);
        return instance;
    }

    public void add(Activity activity) {
        activityDeque.addLast(activity);
    }

    public void remove(Activity activity) {
        // ArrayDeque.remove drops the first equal entry and does nothing if the activity is
        // absent.
        activityDeque.remove(activity);
    }

    public void exit() {
        // Null entries are skipped; the deque is cleared only after every activity has been told
        // to finish.
        for (Activity activity : activityDeque) {
            if (activity != null)
                activity.finish();
        }
        activityDeque.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With an empty deque it only logs; otherwise it clears the saved access token before
     * launching LoginActivity on top of the newest activity, passing that activity's class name.
     */
    public void onEventMainThread(NotifyLoginEvent event) {
        Activity last = activityDeque.peekLast();
        if (last == null)
            L.e(TAG, "error access_token \u5931\u6548\uff0c\u5524\u8d77\u767b\u5f55\u4e3a\u627e\u5230\u4e0a\u4e0b\u6587\u73af\u5883---activityDeque.size = 0");
        else {
            L.e(TAG, "\u5f53\u524d\u754c\u9762\u767b\u5f55\u5931\u6548\uff0c\u62c9\u8d77\u767b\u5f55--->" + last.getComponentName());
            MKNetworkWrap.getInstance().saveAccessToken(null);
            LoginActivity.start(last,last.getClass().getName());
        }
    }
}
