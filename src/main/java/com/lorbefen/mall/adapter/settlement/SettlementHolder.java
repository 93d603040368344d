/*
 * Base class for settlement row holders. init stores the context and view, injects annotated views
 * through InjectUtils, and only then calls initListener, so listeners can use the injected views.
 * setData stores the row object and calls onBind.
 */
package com.lorbefen.mall.adapter.settlement;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;

import com.lorbefen.mall.utils.InjectUtils;

public abstract class SettlementHolder<T> {

	protected T data;
	protected Context context;
	protected View mView;
	protected int position;

	protected void initListener() {
		
	}

	/**
	 * 初始化
	 */
	public void init(Context context, View contentView) {
		this.context = context;
		this.mView = contentView;
		InjectUtils.injectViews(this, contentView);
		initListener();
	}
	
	@CallSuper
	public void setData(Object object){
		// The cast is unchecked under erasure, so a wrong object type fails only where a subclass
		// uses data.
		this.data = (T) object;
		onBind(data);
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	protected abstract void onBind(T data);

}
