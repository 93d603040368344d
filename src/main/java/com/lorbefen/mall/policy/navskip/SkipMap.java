/*
 * Maps the same page paths as SkipHelper to Fragment classes and creates a new fragment for each
 * lookup, with BrowserFragment as the fallback. It also answers membership either by path or by
 * fragment class. The class-keyed answer comes from a reverse map that is built once from the
 * forward map during construction.
 */
package com.lorbefen.mall.policy.navskip;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.lorbefen.mall.application.Dispatcher;
import com.lorbefen.mall.fragment.BrowserFragment;
import com.lorbefen.mall.fragment.ClassifyFragment;
import com.lorbefen.mall.fragment.DetailFragment2;
import com.lorbefen.mall.fragment.GoodsListFragment;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.fragment.home.HomeFragment2;

import java.util.HashMap;
import java.util.Map;

public class SkipMap {
    private final Map<String, Class<? extends Fragment>> map = new HashMap<String, Class<? extends Fragment>>() {
        {
            put("/index.html", HomeFragment2.class);
            put("/categories.html", ClassifyFragment.class);
            // The cart fragment class is taken from Dispatcher rather than named directly here.
            put("/cart.html", Dispatcher.classShopCartFragment());
            put("/mine.html", MineFragment.class);
            put("/list.html", GoodsListFragment.class);
            put("/detail.html", DetailFragment2.class);
        }
    };
    /**
     * This field must stay declared after map, because field initializers run in order and map
     * would otherwise still be null when it is read here.
     */
    private final Map<Class<? extends Fragment>, String> reverseMap = reverseMap(map);

    /**
     * If two paths share one fragment class, only one of them survives in the result, decided by
     * HashMap iteration order.
     */
    private Map<Class<? extends Fragment>, String> reverseMap(Map<String, Class<? extends Fragment>> map) {
        Map<Class<? extends Fragment>, String> reverse = new HashMap<>();
        for(Map.Entry<String, Class<? extends Fragment>> entry : map.entrySet()) {
            reverse.put(entry.getValue(), entry.getKey());
        }
        return reverse;
    }

    /**
     * A null or unknown path, or a failed no-arg construction, gives a new BrowserFragment
     * instead.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Fragment findFragmentByTag(String tag) {
        try {
            if (map.containsKey(tag)) {
                return map.get(tag).newInstance();
            }
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return new BrowserFragment();
    }

    public boolean contains(String tag){
        return map.containsKey(tag);
    }

    public boolean contains(Class<? extends Fragment> clz){
        return reverseMap.containsKey(clz);
    }

}
