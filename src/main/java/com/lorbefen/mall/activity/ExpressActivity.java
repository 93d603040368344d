/*
 * Shows the delivery tracking of one order in a view pager, with one page per delivery entry. The
 * order id comes from the order_uid query parameter of a VIEW intent's URI, or otherwise from an
 * intent extra of the same name. The delivery list is fetched once and handed to initPager; on
 * failure or error an empty array is used instead, so the pager still receives an adapter. The
 * title bar's right button opens the share dialog in its non-sharing form.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.delivery.MKDeliveryCenter;
import com.brilelia.lib.business.delivery.MKDeliveryInfoResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.uikit.component.PagerSlidingTabStrip;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.ExpressFragmentPagerAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.custom.ShareDialog;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.UIUtil;

public class ExpressActivity extends BaseFragmentActivity {

    @ViewInject(R.id.pagerTitle) private PagerSlidingTabStrip pagerTitle;
    @ViewInject(R.id.viewPager) private ViewPager viewPager;

    /**
     * Set by initData; it stays null if the intent carries no id, and it is passed to
     * getDeliveryInfo as it is.
     */
    private String order_uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        InjectUtils.injectViews(this);
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                new ShareDialog(ExpressActivity.this).showWithoutShare();
            }
        });
        // initView has no body, so the network request in initData is all that fills the screen.
        initData();
        initView();
    }

    private void initView() {

    }

    private void initData() {
        if (getIntent() != null) {
            // A VIEW intent carries the id in its data URI, while any other action carries it as a
            // string extra.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                if(null != uri){
                    order_uid = uri.getQueryParameter("order_uid");
                }
            } else {
                order_uid = getIntent().getStringExtra("order_uid");
            }
        }
        showLoading(false);
        MKDeliveryCenter.getDeliveryInfo(order_uid, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKDeliveryInfoResponse response = (MKDeliveryInfoResponse) baseObject;
                initPager(response.getData().getDelivery_info_list());
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(ExpressActivity.this, baseObject.getMsg());
                // An empty array still installs an adapter, which leaves an empty pager and hides
                // the tab strip.
                initPager(new MKOrder.Delivery_info[0]);
            }

            @Override
            public void onError() {
                hideLoading();
                initPager(new MKOrder.Delivery_info[0]);
            }
        });
    }

    private void initPager(MKOrder.Delivery_info[] delivery_info_list) {
        ExpressFragmentPagerAdapter adapter = new ExpressFragmentPagerAdapter(this, delivery_info_list);
        viewPager.setAdapter(adapter);
        // The strip is attached to the pager again each time a new adapter is set.
        pagerTitle.setViewPager(viewPager);
        // The tabs are shown only with two or more deliveries; a single parcel, or none, shows the
        // pager without the strip.
        if (delivery_info_list.length > 1) {
            pagerTitle.setVisibility(View.VISIBLE);
        } else {
            pagerTitle.setVisibility(View.GONE);
        }
    }

}
