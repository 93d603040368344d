/*
 * Base for list-row holders. init stores the context and view, injects fields through InjectUtils,
 * then calls the initListener hook. setData stores the data and hands it to the subclass's onBind.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;

import com.lorbefen.mall.utils.InjectUtils;

/**
 * 功能描述：主要用在ListView的Adapter的ViewHolder中
 *
 */
public abstract class ViewHolder2<T> {
	private View mView;
	private T data;
	private int position;
	private Context context;

	public ViewHolder2() {
	}

	/**
	 * 该方法要在holder的view设定好之后调用
	 *
	 */
	public ViewHolder2(Context context, View view) {
		// The view passed in must already be set up, because injection runs immediately.
		init(context, view);
	}

	public void init(Context context, View view) {
		this.context = context;
		mView = view;
		// Injection runs before initListener, so listeners can use the injected views.
		InjectUtils.injectViews(this, view);
		initListener();
	}

	protected void initListener() {
	}

	@CallSuper
	public void setData(Object data) {
		// Unchecked cast: data of the wrong type is not rejected here.
		this.data = (T) data;
		onBind(this.data);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	protected abstract void onBind(T data);

	public Context getContext() {
		return context;
	}

	public View getContentView() {
		return mView;
	}

	public T getData() {
		return data;
	}

	public int getPosition() {
		return position;
	}
}
