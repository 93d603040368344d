/*
 * Same order as BaseViewHolder: injection before initListener, so listeners can use the injected
 * views, while subclass field initializers have not run yet during initListener.
 */
package com.lorbefen.mall.adapter;

import android.view.View;

import com.lorbefen.mall.utils.InjectUtils;

/**
 * A list-row holder without a Context: the constructor fills the @ViewInject fields from the row
 * view, then calls initListener once; setData binds the row's current data.
 */
public abstract class MKViewHolder<T> {
	protected T data;

	public MKViewHolder(View view) {
		InjectUtils.injectViews(this, view);
		initListener();
	}

	protected void initListener() {
	}

	public void setData(T data) {
		this.data = data;
	}
}
