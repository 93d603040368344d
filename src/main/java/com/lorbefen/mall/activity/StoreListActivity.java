/*
 * Paged, pull-to-refresh list of one seller's stores, optionally limited to stores that support
 * pick-up. initData requests 20 stores starting at offset; a first page replaces the adapter data
 * and later pages append to it. Offset then becomes the adapter's item count, and isLastPage
 * compares that count with the server's total. When started with startForResult, tapping a store
 * returns it with the seller id and finishes; otherwise rows do nothing when tapped.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.shop.MKStoreCenter;
import com.brilelia.lib.business.shop.MKStoreSellerListResponse;
import com.brilelia.lib.utils.UIUtil;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.StoreAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.InjectUtils;

import java.util.List;

/**
 * 门店列表
 */
public class StoreListActivity extends BaseFragmentActivity {
    public static final String KEY_FILTER_SUPPORT_PICK_UP = "KEY_FILTER_SUPPORT_PICK_UP"; //是否过滤不支持自提的门店
    public static final String KEY_FOR_RESULT = "FOR_RESULT"; //结果返回key
    public static final String KEY_RESULT_STORE = "RESULT_STORE"; //返回的店铺
    public static final String KEY_SELLER_ID = "SELLER_ID";

    /**
     * Callers match this against the request code in onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE_SHOP = 1111;

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    private StoreAdapter adapter;

    private long offset;
    private long sellerId;
    private boolean filterSupportPickUp = false;
    private boolean isLastPage = false;

    public static void startForResult(Activity activity, long seller_id, boolean filterSupportPickUp) {
        Intent intent = new Intent(activity, StoreListActivity.class);
        intent.putExtra(KEY_FOR_RESULT, true);
        intent.putExtra(KEY_SELLER_ID, seller_id);
        intent.putExtra(KEY_FILTER_SUPPORT_PICK_UP, filterSupportPickUp);
        activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_SHOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        InjectUtils.injectViews(this);

        // A missing seller id reads as 0 and is sent to the server unchanged.
        sellerId = getIntent().getLongExtra(KEY_SELLER_ID, 0);
        filterSupportPickUp = getIntent().getBooleanExtra(KEY_FILTER_SUPPORT_PICK_UP, false);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down restarts at offset 0, which makes initData replace the list rather
                // than append to it.
                offset = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once everything is loaded, a pull-up only shows a toast and ends the refresh
                // indicator; no request is made.
                if (isLastPage) {
                    UIUtil.toast(StoreListActivity.this, "没有更多数据了");
                    stopRefresh();
                } else {
                    initData();
                }
            }
        });
        boolean forResult = getIntent().getBooleanExtra(KEY_FOR_RESULT, false);
        if (forResult) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // List positions are shifted by one from the adapter's. The bounds check
                    // ignores clicks that fall outside the store rows, such as row 0.
                    pos = pos - 1;
                    if (pos >= 0 && pos < adapter.getData().size()) {
                        //需要选择一个门店之后直接返回
                        Intent intent = new Intent();
                        intent.putExtra(KEY_RESULT_STORE, adapter.getItem(pos));
                        // The seller id is sent back so the caller knows whose store was picked.
                        intent.putExtra(KEY_SELLER_ID, sellerId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
        // BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
        // onPullUpToRefresh above.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new StoreAdapter(this);
        listView.setAdapter(adapter);
        initData();
    }

    private void initData() {
        // The offset is copied so the callback decides between refresh and append by the offset
        // this request used, even if the field changes before the response arrives.
        final long offset = this.offset;
        // Page size is 20, and the pick-up filter is sent as 1 or 0.
        MKStoreCenter.getStoreSellerList(offset, 20, sellerId, filterSupportPickUp ? 1 : 0, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                stopRefresh();
                MKStoreSellerListResponse response = (MKStoreSellerListResponse) baseObject;
                List<MKStore> store_list = response.getData().getStore_list();
                // An empty page leaves the adapter untouched; offset is still recomputed from its
                // count below.
                if (store_list != null && store_list.size() > 0) {
                    if (offset == 0)
                        adapter.refresh(store_list);
                    else
                        adapter.loadMore(store_list);
                }
                // Offset follows the number of rows shown, not the page size. For example, with a
                // total of 45, successive loads leave 20, 40 and then 45 rows, and 45 >= 45 marks
                // the last page.
                StoreListActivity.this.offset = adapter.getCount();
                isLastPage = StoreListActivity.this.offset >= response.getData().getTotal_count();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                UIUtil.toast(StoreListActivity.this, baseObject.getMsg());
                stopRefresh();
            }

            @Override
            public void onError() {
                UIUtil.toast(StoreListActivity.this, "网络连接异常");
                stopRefresh();
            }
        });
    }

    private void stopRefresh() {
        // Posting runs onRefreshComplete on a later UI pass, after the current refresh callback
        // has returned. This matters when stopRefresh is called from inside onPullUpToRefresh.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }
}
