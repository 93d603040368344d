/*
 * Shows a pageable product list, fetched through MKItemCenter.getItemList and filtered by brand,
 * category, keyword, shop or item group, in a list layout or a grid layout that share one item
 * list. initData reads the filters and the header setup from the fragment arguments, given either
 * as separate strings or as the query of a single url. Pull-down and the sort tabs reload from
 * offset 0. Pull-up asks for the next page at the current offset, unless the last result already
 * reached the total count. Each response replaces or extends mkItemList, both adapters are
 * notified, and the refresh of the layout that was active when the request started is ended.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;
import com.brilelia.uikit.component.refresh.PullToRefreshGridView;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.SearchActivity;
import com.lorbefen.mall.activity.ShopItemGroupActivity;
import com.lorbefen.mall.adapter.GridItemAdapter;
import com.lorbefen.mall.adapter.ItemAdapter;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Single backing list for both ItemAdapter and GridItemAdapter, so switching layouts needs no
     * new request; item clicks also read uids from it.
     */
    private List<MKItem> mkItemList = new ArrayList<MKItem>();

    private PullToRefreshGridView gridView;

    private RelativeLayout list_layout, grid_layout;

    private RelativeLayout searchTitle;

    private PullToRefreshListView listView;

    private PullToRefreshBase.OnRefreshListener2 grid_listener, listview_listener;

    private ItemAdapter adapter;

    private GridItemAdapter gridItemAdapter;

    private ImageView uiSwitch;

    private TextView priceText, salesText, popularityText, newText;

    private LinearLayout rl_price;

    private View mView;

    /**
     * initData overwrites each of these from the arguments or from the url query; a missing key
     * leaves the value null.
     */
    private String brandId = null, categoryId = null, keyword = null, shopId, itemGroupUid;

    /**
     * Start index for the next request. After a success it equals the number of loaded items, so
     * with count 20 the second page is requested at offset 20.
     */
    private long offset = 0;

    private int count = 20;

    /**
     * The sort tabs set order_by to "0" composite, "1" sales, "2" price or "3" new. asc is "0" for
     * every tab but price, which alternates between PRICE_ASC and PRICE_DESC.
     */
    private String order_by = "0", asc = "0";

    private static final String PRICE_DESC = "0", PRICE_ASC = "1";

    /**
     * True while price is the active sort, so the next price tap flips the direction instead of
     * starting again at ascending.
     */
    private boolean isSortPrice = false;

    /**
     * Set after each success once the loaded items reach the server's total_count; pull-up then
     * shows a toast instead of requesting.
     */
    private boolean isLastPage = false;

    /**
     * True while the list layout is showing. The refresh callbacks read it at the moment of the
     * pull, and uiSwitch keeps a copy of it in its tag.
     */
    private boolean isListView = false;

    private TitleBar titlebar;

    private ImageView goTop_list, goTop_grid;

    /**
     * A go-top button appears once the first visible row index exceeds this, e.g. at index 9 but
     * not at 8.
     */
    private static final int SHOW_BACK_POSITION = 8;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initView binds the views that initData and the other init methods use.
        // defaultDisplayGrid runs last because it starts the first request and stores the layout
        // flag in uiSwitch's tag, which the switch click casts to boolean.
        mView = inflater.inflate(R.layout.activity_goods_list, container, false);
        initView();
        initListView();
        initGridView();
        initData();
        defaultDisplayGrid();
        return mView;
    }

    private void initView() {
        titlebar = (TitleBar) mView.findViewById(R.id.title_bar);
        titlebar.hideLeft();
        searchTitle = (RelativeLayout) mView.findViewById(R.id.good_list_search_title);
        salesText = (TextView) mView.findViewById(R.id.tv_sales);
        newText = (TextView) mView.findViewById(R.id.tv_new);
        popularityText = (TextView) mView.findViewById(R.id.tv_popularity);
        rl_price = (LinearLayout) mView.findViewById(R.id.rl_price);
        priceText = (TextView) mView.findViewById(R.id.tv_price);
        uiSwitch = (ImageView) mView.findViewById(R.id.uiswitch);
        goTop_list = (ImageView) mView.findViewById(R.id.goods_list_go_top);
        goTop_grid = (ImageView) mView.findViewById(R.id.goods_grid_go_top);
        listView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        gridView = (PullToRefreshGridView) mView.findViewById(R.id.gridView);
        list_layout = (RelativeLayout) mView.findViewById(R.id.list_layout);
        grid_layout = (RelativeLayout) mView.findViewById(R.id.grid_layout);

        // The composite tab starts highlighted to match the initial order_by "0".
        popularityText.setTextColor(getResources().getColor(R.color.themeColor));

        salesText.setOnClickListener(this);
        popularityText.setOnClickListener(this);
        goTop_list.setOnClickListener(this);
        goTop_grid.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        rl_price.setOnClickListener(this);
        uiSwitch.setOnClickListener(this);
        newText.setOnClickListener(this);
        mView.findViewById(R.id.good_list_back).setOnClickListener(this);
    }

    private void initListView() {
        // Pull-down restarts from offset 0 with the current sort and filters, passing the active
        // layout so that only its refresh indicator is completed.
        listview_listener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getGoods(true, isListView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 无下一页，run null task，直接标记刷新成功。
                if (isLastPage) {
                    UIUtil.toast(getActivity(), "暂时没有更多商品了");
                    NullTask task = new NullTask();
                    task.execute();
                } else {
                    getGoods(false, isListView);
                }
            }
        };
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > SHOW_BACK_POSITION) {
                    goTop_list.setVisibility(View.VISIBLE);
                } else {
                    goTop_list.setVisibility(View.GONE);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes mkItemList by the row id the adapter reports rather than by position,
                // then opens the detail page for that item's uid.
                String item_uid = mkItemList.get((int) id).getItem_uid();
                DetailActivity.start(getActivity(), item_uid);
            }
        });

        adapter = new ItemAdapter(getActivity(), mkItemList);
        listView.setAdapter(adapter);
        // Mode BOTH enables pull-down reload and pull-up paging on the list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(listview_listener);
    }

    private void initGridView() {
        // The grid mirrors the list setup with its own go-top button; both listeners and both
        // adapters work on the same mkItemList and the same paging state.
        grid_listener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getGoods(true, isListView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 无下一页，run null task，直接标记刷新成功。
                if (isLastPage) {
                    UIUtil.toast(getActivity(), "暂时没有更多商品了");
                    NullTask task = new NullTask();
                    task.execute();
                } else {
                    getGoods(false, isListView);
                }
            }
        };
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > SHOW_BACK_POSITION) {
                    goTop_grid.setVisibility(View.VISIBLE);
                } else {
                    goTop_grid.setVisibility(View.GONE);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item_uid = mkItemList.get((int) id).getItem_uid();
                DetailActivity.start(getActivity(), item_uid);
            }
        });
        gridItemAdapter = new GridItemAdapter(getActivity(), mkItemList);
        gridView.setAdapter(gridItemAdapter);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(grid_listener);
    }

    /**
     * Stores each filter and the title as a separate argument; initData reads them only when no
     * url argument is present.
     */
    public static GoodsListFragment newInstance(String brand_id, String category_id, String keyword, String shop_id, String item_group_uid, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("brand_id", brand_id);
        bundle.putString("category_id", category_id);
        bundle.putString("keyword", keyword);
        bundle.putString("shop_id", shop_id);
        bundle.putString("item_group_uid", item_group_uid);
        bundle.putString("title", title);
        GoodsListFragment fragment = new GoodsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Carries the whole filter set in one url; initData takes brand_id, category_id, keyword,
     * shop_id, item_group_uid and title from its query parameters.
     */
    public static GoodsListFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        GoodsListFragment fragment = new GoodsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initData() {
        String title = null;
        // getArguments() must be non-null here, which both newInstance factories ensure by setting
        // the arguments.
        Bundle arguments = getArguments();
        String url = arguments.getString("url");
        // A non-empty url takes priority, and the separate arguments are then ignored entirely.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                brandId = uri.getQueryParameter("brand_id");
                categoryId = uri.getQueryParameter("category_id");
                keyword = uri.getQueryParameter("keyword");
                shopId = uri.getQueryParameter("shop_id");
                itemGroupUid = uri.getQueryParameter("item_group_uid");
                title = uri.getQueryParameter("title");
            }
        } else {
            brandId = arguments.getString("brand_id");
            categoryId = arguments.getString("category_id");
            keyword = arguments.getString("keyword");
            shopId = arguments.getString("shop_id");
            itemGroupUid = arguments.getString("item_group_uid");
            title = arguments.getString("title");
        }

        // With neither keyword nor shop, the plain title bar is shown. Otherwise a search bar
        // shows the keyword, or a shop-search hint when only shopId is set.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(shopId)) {
            searchTitle.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);
        } else {
            searchTitle.setVisibility(View.VISIBLE);
            ((TextView) (mView.findViewById(R.id.good_list_search))).setText(TextUtils.isEmpty(keyword) ? "搜索本店铺宝贝" : keyword);
            titlebar.setVisibility(View.GONE);
        }

        // A title overrides the choice above and always shows the title bar. For a shop it also
        // adds a right button that opens the shop's item groups and closes the current screen.
        if (!TextUtils.isEmpty(title)) {
            searchTitle.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);
            titlebar.setTitle(title);
            if (!TextUtils.isEmpty(shopId)) {
                titlebar.showRight();
                titlebar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
                    @Override
                    public void onRightClick() {
                        ShopItemGroupActivity.start(getActivity(), shopId);
                        getActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * 默认显示Grid布局
     */
    private void defaultDisplayGrid() {
        // Fetches the first page before storing the flag in uiSwitch's tag; the single_row icon
        // offers the switch to the list layout.
        isListView = false;
        grid_layout.setVisibility(View.VISIBLE);
        list_layout.setVisibility(View.GONE);
        getGoods(true, isListView);
        uiSwitch.setTag(isListView);
        uiSwitch.setImageResource(R.drawable.single_row);
    }

    @Override
    public void onClick(View v) {
        // Clears the highlight on every sort label first; the sort cases below re-apply the theme
        // color to the tapped one.
        setSortTextColorGrey();
        switch (v.getId()) {
            case R.id.good_list_search_title:
                // 启动搜索页面之前，结束掉当前界面
                getActivity().finish();

                // 搜索，启动searchActivity
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Passing shop_id keeps the new search inside the same shop.
                if (!TextUtils.isEmpty(shopId)) {
                    intent.putExtra("shop_id", shopId);
                }
                startActivity(intent);
                break;
            case R.id.good_list_back:
                getActivity().finish();
                break;
            case R.id.tv_popularity:
                popularityText.setTextColor(getResources().getColor(R.color.themeColor));
                //综合
                order_by = "0";
                // "Composite" sorts with asc "0", as the first load does.
                asc = "0";
                isSortPrice = false;
                setPriceSortDefault();
                // Each sort case resets paging and scrolls the visible layout to the top before
                // reloading; getGoods also sets offset to 0 because isFirst is true.
                offset = 0;
                if (isListView) {
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;
            case R.id.tv_sales:
                salesText.setTextColor(getResources().getColor(R.color.themeColor));
                order_by = "1";
                asc = "0";
                isSortPrice = false;
                setPriceSortDefault();
                offset = 0;
                if (isListView) {
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;
            case R.id.tv_new:
                newText.setTextColor(getResources().getColor(R.color.themeColor));
                order_by = "3";
                asc = "0";
                isSortPrice = false;
                setPriceSortDefault();
                offset = 0;
                if (isListView) {
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;
            case R.id.rl_price:
                priceText.setTextColor(getResources().getColor(R.color.themeColor));
                // The first tap on price sorts ascending, and later taps while price stays active
                // flip the direction. Trace: price gives "1" with the up arrow, price again gives
                // "0" with the down arrow, then sales sets isSortPrice false, and price gives "1"
                // again.
                if (isSortPrice) {
                    asc = TextUtils.equals(PRICE_DESC, asc) ? PRICE_ASC : PRICE_DESC;
                } else {
                    asc = PRICE_ASC;
                }

                if (TextUtils.equals(PRICE_ASC, asc)) {// 升序
                    priceText.setText("价格 " + getString(R.string.iconFontUp));
                } else { // 降序
                    priceText.setText("价格 " + getString(R.string.iconFontDown));
                }
                // Marks price as active only after asc is chosen, so the check above sees the
                // state from before this tap.
                isSortPrice = true;
                order_by = "2";
                offset = 0;
                if (isListView) {
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }
                getGoods(true, isListView);
                break;
            case R.id.uiswitch:
                // The tag holds whether the list was showing before this tap, so isList true means
                // switching to the grid.
                boolean isList = (boolean) v.getTag();
                isListView = !isList;
                v.setTag(isListView);
                //Grid
                if (isList) {
                    grid_layout.setVisibility(View.VISIBLE);
                    list_layout.setVisibility(View.GONE);
                    uiSwitch.setImageResource(R.drawable.single_row);
                    // Scrolls the newly shown grid to the row that was first visible in the list,
                    // so the reading position carries over; the list branch does the same in
                    // reverse.
                    gridView.getRefreshableView().smoothScrollToPositionFromTop(listView.getRefreshableView().getFirstVisiblePosition(), 0, 0);
                }
                //List
                else {
                    list_layout.setVisibility(View.VISIBLE);
                    grid_layout.setVisibility(View.GONE);
                    uiSwitch.setImageResource(R.drawable.double_row);
                    listView.getRefreshableView().smoothScrollToPositionFromTop(gridView.getRefreshableView().getFirstVisiblePosition(), 0, 0);
                }
                break;
            case R.id.goods_list_go_top:
                listView.getRefreshableView().smoothScrollToPosition(0);
                break;
            case R.id.goods_grid_go_top:
                gridView.getRefreshableView().smoothScrollToPosition(0);
                break;
        }
    }

    /**
     * Removes the arrow from the price label when another sort tab takes over.
     */
    private void setPriceSortDefault() {
        priceText.setText("价格");
    }

    private void setSortTextColorGrey() {
        salesText.setTextColor(getResources().getColor(R.color.default_black));
        priceText.setTextColor(getResources().getColor(R.color.default_black));
        popularityText.setTextColor(getResources().getColor(R.color.default_black));
        newText.setTextColor(getResources().getColor(R.color.default_black));
    }

    /**
     * The isListView parameter shadows the field and captures the layout active when the request
     * starts. The callbacks therefore end the refresh on that same view even if the user switches
     * layouts meanwhile.
     */
    private void getGoods(final boolean isFirst, final boolean isListView) {
        // A fresh load resets offset before the request. The list itself is cleared only in
        // onSuccess, so on failure the old items stay visible and offset goes back to them.
        if (isFirst) {
            showLoading(false);
            offset = 0;
        }
        MKItemCenter.getItemList(categoryId, brandId, keyword, shopId, itemGroupUid, order_by, asc, offset, count, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject obj) {
                hideLoading();
                MKItemListResponse data = (MKItemListResponse) obj;
                MKItem[] items = data.getData().getItem_list();
                if (isFirst) {
                    mkItemList.clear();
                }
                for (MKItem item : items) {
                    mkItemList.add(item);
                }
                // Both adapters are notified because each wraps the same list, even though only
                // one layout is visible.
                adapter.notifyDataSetChanged();
                gridItemAdapter.notifyDataSetChanged();
                // The next page starts after everything loaded, e.g. 20 items and then 20 more
                // give offset 40.
                offset = mkItemList.size();

                if (isListView) {
                    listView.onRefreshComplete();
                } else {
                    gridView.onRefreshComplete();
                }

                // With total_count 45 and count 20, the list size goes 20, 40, 45, and only the
                // third success sets isLastPage.
                if (mkItemList != null && mkItemList.size() >= data.getData().getTotal_count()) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                }
            }

            @Override
            public void onFail(MKBaseObject obj) {
                hideLoading();
                if (isListView) {
                    listView.onRefreshComplete();
                } else {
                    gridView.onRefreshComplete();
                }
                // A failure keeps isLastPage and the offset of the items shown, so pulling up again
                // retries the same page. Once the screen is left there is no one to tell.
                if (isFirst) {
                    offset = mkItemList.size();
                }
                if (isAdded()) {
                    UIUtil.toast(getActivity(), "暂时没有商品哦");
                }
            }

            @Override
            public void onError() {
                hideLoading();
                if (isListView) {
                    listView.onRefreshComplete();
                } else {
                    gridView.onRefreshComplete();
                }
                // As in onFail, a fresh load had set offset to 0 before the request, so it is
                // restored to the items still shown.
                if (isFirst) {
                    offset = mkItemList.size();
                }
                if (isAdded()) {
                    UIUtil.toast(getActivity(), getString(R.string.http_error));
                }
            }
        });
    }

    /**
     * 空Task
     */
    private class NullTask extends AsyncTask<Void, Void, String> {
        /**
         * Sleeps 100 ms off the main thread and returns nothing. onPostExecute then runs on the
         * main thread and ends the pull-up, so the gesture finishes after the pull callback has
         * returned rather than inside it.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Reads the field at completion time, unlike getGoods, whose callbacks use the value
            // captured when the request started.
            if (isListView) {
                listView.onRefreshComplete();
            } else {
                gridView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }
    }
}
