/*
 * Shows the user's coupons in a pull-to-refresh list filtered by one of three tabs, and lets the
 * user redeem a code entered in a search popup. Changing tabs, pulling down and a successful
 * redemption all reload from the first page through initData(true), while pulling up asks for the
 * next page through initData(false). The fields page and isLastPage are shared by initData,
 * checkData and rollbackPage: page is advanced before each request and stepped back when a request
 * fails or returns nothing. couponList is filled in place and then the adapter is told to redraw.
 */
package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.lib.utils.UIUtil;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.MKCouponAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.SearchPop;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.utils.InjectUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponManageActivity extends BaseFragmentActivity {

    /**
     * Coupon category sent with every list request; it starts at the value the first tab also
     * sets.
     */
    private int status = MKCoupon.STATUS_UNUSED;
    /**
     * Zero-based page index; the request offset is page * COUPON_PAGE_SHOW_NUM.
     */
    private int page = 0;
    /**
     * Starts true, so a pull-up before any successful load only shows the toast; checkData
     * recomputes it after each successful response.
     */
    private boolean isLastPage = true;

    @ViewInject(R.id.radioGroup) private RadioGroup radioGroup;

    private PullToRefreshListView listView;

    /**
     * Built once, handed to the adapter, and then only cleared or appended to by initData, never
     * reassigned.
     */
    private List<MKCoupon> couponList = new ArrayList<>();
    private MKCouponAdapter adapter;

    @ViewInject(R.id.titleBar) private TitleBar titleBar;

    private SearchPop pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_manage);
        // initView calls methods on radioGroup, so the annotated fields must be injected before it
        // runs.
        InjectUtils.injectViews(this);
        initView();
        initData(true);
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.coupon_list);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches no case leaves status unchanged, but the list is still
                // reloaded below.
                switch (checkedId) {
                    case R.id.coupon_left:
                        status = MKCoupon.STATUS_UNUSED;
                        break;
                    case R.id.coupon_center:
                        status = MKCoupon.STATUS_USED;
                        break;
                    case R.id.coupon_right:
                        status = MKCoupon.STATUS_EXPIRED;
                        break;
                }
                initData(true);
            }
        });
        // The adapter receives the status at construction; later tab changes reach it through
        // setStatus in initData's success callback.
        adapter = new MKCouponAdapter(this, couponList, status);
        PullToRefreshBase.OnRefreshListener2 listener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                initData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                initData(false);
            }
        };
        // BOTH enables the pull-down and pull-up gestures that the listener maps to refresh and
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(listener);
        // Keeps one popup per activity instance, and its content view is added to the input
        // container.
        if (pop == null) {
            pop = new SearchPop(this);
            pop.setListener(new SearchPop.OnExchangeClickListener() {
                @Override
                public void OnExchangeClick(String coupon_code) {
                    exchangeCoupon(coupon_code);
                }
            });
        }
        ((ViewGroup)findViewById(R.id.input_container)).addView(pop.getContentView());
    }


    private void exchangeCoupon(String coupon_code) {
        MKUserCenter.exchangeCoupon(coupon_code, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                // A coupon just redeemed belongs to the first tab, so that tab is reloaded or
                // selected.
                int id = radioGroup.getCheckedRadioButtonId();
                if (id == R.id.coupon_left) {
                    initData(true);
                } else {
                    // Checking the first tab's button triggers the listener once, which sets
                    // status 30 and reloads, so the new coupon appears.
                    ((RadioButton) radioGroup.findViewById(R.id.coupon_left)).setChecked(true);
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                UIUtil.toast(CouponManageActivity.this, baseObject.getMsg());
            }

            @Override
            public void onError() {
                UIUtil.toast(CouponManageActivity.this, "网络连接异常");
            }
        });
    }

    private void initData(final boolean isRefresh) {
        // A pull-up past the last page sends no request; onRefreshComplete is posted to the view's
        // queue, so it runs after this refresh callback has returned.
        if (!isRefresh && isLastPage) {
            com.lorbefen.mall.utils.UIUtil.toast(this, "没有更多数据了");
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        } else {
            if (isRefresh) {
                // Example: on page 2, a pull-up makes page 3, giving an offset of 3 *
                // COUPON_PAGE_SHOW_NUM.
                page = 0;
            } else {
                page++;
            }
            showLoading(false);
            MKUserCenter.getCouponList(status, page * MKCoupon.COUPON_PAGE_SHOW_NUM, MKCoupon.COUPON_PAGE_SHOW_NUM, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    // Every callback stops the refresh indicator and the loading view, so neither
                    // is left showing after a response.
                    listView.onRefreshComplete();
                    hideLoading();
                    MKCouponResponse response = (MKCouponResponse) baseObject;
                    MKCouponResponse.MKCouponList data = response.getData();
                    // checkData also updates isLastPage and may roll page back, so it runs before
                    // the list is changed.
                    if (checkData(data)) {
                        if (isRefresh) {
                            couponList.clear();
                        }
                        couponList.addAll(data.getCoupon_list());
                    } else if (isRefresh) {
                        // An empty or missing first page clears the rows of the previous load.
                        couponList.clear();
                    }
                    // The status is set before notifyDataSetChanged, so the redrawn rows use the
                    // current tab's status.
                    adapter.setStatus(status);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(MKBaseObject baseObject) {
                    listView.onRefreshComplete();
                    hideLoading();
                    // Stepping page back makes the next pull-up ask again for the page that
                    // failed.
                    rollbackPage();
                }

                @Override
                public void onError() {
                    listView.onRefreshComplete();
                    hideLoading();
                    rollbackPage();
                }
            });
        }

    }

    // Returns whether the page holds coupons and updates isLastPage from the page size.
    private boolean checkData(MKCouponResponse.MKCouponList data) {
        boolean result = true;
        // An empty page 0 sets isLastPage to false, so a later pull-up still sends a request; an
        // empty later page marks the end and is rolled back, so page again names the last page
        // that held data.
        if (data == null || data.getCoupon_list() == null || data.getCoupon_list().size() == 0) {
            result = false;
            isLastPage = page != 0;
            rollbackPage();
        } else {
            List<MKCoupon> coupon_list = data.getCoupon_list();
            // A full page of COUPON_PAGE_SHOW_NUM coupons leaves paging open; any shorter page,
            // such as 3 when the size is 10, marks the end.
            isLastPage = coupon_list.size() < MKCoupon.COUPON_PAGE_SHOW_NUM;
        }
        return result;
    }

    private void rollbackPage() {
        // Never goes below 0, so a failed load of page 1 returns page to 0 and the next pull-up
        // asks for page 1 again.
        if (page > 0) {
            page--;
        }
    }
}
