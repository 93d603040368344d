/*
 * Gives fragments loading-dialog calls that forward to the host activity, plus a key hook the host
 * can call.
 */
package com.lorbefen.mall.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.lorbefen.mall.activity.BaseFragmentActivity;

/**
 * Base of the app's fragments. The loading dialog is the hosting BaseFragmentActivity's.
 */
public class BaseFragment extends Fragment {

    public void showLoading(boolean cancelable) {
        // getActivity() is null once the fragment is detached, and instanceof is false for null,
        // so these calls do nothing then, or under any other kind of host.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).showLoading(cancelable);
        }
    }

    public void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).hideLoading();
        }
    }

    /**
     * Key events the host passes on first; true means consumed. Nothing is consumed here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
