/*
 * Shows the user's lottery entries in a ViewPager with a tab strip, where LotteryPagerAdapter
 * supplies one MyLotteryFrag per lifecycle page. The title bar's right button toggles between an
 * edit and a done label and passes the new label to the current page's fragment through modify. On
 * a page change the button is shown only for the open and disabled lifecycles, with its label
 * taken from that page's adapter. The start page comes from a VIEW URL's status parameter or from
 * an int extra, and a page loads its data when it is selected while its fragment still reports
 * isFirst.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brilelia.lib.business.lottery.MKLottery;
import com.brilelia.lib.utils.L;
import com.brilelia.uikit.component.PagerSlidingTabStrip;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.lottery.LotteryPagerAdapter;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.fragment.MyLotteryFrag;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.InjectUtils;

public class MyLotteryAct extends BaseFragmentActivity
{
    /**
     * Right-button labels: KEY_MODIFY shows while not editing and KEY_DOWN while editing, and
     * modify() receives one of them.
     */
    public static final String KEY_DOWN = "完成";
    public static final String KEY_MODIFY = "编辑";
    private static final String KEY_STATUS = "status";
    private static final String TAG = "MyLotteryAct";

    public static void open(Context context)
    {
        // Passes lifecycle 2 as the status extra; onCreate maps it to a page index with
        // indexOfLifecycle.
        open(context, 2);
    }

    public static void open(Context context, int lifecycle)
    {
        Intent intent = new Intent(context, MyLotteryAct.class);
        intent.putExtra("status", lifecycle);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_lottery);
        InjectUtils.injectViews(this);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps up to four pages on each side of the current one attached, so switching pages does
        // not destroy the fragments within that range.
        viewPager.setOffscreenPageLimit(4);
        final LotteryPagerAdapter adapter = new LotteryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        final PagerSlidingTabStrip pageTitle = (PagerSlidingTabStrip) findViewById(R.id.pagerTitle);
        pageTitle.setViewPager(viewPager);
        pageTitle.setTypeface(null, 0);
        pageTitle.setTextColorResource(R.color.default_black);
        pageTitle.setCurrentTabColor(getResources().getColor(R.color.themeColor));
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTag(KEY_MODIFY);
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener()
        {
            public void onRightClick()
            {
                // The label is toggled first and the fragment then gets the new label, so modify
                // receives the done label when editing starts and the edit label when it ends.
                String key = titleBar.getRightText();
                if ("编辑".equals(key))
                    titleBar.setRightText("完成");
                else if ("完成".equals(key))
                    titleBar.setRightText("编辑");
                MyLotteryFrag currentFrag = adapter.getCurrentFragment(viewPager.getCurrentItem());
                currentFrag.modify(titleBar.getRightText());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrollStateChanged(int state)
            {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            public void onPageSelected(int position)
            {
                MyLotteryFrag currentFrag = adapter.getCurrentFragment(position);
                // LIFECYCLE_CODE maps a page index to its lifecycle; only the open and disabled
                // pages offer the edit button.
                int lifecycle = LotteryPagerAdapter.LIFECYCLE_CODE[position];
                if ((lifecycle == MKLottery.LIFECYCLE_OPEN) || (lifecycle == MKLottery.LIFECYCLE_DISABLE))
                {
                    titleBar.showRight();
                    boolean isModify = currentFrag.getAdapter().isShowSelect();
                    String key = isModify ? MyLotteryAct.KEY_DOWN : MyLotteryAct.KEY_MODIFY;
                    titleBar.setRightText(key);
                }
                else
                {
                    titleBar.hideRight();
                }
                pageTitle.setCurrentTabColor(getResources().getColor(R.color.themeColor));
                // Loads a page's data lazily on its first selection.
                if (currentFrag.isFirst())
                    currentFrag.getData();
            }
        });
        int position = 0;
        Intent intent = getIntent();
        if (intent != null)
        {
            Uri uri = intent.getData();
            // With a VIEW intent, the status query value is used directly as the page index,
            // whereas the extra is a lifecycle mapped through indexOfLifecycle. A missing
            // parameter makes parseInt throw, as does a null data Uri; both are caught, and
            // position stays 0.
            if ("android.intent.action.VIEW".equals(intent.getAction()))
            {
                try
                {
                    String status = uri.getQueryParameter("status");
                    int lifecycle = Integer.parseInt(status);
                    position = lifecycle;
                }
                catch (Exception e)
                {
                    L.e(TAG, "解析url参数出错");
                }
            }
            else
            {
                // With no extra, 2 is used, the same default as open(Context).
                int lifecycle = intent.getIntExtra("status", 2);
                position = LotteryPagerAdapter.indexOfLifecycle(lifecycle);
            }
        }
        // Both are posted so that they run once the pager has laid out the fragments' lists: before
        // that, onPageSelected found no list adapter and a reply (e.g. the error when offline) no
        // list. setCurrentItem does not fire onPageSelected for position 0, so that first load is
        // triggered here directly.
        final int first = position;
        viewPager.post(new Runnable()
        {
            public void run()
            {
                viewPager.setCurrentItem(first);
                MyLotteryFrag currentFrag = adapter.getCurrentFragment(first);
                if (first == 0 && currentFrag.isFirst())
                    currentFrag.getData();
            }
        });
    }

    public void onBackPressed()
    {
        // Asks Nav to open the URL built from the configured host and the url_mine string, then
        // lets the default back handling finish this activity.
        String host = CompanyConfiguration.getInstance().getHost();
        String urlMine = this.getString(R.string.url_mine);
        String uri = "http://" + host + urlMine;
        Nav.from(this).toUri(uri);
        super.onBackPressed();
    }
}
