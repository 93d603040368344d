/*
 * Chooses the shopping-cart screen from the stored business info: the multi-mall variant when
 * BizInfo says so, the single-shop variant otherwise, including when no BizInfo is stored yet.
 */
package com.lorbefen.mall.application;

import android.support.v4.app.Fragment;

import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.fragment.ShopCartFragmentM;

/**
 * 用来区分在不同模式下的分发逻辑
 */
public class Dispatcher {

    public static final String FRAGMENT_TAG_SHOP_CART = "ShopCartFragment";

    public static Fragment newShopCartFragment(){
        BizInfo bizInfo = MKStorage.getBizInfo();
        Fragment fragment;
        if (bizInfo != null && bizInfo.isMultiMall()) {
            fragment = ShopCartFragmentM.newInstance();
        } else {
            fragment = ShopCartFragment.newInstance();
        }
        return fragment;
    }

    /**
     * Uses the same test as newShopCartFragment; keep both tests identical so the returned class
     * matches the fragment that would be created.
     */
    public static Class<? extends Fragment>classShopCartFragment(){
        BizInfo bizInfo = MKStorage.getBizInfo();
        Class<? extends Fragment>shopCartClass;
        if (bizInfo != null && bizInfo.isMultiMall()) {
            shopCartClass = ShopCartFragmentM.class;
        } else {
            shopCartClass = ShopCartFragment.class;
        }
        return shopCartClass;
    }
}
