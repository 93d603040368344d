/*
 * A template for fragments: subclasses supply the layout and the setup, and onCreateView runs
 * inflation, injection and setup in that fixed order.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbefen.mall.utils.InjectUtils;

/**
 * Fragment that inflates provideLayoutId(), fills the @ViewInject fields of its runtime class
 * and superclasses from that view, then calls initViews().
 */
public abstract class BaseInjectFragment extends BaseFragment {

    protected View mView;
    protected FragmentActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(provideLayoutId(), container, false);
        // Injection must run before initViews(), which reads the injected fields; with the order
        // swapped those fields would still be null.
        InjectUtils.injectViews(this, mView);
        initViews();
        return mView;
    }

    protected abstract int provideLayoutId();

    protected abstract void initViews();
}
