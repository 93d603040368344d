/*
 * Base class for home-page view holders. init stores the context and view, injects the annotated
 * view fields and lets the subclass attach listeners; setData stores the item, cast to the
 * subclass's model type.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.AbsListView;

import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.InjectUtils;

public abstract class HomeHolder<T> {
	
	protected View mView;
	protected T data;
	protected Context mContext;


	public void init(Context context, View view) {
	    this.mContext = context;
		this.mView = view;
		 // Injection must come before initListener, because subclasses use the injected fields
		 // there.
		 InjectUtils.injectViews(this, view);
		initListener();
	}
	
	protected abstract void initListener();
	
	
	@CallSuper
	public void setData(HomeItemDTO hdo) {
	    // This cast is unchecked; a mismatched item fails only when a subclass reads data as its
	    // model type.
	    data = (T) hdo;
	}
	
	protected void toUri(String targetUrl){
		Nav.from(mContext).toUri(targetUrl);
	}
	
	protected AbsListView.LayoutParams getParams(int height) {
		return getParams(AbsListView.LayoutParams.MATCH_PARENT, height);
	}
	
	protected AbsListView.LayoutParams getParams(int width, int height) {
		return new AbsListView.LayoutParams(width, height);
	}
}
