/*
 * Shows the home page: first the copy of the last response cached under "homepage", then fresh
 * data from MKHomeConfigCenter, which replaces the cache and redraws the list. Every data path
 * goes through setupView, where preJsonArray splits each product component into one row per
 * product, or one row per pair for product type "2", before HomeAdapter draws them. fetchingData
 * keeps a second request from starting while one is running. shownData stops a login event from
 * refetching once a page has been shown. Pull to refresh also refetches, and a scroll listener
 * fades in the search bar's background as the list scrolls.
 */
package com.lorbefen.mall.fragment.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brilelia.lib.business.home.MKHomeConfigCenter;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.L;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CaptureActivity;
import com.lorbefen.mall.activity.SearchActivity;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.BaseFragment;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment2 extends BaseFragment implements View.OnClickListener {
    public static String TAG = HomeFragment2.class.getName();

    private PullToRefreshListView listView;
    private HomeAdapter adapter;

    public HomeFragment2() {
    }

    public static HomeFragment2 newInstance() {
        // The fragment is created with an empty arguments bundle.
        Bundle args = new Bundle();

        HomeFragment2 fragment = new HomeFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_2, container, false);
    }

    /**
     * Both flags are read and written only from UI callbacks: the view lifecycle, the network
     * listener and the main-thread event.
     */
    private boolean fetchingData = false;
    private boolean shownData = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregistering in onDestroyView.
        EventBus.getDefault().register(this);

        // Views and the adapter must exist before any cached or fetched data reaches setupView.
        initView();

        // The cache is drawn at once, and the network reply replaces it when it arrives.
        displayCacheData();
        syncHttpData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * After a login the page is refetched, but only if no page has been shown yet.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        if (!shownData) {
            syncHttpData();
        }
    }

    private void displayCacheData() {
        String result = MKStorage.getStringValue("homepage", null);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                // If the cached string is not valid JSON, nothing is shown. If "data" is missing,
                // setupView fails on null and clears the cache.
                setupView(json.optJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void syncHttpData() {
        if (fetchingData) return;
        fetchingData = true;
        // Requests overlapping this one return at the guard above until this flag is reset in
        // either callback.
        showLoading(false);
        MKHomeConfigCenter.getHomepageData(new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                fetchingData = false;
                hideLoading();
                // Ends the pull-to-refresh state on both success and error.
                listViewComputeScroll();

                if (jsonObject.optString("data") != null) {
                    // The cache is written before setupView, so if the new data cannot be shown,
                    // setupView's failure path removes it again.
                    MKStorage.setStringValue("homepage", jsonObject.toString());
                    setupView(jsonObject.optJSONObject("data"));
                }
            }

            @Override
            public void onError() {
                fetchingData = false;
                hideLoading();
                listViewComputeScroll();
            }
        });
    }

    void listViewComputeScroll() {
        // Posting runs onRefreshComplete on the list's UI queue after the current work finishes.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    private void setupView(JSONObject data) {

        try {
            JSONArray jsonArray = data.optJSONArray("component");
            // An empty or missing component array leaves the current rows in place, but still
            // counts as shown below.
            if (jsonArray != null && jsonArray.length() > 0) {
                adapter.notifyDataSetChanged(preJsonArray(jsonArray));
            }
            shownData = true;
        } catch (Throwable t) {
            // Any failure while building rows, including a null data object, deletes the cache so
            // the same payload is not loaded again on the next start.
            MKStorage.setStringValue("homepage", null);
            L.e("错误的主页数据，清除");
        }

    }

    /**
     * 预处理数据
     */
    private List<HomeItemDTO> preJsonArray(JSONArray jsonArray) {

        // Rebuilt array: non-product items copied as they are and product items split into rows.
        JSONArray nArray = new JSONArray();

        try {
            //商品的判断
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject homeItem = jsonArray.getJSONObject(i);

                String valueType = homeItem.optString("valueType");
                if ("product".equals(valueType)) {
                    JSONObject value = homeItem.optJSONObject("value");
                    // A product component without value or products adds no rows.
                    if (value == null || value.optJSONArray("productList") == null) {
                        continue;
                    }
                    // A missing productType counts as "1".
                    String productType = value.optString("productType", "1");
                    JSONArray productList = value.optJSONArray("productList");
                    if (productType.equals("2")) {
                        // Pairs products two per row and rounds up; 5 products give 3 rows holding
                        // products 0 and 1, 2 and 3, and then 4 alone.
                        int count = (productList.length() + 1) / 2;
                        for (int j = 0; j < count; j++) {
                            JSONArray nProductList = new JSONArray();
                            JSONObject p1 = productList.getJSONObject(j * 2);
                            nProductList.put(p1);
                            if (j * 2 + 1 < productList.length()) {
                                JSONObject p2 = productList.getJSONObject(j * 2 + 1);
                                nProductList.put(p2);
                            }

                            JSONObject nValue = new JSONObject();
                            nValue.put("productType", productType);
                            nValue.put("productList", nProductList);

                            JSONObject nHomeItem = new JSONObject();
                            nHomeItem.put("valueType", valueType);
                            nHomeItem.put("value", nValue);
                            nArray.put(nHomeItem);
                        }
                    } else {
                        // Any type other than "2" gives one row per product, stored under
                        // "product" instead of "productList".
                        for (int j = 0; j < productList.length(); j++) {
                            JSONObject product = productList.getJSONObject(j);

                            JSONObject nValue = new JSONObject();
                            nValue.put("productType", productType);
                            nValue.put("product", product);

                            JSONObject nHomeItem = new JSONObject();
                            nHomeItem.put("valueType", valueType);
                            nHomeItem.put("value", nValue);

                            nArray.put(nHomeItem);
                        }
                    }
                } else {
                    nArray.put(homeItem);
                }
            }
        } catch (JSONException e) {
            // If a component is malformed, the rows built before it are kept and the rest are
            // dropped.
            Log.e(this.getClass().getName(), "加工主页数据出错:" + e.getMessage());
        }

        List<HomeItemDTO> data = null;
        try {
            data = new HomeJSONReader().readArray(nArray);
        } catch (JSONException e) {
            // If reading fails, null is returned, and HomeAdapter treats a null list as empty.
            e.printStackTrace();
        }
        return data;
    }

    private void initView() {
        // The views are looked up through the host activity, so they must already be in its
        // hierarchy when onActivityCreated runs.
        final LinearLayout search_layout = (LinearLayout) getActivity().findViewById(R.id.search_layout);

        listView = (PullToRefreshListView) getActivity().findViewById(R.id.listView);
        getActivity().findViewById(R.id.home_scan).setOnClickListener(this);
        getActivity().findViewById(R.id.home_search).setOnClickListener(this);


        // The adapter starts with no list and shows zero rows until setupView supplies one.
        adapter = new HomeAdapter(getActivity(), null);
        listView.setAdapter(adapter);


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            //记录当前第一个可视子项
            private int mCurrentfirstVisibleItem = 0;

            // Maps list positions to the last height and top seen when that row was the first
            // visible child.
            private SparseArray<ItemRecod> recordSp = new SparseArray();

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                mCurrentfirstVisibleItem = firstVisibleItem;

                View firstView = view.getChildAt(0);
                if (null != firstView) {

                    ItemRecod itemRecod = recordSp.get(firstVisibleItem);
                    if (null == itemRecod) {
                        itemRecod = new ItemRecod();
                    }

                    itemRecod.height = firstView.getHeight();
                    itemRecod.top = firstView.getTop();

                    // Stores or replaces the record for this position.
                    recordSp.append(firstVisibleItem, itemRecod);

                    ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.themeColor));

                    // Example: rows 0 and 1 recorded at 300 and 200 px with row 2 at top -50 give
                    // 550; divided by 5 that is 110, capped at 100.
                    int h = getScrollY();//滚动距离
                    h = h / 5;

                    if (h < 0) {
                        h = 0;
                    }

                    if (h > 100) {
                        h = 100;
                    }

                    float alpha = h / 100.0f;

                    // Alpha peaks at 196 of 255, so the bar never turns fully opaque; a 250 px
                    // scroll gives 50, so 0.5, so 98.
                    colorDrawable.setAlpha((int) (196.0f * alpha));

                    search_layout.setBackgroundDrawable(null);
                    search_layout.setBackgroundDrawable(colorDrawable);
                }
            }

            /**
             * 计算已经滚动的距离
             */
            private int getScrollY() {
                int height = 0;
                // Rows above the first visible one that never were first visible, for example
                // after a fast fling, add nothing to the total.
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    }
                }

                ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }

                // top is zero or negative once the first row is partly scrolled off, so
                // subtracting it adds the hidden part.
                return height - itemRecod.top;
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Goes through the same guarded fetch as the first load and the login event.
                syncHttpData();
            }
        });


    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_search://搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.home_scan://扫码
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Default zeros make a position with no record give a top of 0 in getScrollY.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }
}
