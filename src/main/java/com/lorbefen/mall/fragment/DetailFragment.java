/*
 * Base for fragments on the item detail screen: it gives typed access to the hosting
 * DetailActivity, and offers empty hooks for a sku choice and for a change in cart quantity that
 * subclasses may override.
 */
package com.lorbefen.mall.fragment;

import com.brilelia.lib.business.item.get.MKItemSku;
import com.lorbefen.mall.activity.DetailActivity;

public class DetailFragment extends BaseFragment {
    public DetailActivity getDetailActivity(){
        return (DetailActivity) getActivity();
    }

    /**
     * 规格选择器选中商品
     */
    public void onSkuSelected(MKItemSku itemSku, int num, int action) {

    }

    /**
     * 商品数量变化
     * @param currentNum
     */
    public void onCartNumberChange(int currentNum) {

    }
}
