/*
 * Subclasses supply newHolder, a plain object with @ViewInject fields, and bind, which sets the
 * views from one item. getView does the inflating, the injection and the tag caching, so a
 * recycled row only runs bind.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorbefen.mall.utils.InjectUtils;

import java.util.List;

/**
 * A list adapter over a List whose rows all come from one layout: a row's holder (its @ViewInject
 * fields filled from the row) is made once and kept as the row's tag, and bound to the row's item
 * on every getView. The item id is the position.
 */
public abstract class ListRowAdapter<T, H> extends BaseAdapter {

    protected final Context context;
    protected final List<T> list;
    private final int layoutId;

    protected ListRowAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. ListView asks getItem and getView only for positions below
        // this count.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent for its layout params but not attached (false), as an
            // adapter must return a detached view.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            H holder = newHolder();
            InjectUtils.injectViews(holder, convertView);
            convertView.setTag(holder);
        }
        // bind runs for new and recycled rows alike. It must set every view it touches, or a
        // recycled row keeps the old item's values.
        bind((H) convertView.getTag(), list.get(position));
        return convertView;
    }

    protected abstract H newHolder();

    protected abstract void bind(H holder, T item);
}
