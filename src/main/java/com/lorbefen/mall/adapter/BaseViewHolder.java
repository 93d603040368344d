/*
 * Subclasses override initListener to attach click handlers. Those handlers read data and position
 * when clicked, not when the holder is built.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.View;

import com.lorbefen.mall.utils.InjectUtils;

/**
 * A list-row holder: the constructor fills the @ViewInject fields from the row view, then calls
 * initListener once; setData binds the row's current data.
 */
public abstract class BaseViewHolder<T> {
	protected T data;
	protected Context context;
	protected View mView;
	protected int position;

	public BaseViewHolder(Context context, View view) {
		this.context = context;
		mView = view;
		// Injection comes before initListener, which uses the injected views. Subclass field
		// initializers have not run yet when initListener is called from here.
		InjectUtils.injectViews(this, view);
		initListener();
	}

	protected void initListener() {
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
