/*
 * Lists a shop's item groups and opens the goods list for the chosen one. The shop id arrives as a
 * deep-link query parameter or as an extra under "SHOP_ID". initData fetches the groups and
 * prepends a synthetic "all goods" entry, so row 0 stands for the whole shop and later rows are
 * real groups. A tap while the adapter is in its error state retries the fetch instead of
 * navigating, and both navigation paths finish this screen.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.multiple.shop.MKShopCenter;
import com.brilelia.lib.multiple.shop.classify.MKShopItemGroup;
import com.brilelia.lib.multiple.shop.classify.MKShopItemGroupResponse;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.shop.ShopItemGroupAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.InjectUtils;
import com.lorbefen.mall.utils.L;

import java.util.List;

public class ShopItemGroupActivity extends BaseFragmentActivity {
    /**
     * This key differs from the "shop_id" key that ShopDetailActivity uses, so callers must go
     * through start or a deep link that uses this exact name.
     */
    private static final String KEY_SHOP_ID = "SHOP_ID";

    @ViewInject(R.id.listView)
    private ListView listView;

    private ShopItemGroupAdapter adapter;

    private String shop_id;

    public static void start(Activity activity, String shop_id){
        Intent intent = new Intent(activity, ShopItemGroupActivity.class);
        intent.putExtra(KEY_SHOP_ID, shop_id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_classify);
        InjectUtils.injectViews(this);

        Intent intent = getIntent();
        if(intent != null){
            // Deep links carry the id in the URI query; with no URI, shop_id stays null.
            if(Intent.ACTION_VIEW.equals(intent.getAction())){
                Uri uri = intent.getData();
                if(uri != null)
                    shop_id = uri.getQueryParameter(KEY_SHOP_ID);
            }else{
                shop_id = intent.getStringExtra(KEY_SHOP_ID);
            }
        }else{
            // Only a null intent reaches this branch; the list is still set up afterwards and the
            // fetch still runs.
            UIUtil.toast(this, "获取店铺信息失败");
            L.e(getClass(), "Intent为null");
        }

        adapter = new ShopItemGroupAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // In the error state the rows are error placeholders, so any tap reloads the data.
                if(adapter.isDataSetError()){
                    initData();
                } else{
                    List<MKShopItemGroup> dataSet = adapter.getDataSet();
                    // Row 0 is the prepended all-goods entry, and the size check keeps an empty
                    // data set from being indexed. This branch sends the activity's own shop_id
                    // and no item_group_uid.
                    if(pos == 0 && pos < dataSet.size()){//查询所有的商品列表
                        MKShopItemGroup mkShopItemGroup = dataSet.get(pos);
                        Intent intent = new Intent(ShopItemGroupActivity.this, GoodsListActivity.class);
                        intent.putExtra("shop_id", shop_id);
                        intent.putExtra("title", mkShopItemGroup.getGroup_name());
                        startActivity(intent);
                        ShopItemGroupActivity.this.finish();
                    }else if(pos > 0 && pos < dataSet.size()){//查询子分类的商品列表
                        MKShopItemGroup mkShopItemGroup = dataSet.get(pos);
                        Intent intent = new Intent(ShopItemGroupActivity.this, GoodsListActivity.class);
                        intent.putExtra("shop_id", String.valueOf(mkShopItemGroup.getShop_id()));
                        intent.putExtra("item_group_uid", mkShopItemGroup.getItem_group_uid());
                        intent.putExtra("title", mkShopItemGroup.getGroup_name());
                        startActivity(intent);
                        ShopItemGroupActivity.this.finish();
                    }
                }
            }
        });

        initData();
    }

    private void initData(){
        // hideLoading is called only in onSuccess; the failure paths rely on the base listener.
        showLoading(false);
        MKShopCenter.getShopItemGroupList(shop_id, new BusinessListener(this) {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKShopItemGroupResponse response = (MKShopItemGroupResponse) baseObject;
                List<MKShopItemGroup> itemGroupList = response.getData().getItem_group_list();
                // A null or empty list is shown as error 1, the same state as onFail, so a tap on
                // it retries the fetch.
                if(itemGroupList != null && itemGroupList.size() > 0){
                    // The synthetic entry has only a name set, so its shop id and group uid keep
                    // their defaults; the row 0 branch never reads them. For example, groups [A,
                    // B] become [all goods, A, B], and tapping row 2 opens B.
                    MKShopItemGroup itemGroup = new MKShopItemGroup();
                    itemGroup.setGroup_name("所有商品");
                    itemGroupList.add(0, itemGroup);
                    adapter.notifyDataSetChanged(itemGroupList);
                }else{
                    adapter.notifyDataSetError(1);
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                super.onFail(baseObject);
                adapter.notifyDataSetError(1);
            }

            @Override
            public void onError() {
                super.onError();
                // Code 2 marks onError and code 1 marks onFail, letting the adapter render the two
                // failures differently.
                adapter.notifyDataSetError(2);
            }
        });
    }
}
