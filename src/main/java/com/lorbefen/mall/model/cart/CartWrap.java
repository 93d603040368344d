/*
 * Holds the per-shop wrappers for a whole cart; the list starts empty and the setter replaces it.
 */
package com.lorbefen.mall.model.cart;

import java.util.ArrayList;
import java.util.List;

public class CartWrap {
    private List<CartShopWrap> mCartShopWraps = new ArrayList<>();

    public List<CartShopWrap> getmCartShopWraps() {
        return mCartShopWraps;
    }

    public void setmCartShopWraps(List<CartShopWrap> mCartShopWraps) {
        this.mCartShopWraps = mCartShopWraps;
    }
}
