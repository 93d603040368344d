/*
 * Maps page paths to navigation policy classes and builds a fresh policy for a given path, falling
 * back to BrowserSkipPolicy. It also tells which paths require login.
 */
package com.lorbefen.mall.policy.navskip;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class SkipHelper {

    private final Map<String, Class<? extends SkipPolicy>> map = new HashMap<String, Class<? extends SkipPolicy>>() {
        {
            put("/index.html", HomeSkipPolicy.class);
            put("/categories.html", ClassifySkipPolicy.class);
            put("/cart.html", ShopCartSkipPolicy.class);
            put("/mine.html", MineSkipPolicy.class);
            put("/list.html", GoodsListSkipPolicy.class);
            put("/detail.html", DetailSkipPolicy.class);
        }
    };

    /**
     * Builds the policy through its no-arg constructor. For example, "/cart.html" yields a new
     * ShopCartSkipPolicy, while "/about.html", a null tag or a reflection failure yields a new
     * BrowserSkipPolicy.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public SkipPolicy findSkipPolicyByTag(String tag) {
        try {
            if (map.containsKey(tag)) {
                return map.get(tag).newInstance();
            }
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return new BrowserSkipPolicy();
    }

    /**
     * True only for the cart and mine paths; a null tag gives false.
     */
    public boolean tagNeedLogin(String tag){
        return "/cart.html".equals(tag) || "/mine.html".equals(tag);
    }

}
