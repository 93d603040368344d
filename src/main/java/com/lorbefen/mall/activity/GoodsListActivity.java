/*
 * Shows a paged product list loaded from MKItemCenter, filtered by brand, category, keyword, shop
 * and item group read from the launching intent. A pull-to-refresh list and a pull-to-refresh grid
 * share one item list through two adapters, and only one of their containers is visible at a time;
 * the switch button's tag records which mode is active. Sort taps in onClick set order_by and asc,
 * reset offset and call getGoods with isFirst true, which replaces the shared list; pull-up loads
 * append the next page and move offset to the list size. onCreate must find views before adapters
 * attach and read the intent before the first load, because getGoods reads the filter fields and
 * notifies both adapters.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.lorbefen.mall.adapter.GridItemAdapter;
import com.lorbefen.mall.adapter.ItemAdapter;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsListActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TitleBar titlebar;
    private RelativeLayout searchTitle;

    private TextView salesText;//销量
    private TextView newText;//新品
    private TextView popularityText;//人气
    private LinearLayout rl_price;//商品价格
    private TextView priceText;
    private ImageView uiSwitch;//ListView/GridView切换

    private TextView mNoneItemHintView;//没有数据时候的提示

    private ImageView goTop_list, goTop_grid;//回到顶部

    private PullToRefreshListView listView;
    private PullToRefreshGridView gridView;
    private PullToRefreshBase.OnRefreshListener2 listview_listener;
    private PullToRefreshBase.OnRefreshListener2 grid_listener;

    private ItemAdapter adapter;
    private GridItemAdapter gridItemAdapter;

    private RelativeLayout list_layout;
    private RelativeLayout grid_layout;

    /**
     * Backing list for both adapters; getGoods changes it in place so list and grid always show
     * the same items, and item clicks index into it.
     */
    private List<MKItem> mkItemList = new ArrayList<MKItem>();
    private String brandId = null;
    private String categoryId = null;
    private String keyword = null;
    /**
     * Start index of the next page; after each successful load it is set to the list size, so
     * after two full pages of 20 it is 40.
     */
    private long offset = 0;
    /**
     * Page size sent with every request.
     */
    private int count = 20;
    /**
     * Sort key sent to the server: onClick uses "0" for popularity, "1" for sales, "2" for price
     * and "3" for new items.
     */
    private String order_by = "0";
    private String asc = "0";//是否升序 0降序 1升序
    private String shopId;
    private String itemGroupUid;//商品组UID

    /**
     * True once price sort is active, so the next price tap flips direction instead of starting
     * again at ascending.
     */
    private boolean isSortPrice = false;//是否是价格排序的标记

    /**
     * Recomputed from total_count after each successful load; both pull-up handlers check it and
     * skip the request when it is set.
     */
    private boolean isLastPage = false;// 是否是最后一页

    private static final java.lang.String PRICE_DESC = "0";//降序
    private static final java.lang.String PRICE_ASC = "1";//升序

    /**
     * Back-to-top buttons show only when the first visible index is greater than this, so from
     * index 9 onward.
     */
    private static final int SHOW_BACK_POSITION = 8;//按钮回到顶部消失位置

    //ListView/GridView
    private boolean isListView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        // Order matters: views must exist before listeners and adapters attach, and initData must
        // fill the filter fields before defaultDisplayGrid starts the first load.
        initView();
        initListView();
        initGridView();
        initData();
        defaultDisplayGrid();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        searchTitle = (RelativeLayout) findViewById(R.id.good_list_search_title);
        salesText = (TextView) findViewById(R.id.tv_sales);
        newText = (TextView) findViewById(R.id.tv_new);
        popularityText = (TextView) findViewById(R.id.tv_popularity);
        rl_price = (LinearLayout) findViewById(R.id.rl_price);
        priceText = (TextView) findViewById(R.id.tv_price);
        uiSwitch = (ImageView) findViewById(R.id.uiswitch);
        mNoneItemHintView = (TextView) findViewById(R.id.hint_none);
        goTop_list = (ImageView) findViewById(R.id.goods_list_go_top);
        goTop_grid = (ImageView) findViewById(R.id.goods_grid_go_top);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        gridView = (PullToRefreshGridView) findViewById(R.id.gridView);

        list_layout = (RelativeLayout) findViewById(R.id.list_layout);
        grid_layout = (RelativeLayout) findViewById(R.id.grid_layout);

        // Popularity is the initial sort (order_by "0"), so its label starts highlighted.
        popularityText.setTextColor(getResources().getColor(R.color.themeColor));

        salesText.setOnClickListener(this);
        popularityText.setOnClickListener(this);
        goTop_list.setOnClickListener(this);
        goTop_grid.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        rl_price.setOnClickListener(this);
        uiSwitch.setOnClickListener(this);
        newText.setOnClickListener(this);
        findViewById(R.id.good_list_back).setOnClickListener(this);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {

        // Pull-down reloads from the first page; pull-up appends the next page unless the last
        // page was already reached.
        listview_listener = new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Passes the current value of the isListView field, so the load ends the refresh
                // state of whichever view is showing.
                getGoods(true, isListView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (isLastPage) {
                    UIUtil.toast(GoodsListActivity.this, "暂时没有更多商品了");
                    // No request is made here, so no load callback would end the pull-up state;
                    // NullTask ends it after a short background sleep.
                    new NullTask().execute();
                } else {
                    getGoods(false, isListView);
                }
            }
        };
        //监听滚动用于回到顶部按钮的显示与隐藏
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first visible index of 9 shows the button and 8 hides it.
                if (firstVisibleItem > SHOW_BACK_POSITION) {
                    goTop_list.setVisibility(View.VISIBLE);
                } else {
                    goTop_list.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Looks up the tapped item by the row id rather than pos, then opens its detail
                // page by item UID.
                String item_uid = mkItemList.get((int)id).getItem_uid();
                DetailActivity.start(GoodsListActivity.this, item_uid);
            }
        });
        // Wraps the same mkItemList instance as the grid adapter, so getGoods notifies both after
        // every change.
        adapter = new ItemAdapter(this, mkItemList);
        listView.setAdapter(adapter);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh above.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(listview_listener);


    }

    /**
     * 初始化GridView
     */
    private void initGridView() {
        // Same paging rules as the list listener, bound to the grid; the isListView field decides
        // which view ends its refresh.
        grid_listener = new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getGoods(true, isListView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (isLastPage) {
                    UIUtil.toast(GoodsListActivity.this, "暂时没有更多商品了");
                    new NullTask().execute();
                } else {
                    getGoods(false, isListView);
                }
            }
        };

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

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
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Same lookup as the list: the row id indexes the shared item list.
                String item_uid = mkItemList.get((int)id).getItem_uid();
                DetailActivity.start(GoodsListActivity.this, item_uid);
            }
        });
        // Shares mkItemList with the list adapter, so switching views needs no reload.
        gridItemAdapter = new GridItemAdapter(this, mkItemList);
        gridView.setAdapter(gridItemAdapter);

        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(grid_listener);
    }

    /**
     * 获取数据
     */
    private void initData() {

        String title = null;
        if (getIntent() != null) {
            // A VIEW intent carries filters as URI query parameters; any other intent carries them
            // as string extras under the same keys. A missing key leaves the field null, and a
            // null filter is passed to the request as it is.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                if (null != uri) {
                    this.brandId = uri.getQueryParameter("brand_id");
                    this.categoryId = uri.getQueryParameter("category_id");
                    this.keyword = uri.getQueryParameter("keyword");
                    this.shopId = uri.getQueryParameter("shop_id");
                    this.itemGroupUid = uri.getQueryParameter("item_group_uid");
                    title = uri.getQueryParameter("title");
                }
            } else {
                this.brandId = getIntent().getStringExtra("brand_id");
                this.categoryId = getIntent().getStringExtra("category_id");
                this.keyword = getIntent().getStringExtra("keyword");
                this.shopId = getIntent().getStringExtra("shop_id");
                this.itemGroupUid = getIntent().getStringExtra("item_group_uid");
                title = getIntent().getStringExtra("title");
            }
        }

        // With neither keyword nor shop the plain title bar shows; otherwise the search bar shows,
        // with the keyword as its text or a shop search prompt when only shopId is set.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(shopId)) {
            //搜索栏
            searchTitle.setVisibility(View.GONE);
            //TitleBar 标题栏
            titlebar.setVisibility(View.VISIBLE);
        } else {
            //搜索栏
            searchTitle.setVisibility(View.VISIBLE);
            TextView searchText = (TextView) findViewById(R.id.good_list_search);
            searchText.setText(TextUtils.isEmpty(keyword) ? "搜索本店铺宝贝" : keyword);
            //TitleBar 标题栏
            titlebar.setVisibility(View.GONE);
        }

        // A non-empty title overrides the choice above and always brings back the title bar.
        if (!TextUtils.isEmpty(title)) {
            //搜索栏
            searchTitle.setVisibility(View.GONE);
            //TitleBar 标题栏
            titlebar.setVisibility(View.VISIBLE);
            //设置标题
            titlebar.setTitle(title);

            //显示商品组入口
            if (!TextUtils.isEmpty(shopId)) {
                // The right button appears only when both a title and shopId are present; it opens
                // that shop's item groups and closes this screen.
                titlebar.showRight();
                //跳转商品组详情
                titlebar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
                    @Override
                    public void onRightClick() {
                        //跳转
                        ShopItemGroupActivity.start(GoodsListActivity.this, shopId);

                        finish();
                    }
                });
            }

        }
    }

    /**
     * 默认显示GridView
     */
    private void defaultDisplayGrid() {
        // Grid is the default mode; the Boolean stored as the uiSwitch tag is what the switch case
        // in onClick reads and casts, so it must be set before the first tap.
        isListView = false;
        //1 显示
        grid_layout.setVisibility(View.VISIBLE);
        list_layout.setVisibility(View.GONE);
        //2 刷新
        getGoods(true, isListView);
        //3 记录状态
        uiSwitch.setTag(isListView);
        //4 按钮显示
        uiSwitch.setImageResource(R.drawable.single_row);
    }

    @Override
    public void onClick(View view) {
        //排序文字先全部恢复为默认颜色
        setSortTextColorGrey();
        // Every click first greys all sort labels; each sort case then re-highlights only its own
        // label.
        switch (view.getId()) {
            case R.id.good_list_back:
                finish();
                break;
            case R.id.good_list_search_title:
                // This screen closes before search opens; the search is scoped to the shop only
                // when shopId is set.
                finish();
                Intent intent = new Intent(this, SearchActivity.class);
                if(!TextUtils.isEmpty(shopId)){
                    intent.putExtra("shop_id", shopId);
                }
                startActivity(intent);
                break;
            case R.id.tv_popularity:
                //人气
                popularityText.setTextColor(getResources().getColor(R.color.themeColor));
                // Popularity sorts descending and clears price-sort state, so a later price tap
                // starts ascending again.
                order_by = "0";
                asc = "0";
                isSortPrice = false;
                setPriceSortDefault();
                // offset is reset here and also by getGoods when isFirst is true.
                offset = 0;
                if (isListView) {
                    // Scrolls the visible view back to the top before the list is replaced.
                    listView.getRefreshableView().smoothScrollToPosition(0, 0);
                } else {
                    gridView.getRefreshableView().smoothScrollToPosition(0, 0);
                }

                getGoods(true, isListView);
                break;
            case R.id.tv_sales:
                //销量
                salesText.setTextColor(getResources().getColor(R.color.themeColor));
                // Sales sorts descending with the same reset steps as popularity.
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
                //新品
                newText.setTextColor(getResources().getColor(R.color.themeColor));
                order_by = "3";//3就是新品
                // New items sort descending and also clear price-sort state.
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
                //价格 正反排序
                priceText.setTextColor(getResources().getColor(R.color.themeColor));
                // Example: from another sort the first price tap sets asc to "1" with an up arrow;
                // the second flips "1" to "0" with a down arrow; the third flips back to "1".
                if (isSortPrice) {
                    asc = TextUtils.equals(PRICE_DESC, asc) ? PRICE_ASC : PRICE_DESC;
                } else {
                    asc = PRICE_ASC;
                }
                if (TextUtils.equals(PRICE_ASC, asc)) {
                    priceText.setText("价格 " + getString(R.string.iconFontUp));
                } else {
                    priceText.setText("价格 " + getString(R.string.iconFontDown));
                }
                isSortPrice = true;
                // Price is order_by "2" for both directions; only asc changes.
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
                // The tag holds the mode before this tap, so isList true means switching to the
                // grid; the cast unboxes the Boolean set in defaultDisplayGrid.
                boolean isList = (boolean)view.getTag();
                isListView = !isList;
                view.setTag(isListView);
                // Since both views show the same list, the newly shown view scrolls to the first
                // visible index of the one being hidden.
                if (isList) {
                    //1显示grid，隐藏list
                    grid_layout.setVisibility(View.VISIBLE);
                    list_layout.setVisibility(View.GONE);
                    //2切换图标
                    uiSwitch.setImageResource(R.drawable.single_row);
                    //3切换同步滚动位置
                    gridView.getRefreshableView().smoothScrollToPositionFromTop(listView.getRefreshableView().getFirstVisiblePosition(), 0, 0);
                } else {
                    //1显示list，隐藏grid
                    list_layout.setVisibility(View.VISIBLE);
                    grid_layout.setVisibility(View.GONE);
                    //2切换图标
                    uiSwitch.setImageResource(R.drawable.double_row);
                    //3切换同步滚动位置
                    listView.getRefreshableView().smoothScrollToPositionFromTop(gridView.getRefreshableView().getFirstVisiblePosition(), 0, 0);
                }
                break;
            case R.id.goods_list_go_top:
                //回到顶部
                listView.getRefreshableView().smoothScrollToPosition(0);
                break;
            case R.id.goods_grid_go_top:
                //回到顶部
                gridView.getRefreshableView().smoothScrollToPosition(0);
        }
    }

    /**
     * 恢复价格排序字样为默认的"价格"
     */
    private void setPriceSortDefault() {
        priceText.setText("价格");
    }

    /**
     * 恢复价格列表排序文字为灰色
     */
    private void setSortTextColorGrey() {
        salesText.setTextColor(getResources().getColor(R.color.default_black));
        priceText.setTextColor(getResources().getColor(R.color.default_black));
        popularityText.setTextColor(getResources().getColor(R.color.default_black));
        newText.setTextColor(getResources().getColor(R.color.default_black));
    }

    /**
     * With isFirst true, shows loading, restarts at offset 0 and replaces the list on success;
     * with false, requests the page at the current offset and appends it. The isListView parameter
     * shadows the field and is captured when the request starts, deciding which view's refresh
     * state each callback ends.
     */
    private void getGoods(final boolean isFirst, final boolean isListView) {
        if (isFirst) {
            showLoading(false);
            offset = 0;
        }
        // Sends every filter, the sort pair and the paging window; the listener's callbacks update
        // this screen.
        MKItemCenter.getItemList(categoryId, brandId, keyword, shopId, itemGroupUid, order_by, asc, offset, count, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKItemListResponse response = (MKItemListResponse) baseObject;
                MKItem[] items = response.getData().getItem_list();
                // The old items are cleared only once new data has arrived, so they stay visible
                // while loading.
                if (isFirst) {
                    mkItemList.clear();
                }
                // Items are appended in server order after any kept items.
                for (MKItem goodsInfo : items) {
                    mkItemList.add(goodsInfo);
                }
                adapter.notifyDataSetChanged();
                gridItemAdapter.notifyDataSetChanged();
                // offset tracks how many items are held; for example 20 kept plus 20 new gives 40
                // for the next page.
                offset = mkItemList.size();
                if (isListView) {
                    listView.onRefreshComplete();
                } else {
                    gridView.onRefreshComplete();
                }
                // Example: with total_count 45 and pages of 20, the sizes after each load are 20,
                // 40 and 45, and only the third reaches the total and sets isLastPage.
                if (null != mkItemList && mkItemList.size() >= response.getData().getTotal_count()) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                }
                // Any successful response hides the empty hint, even when it returns no items.
                mNoneItemHintView.setVisibility(View.GONE);
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                hideLoading();
                // Ends the refresh state on the view chosen when the request started.
                if (isListView) {
                    listView.onRefreshComplete();
                } else {
                    gridView.onRefreshComplete();
                }
                // On failure the empty hint shows, but items already loaded stay in the list.
                mNoneItemHintView.setVisibility(View.VISIBLE);
                UIUtil.toast(GoodsListActivity.this, "暂时没有商品哦");
            }

            @Override
            public void onError() {
                hideLoading();
                if (isListView) {
                    listView.onRefreshComplete();
                } else {
                    gridView.onRefreshComplete();
                }
                mNoneItemHintView.setVisibility(View.VISIBLE);
                // A transport error shows the same empty hint as a failure, with the HTTP error
                // message instead.
                UIUtil.toast(GoodsListActivity.this, getString(R.string.http_error));
            }
        });
    }

    /**
     * 短暂延迟后结束刷新状态
     */
    private class NullTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Sleeps 100 ms off the main thread; onPostExecute then runs on the main thread,
                // where ending the refresh is allowed.
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Reads the isListView field when the task finishes, so it ends the refresh of the
            // view showing at that moment.
            if (isListView) {
                listView.onRefreshComplete();
            } else {
                gridView.onRefreshComplete();
            }

            super.onPostExecute(result);
        }
    }
}
