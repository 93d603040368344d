/*
 * Base of an item detail section that keeps the shown item; the host passes it through
 * setupView(MKItem).
 */
package com.lorbefen.mall.fragment;

import com.brilelia.lib.business.item.get.MKItem;

/**
 * A section of the item detail page; the host fills it with setupView(MKItem), possibly after
 * the view was created.
 */
public abstract class DetailBaseFragment extends BaseInjectFragment {

    protected MKItem mkItem;

    public abstract void setupView(MKItem mkItem);
}
