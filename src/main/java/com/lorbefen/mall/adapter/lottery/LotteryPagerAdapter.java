/*
 * Supplies four pages of MyLotteryFrag, one per lifecycle code in LIFECYCLE_CODE, each titled by
 * MKLottery.getLifecycleDesc. The fragments are created up front in the same order as the codes.
 * instantiateItem replaces each cache slot with the fragment the pager actually attaches, so
 * getCurrentFragment returns the live page.
 */
package com.lorbefen.mall.adapter.lottery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brilelia.lib.business.lottery.MKLottery;
import com.lorbefen.mall.fragment.MyLotteryFrag;

import java.util.ArrayList;

public class LotteryPagerAdapter extends FragmentPagerAdapter {

    public static final int[] LIFECYCLE_CODE = {
            2, 3, 4, 5
    };

    /**
     * Must stay in the same order as LIFECYCLE_CODE, because a position indexes both.
     */
    private final ArrayList<MyLotteryFrag> cache = new ArrayList<MyLotteryFrag>() {
        {
            add(MyLotteryFrag.newInstance(2));
            add(MyLotteryFrag.newInstance(3));
            add(MyLotteryFrag.newInstance(4));
            add(MyLotteryFrag.newInstance(5));
        }
    };

    public LotteryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return getCurrentFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may reuse a fragment the FragmentManager already holds instead of
        // calling getItem, for example after state restore. Storing that fragment keeps the cache
        // pointing at the one on screen.
        Object item = super.instantiateItem(container, position);
        cache.set(position, (MyLotteryFrag) item);
        return item;
    }

    @Override
    public int getCount() {
        return LIFECYCLE_CODE.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MKLottery.getLifecycleDesc(LIFECYCLE_CODE[position]);
    }

    public MyLotteryFrag getCurrentFragment(int position) {
        return cache.get(position);
    }

    public static int indexOfLifecycle(int code) {
        for (int i = 0; i < LIFECYCLE_CODE.length; i++) {
            if (code == LIFECYCLE_CODE[i])
                return i;
        }
        // An unknown code falls back to the first page.
        return 0;
    }

}
