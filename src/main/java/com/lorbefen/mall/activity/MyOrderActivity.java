/*
 * Shows the user's orders in six swipeable tabs, each backed by an OrderListFragment that initView
 * builds once for a status code and that the inner pager adapter returns in tab order. The
 * starting tab comes from an "order_type" string, taken from the intent extra set by start,
 * unPayOrder and sendOrder, or from the order_type query parameter of a VIEW intent. While
 * payTypeFragment is set and visible, tapping the backLayout overlay, pressing back or stopping
 * the activity removes it through hideFragment. onActivityResult handles returns from two payment
 * flows, reading the order uid and amount from MKStorage and then either reporting success or
 * sending the user to the unpaid tab or the order detail.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.sumpay.sumpay.plugin.util.Log;

import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.uikit.component.PagerSlidingTabStrip;
import com.lorbefen.mall.R;
import com.lorbefen.mall.application.FilterUrl;
import com.lorbefen.mall.custom.ShareDialog;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.custom.indicator.IndicatorViewPager;
import com.lorbefen.mall.custom.indicator.ScrollIndicatorView;
import com.lorbefen.mall.fragment.OrderListFragment;
import com.lorbefen.mall.fragment.PayTypeFragment;
import com.lorbefen.mall.listeners.PayInfo;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.ActivityUtils;
import com.lorbefen.mall.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseFragmentActivity {
    //支付方式
    public PayTypeFragment payTypeFragment;

    private Dialog deleteDialog;
    //订单状态
    public static final int ALLORDER = 0;//全部
    /**
     * Status codes handed to OrderListFragment.getInstance in initView to choose which orders a
     * tab lists; ALLORDER (0) backs the all-orders tab.
     */
    public static final int UNPAY = 10;//待付款
    public static final int CANCEL = 20;//已取消
    public static final int CANCEL_BY_SELLER = 21;//卖家关闭

    public static final int UNSENED = 30;//待发货
    public static final int UNRECEIVE = 40;//待收货
    public static final int UNCOMMENT = 50;//待评价
    public static final int REFUNDING = 70;//退款中
    public static final int REFUNDED = 80;//退款成功
    public static final int COMMENTED = 60;//已完成

    /**
     * Tab titles in pager order: the length (6) is getCount, and index i must match case i in
     * getFragmentForPage and the ALLFRAGMENT..WEIQUANFRAGMENT constants.
     */
    private static final String[] CONTENT = new String[]{"全部", "待付款", "待发货", "待收货", "待评价", "维权中"};

    /**
     * order_type is the tab index as a string; initIntentData maps only "0" to "5" onto pages.
     */
    public static void start(Activity context, String order_type) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        intent.putExtra("order_type", order_type);
        context.startActivity(intent);
    }

    public static void unPayOrder(Activity context) {
        // PAYFRAGMENT is 1, so the extra is "1" and the pager opens on page 1, the unpaid tab.
        MyOrderActivity.start(context, String.valueOf(PAYFRAGMENT));
    }

    public static void sendOrder(Activity context) {
        MyOrderActivity.start(context, String.valueOf(SENDFRAGMENT));
    }

    private IndicatorViewPager indicatorViewPager;

    private OrderListFragment unpayFragment;
    private OrderListFragment sendFragment;
    private OrderListFragment receiveFragment;
    private OrderListFragment commentFragment;
    private OrderListFragment weiquanFragment;
    private OrderListFragment allFragment;

    private MyOrderAdapter myOrderAdapter;

    public FrameLayout backLayout;

    private ScrollIndicatorView indicatorView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip pageTitle;

    public int offset = 0;
    public int count = 15;

    /**
     * Page indexes; String.valueOf of these gives the order_type values that initIntentData
     * recognises.
     */
    public static final int ALLFRAGMENT = 0;
    public static final int PAYFRAGMENT = 1;
    public static final int SENDFRAGMENT = 2;
    public static final int RECEIVEFRAGMENT = 3;
    public static final int COMMENTFRAGMENT = 4;
    public static final int WEIQUANFRAGMENT = 5;

    /**
     * Reset to false in every onResume.
     */
    public boolean scrollRefresh = false;

    int selectColorId = R.color.themeColor;
    int unSelectColorId = R.color.tab_top_unselect;

    private List<MKOrder> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
        initIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScrollRefresh(false);
    }

    private void initView() {
        // Fragments are built once and held in fields so the adapter always hands out the same
        // instances and onActivityResult can refresh unpayFragment directly.
        unpayFragment = OrderListFragment.getInstance(UNPAY);
        sendFragment = OrderListFragment.getInstance(UNSENED);
        receiveFragment = OrderListFragment.getInstance(UNRECEIVE);
        commentFragment = OrderListFragment.getInstance(UNCOMMENT);
        weiquanFragment = OrderListFragment.getWeiquanInstance();
        allFragment = OrderListFragment.getInstance(ALLORDER);

        viewPager = (ViewPager) findViewById(R.id.order_moretab_viewPager);
        pageTitle = (PagerSlidingTabStrip) findViewById(R.id.pagerTitle);
        // With six pages, a limit of 5 keeps every other page within reach of the current one, so
        // no tab's fragment view is torn down while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reapplies the theme colour to the tab strip on every page change.
                pageTitle.setCurrentTabColor(getResources().getColor(R.color.themeColor));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        myOrderAdapter = new MyOrderAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(myOrderAdapter);
        pageTitle.setTypeface(null, Typeface.NORMAL);
        pageTitle.setTextColorResource(R.color.default_black);
        pageTitle.setViewPager(viewPager);
        pageTitle.setCurrentTabColor(getResources().getColor(R.color.themeColor));


        backLayout = (FrameLayout) findViewById(R.id.black_background);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overlay only dismisses the payment picker; a tap with no visible picker does
                // nothing.
                if (payTypeFragment != null && payTypeFragment.isVisible()) {
                    hideFragment();
                }

            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                new ShareDialog(MyOrderActivity.this).showWithoutShare();
            }
        });
    }

    private void initIntentData() {
        if (getIntent() != null) {
            // orderType starts as "0"; a VIEW intent without data keeps it, while a missing query
            // parameter or extra yields null, and null or any value outside "0" to "5" selects no
            // page, leaving the pager on page 0.
            String orderType = "0";
            String action = getIntent().getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    orderType = uri.getQueryParameter("order_type");
                }

            } else {
                orderType = getIntent().getStringExtra("order_type");
            }

            if ("0".equals(orderType)) {
                viewPager.setCurrentItem(0, true);
            } else if ("1".equals(orderType)) {
                viewPager.setCurrentItem(1, true);
            } else if ("2".equals(orderType)) {
                viewPager.setCurrentItem(2, true);
            } else if ("3".equals(orderType)) {
                viewPager.setCurrentItem(3, true);
            } else if ("4".equals(orderType)) {
                viewPager.setCurrentItem(4, true);
            } else if ("5".equals(orderType)) {
                viewPager.setCurrentItem(5, true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the picker on stop means the picker and overlay are gone when the user returns.
        if (payTypeFragment != null && payTypeFragment.isVisible()) {
            hideFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // With the picker shown, back only closes it and consumes the event; otherwise the app
            // navigates to the MINE url and this activity finishes.
            if (payTypeFragment != null && payTypeFragment.isVisible()) {
                hideFragment();
                return true;
            } else {
                Nav.from(this).toUri(FilterUrl.getInstance().getMINE());
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    private void hideFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        // commitAllowingStateLoss lets this run from onStop, after the state may already be saved,
        // where a plain commit would throw IllegalStateException.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(payTypeFragment).commitAllowingStateLoss();

        backLayout.setVisibility(View.GONE);
        // Clearing the field makes the later null checks skip, so the removal is not repeated.
        payTypeFragment = null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both values default to "0"; sumMoney goes through Long.parseLong, so the default gives
        // an amount of 0.
        String orderUid = MKStorage.getStringValue("order_uid", "0");
        String sumMoney = MKStorage.getStringValue("sum_money", "0");

        // Request code 10 reads the "pay_result" extra: "success" reports a union-pay success,
        // while "fail" and "cancel" both move to page 1 and reload the unpaid list with
        // getData(true).
        if (data != null && requestCode == 10) {
            String union_result = data.getExtras().getString("pay_result");
            if (!TextUtils.isEmpty(union_result)) {
                if (union_result.equalsIgnoreCase("success")) {
                    ActivityUtils.paySuccess(this, PayInfo.success().orderUid(orderUid).payType(MKPay.PAY_TYPE_UNIONPAY).amount(Long.parseLong(sumMoney)).build());
                } else if (union_result.equalsIgnoreCase("fail")) {
                    viewPager.setCurrentItem(1, true);
                    unpayFragment.getData(true);
                } else if (union_result.equalsIgnoreCase("cancel")) {
                    viewPager.setCurrentItem(1, true);
                    unpayFragment.getData(true);
                }
            }
        }

        // In this flow only result code 34952 is treated as paid; any other result opens
        // OrderDetailActivity for the stored order uid.
        if (requestCode == 37753) {
            if (34952 == resultCode) {
                Log.LogI("支付成功！");
                ActivityUtils.paySuccess(this, PayInfo.success().orderUid(orderUid).payType(MKPay.PAY_TYPE_SUMPAY).amount(Long.parseLong(sumMoney)).build());

            } else {
                OrderDetailActivity.open(this, orderUid, 1);
            }
        }
    }


    /**
     * Maps pager positions to the prebuilt fragments; FragmentPagerAdapter asks getItem only for a
     * position it has no fragment for yet.
     */
    private class MyOrderAdapter extends FragmentPagerAdapter {

        private Fragment fragment;

        private LayoutInflater inflate;

        private int width;

        public MyOrderAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            width = AndroidUtil.getDisplayMetrics(context).widthPixels;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position];
        }

        public Fragment getFragmentForPage(int position) {
            // Positions 0 to 5 follow CONTENT: all, unpaid, to ship, to receive, to review,
            // after-sales.
            switch (position) {
                case 0:
                    fragment = allFragment;
                    break;
                case 1:
                    fragment = unpayFragment;
                    break;
                case 2:
                    fragment = sendFragment;
                    break;
                case 3:
                    fragment = receiveFragment;
                    break;
                case 4:
                    fragment = commentFragment;
                    break;
                case 5:
                    fragment = weiquanFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPage(position);
        }
    }


    public boolean isScrollRefresh() {
        return scrollRefresh;
    }

    public void setScrollRefresh(boolean scrollRefresh) {
        this.scrollRefresh = scrollRefresh;
    }
}
