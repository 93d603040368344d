/*
 * Shows one shop's detail page. The shop id comes from a deep-link query parameter or an intent
 * extra, is fetched through MKShopCenter, and the resulting MKShopDetail feeds ShopHomeAdapter and
 * the collect button. The button's selected state mirrors the server's is_collected flag and
 * changes only after a collect or cancel request succeeds. Event-bus events, registered in
 * onCreate and unregistered in onDestroy, reload the page, open the goods list or the group list,
 * or finish a collect that was waiting on login. initShopId must run before initData, since the
 * request and every later navigation read shop_id.
 */
package com.lorbefen.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.multiple.shop.MKShopCenter;
import com.brilelia.lib.multiple.shop.detail.MKShopDetail;
import com.brilelia.lib.multiple.shop.detail.MKShopDetailResponse;
import com.brilelia.lib.utils.UIUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.shop.ShopHomeAdapter;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.listeners.BusinessListener;
import com.lorbefen.mall.utils.InjectUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseFragmentActivity {
    /**
     * Used both as the intent extra key and as the deep-link query parameter name; the search and
     * goods list screens receive the id under this same key.
     */
    private static final String KEY_SHOP_ID = "shop_id";

    @ViewInject(R.id.back)
    private ImageView back;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.collectLay)
    private LinearLayout collectLay;

    @ViewInject(R.id.collectText)
    private TextView collectText;

    @ViewInject(R.id.searchLay)
    private FrameLayout searchLay;

    private ShopHomeAdapter adapter;
    private String shop_id;

    private MKShopDetail shop;

    /**
     * Delegates to the Context overload with the fragment's host activity, so the fragment must be
     * attached when this is called.
     */
    public static void start(Fragment fragment, String shopId){
        start(fragment.getActivity(), shopId);
    }

    public static void start(Context context, String shopId){
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra(KEY_SHOP_ID, shopId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        InjectUtils.injectViews(this);
        initEventBus(this);

        adapter = new ShopHomeAdapter(this);
        listView.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        collectLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to login with the tag "collect-shop"; a LoginEvent carrying that
                // tag later resumes the collect in the LoginEvent handler.
                if(!MKUserCenter.isLogin()){
                    LoginActivity.start(ShopDetailActivity.this, "collect-shop");
                }else {
                    // The requested state is the opposite of what the button shows now; the button
                    // itself changes only when the server call succeeds.
                    collectShop(!view.isSelected());
                }
            }
        });

        searchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopDetailActivity.this, SearchActivity.class);
                intent.putExtra(KEY_SHOP_ID, shop_id);
                startActivity(intent);
            }
        });

        // Order matters here: initData reads shop_id, which initShopId has just set.
        initShopId();
        initData(shop_id);
    }

    private void initShopId(){
        Intent intent = getIntent();
        if(intent != null){
            // A VIEW intent is a deep link, so the id is read from the URI query, and with no URI
            // shop_id stays null; any other intent carries the id as an extra.
            if(Intent.ACTION_VIEW.equals(intent.getAction())){
                Uri uri = intent.getData();
                if(uri != null)
                    shop_id = uri.getQueryParameter(KEY_SHOP_ID);
            }else{
                shop_id = intent.getStringExtra(KEY_SHOP_ID);
            }
        }else{
            UIUtil.toast(this, "参数不合法");
        }
    }

    private void initData(String shop_id){
        // The loading indicator is hidden only in onSuccess; onFail and onError hand off to the
        // base listener before the adapter shows its error state.
        showLoading(false);
        MKShopCenter.getShopDetail(shop_id, new BusinessListener(this) {

            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKShopDetailResponse response = (MKShopDetailResponse) baseObject;
                // The shop field is only assigned when the response has a shop. Until then
                // collectShop does nothing.
                MKShopDetail shop = response.getData().getShop();
                if(shop != null){
                    ShopDetailActivity.this.shop = shop;
                    // Only the value 1 counts as collected; any other value shows the button
                    // unselected.
                    boolean selected = shop.getIs_collected() == 1;
                    collectLay.setSelected(selected);
                    adapter.notifyDataSetChanged(shop);
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                super.onFail(baseObject);
                // Code 1 follows onFail and code 2 follows onError, so the adapter can tell the
                // two failures apart; ShopItemGroupActivity uses the same codes.
                adapter.notifyDataSetError(1);
            }

            @Override
            public void onError() {
                super.onError();
                adapter.notifyDataSetError(2);
            }
        });
    }

    public void onEventMainThread(ShopDetailRefreshEvent event) {
        // A refresh event whose refresh flag is false is ignored.
        if (event.refresh) {
            initData(shop_id);
        }
    }

    public void onEventMainThread(ShopDetailAllItemsEvent event) {
        Intent intent = new Intent(this, GoodsListActivity.class);
        intent.putExtra(KEY_SHOP_ID, shop_id);
        startActivity(intent);
    }

    public void onEventMainThread(LoginEvent event) {
        // Login events with other tags belong to other screens and are ignored. The button's
        // current state decides whether this collects or cancels.
        if ("collect-shop".equals(event.loginCotext)) {
            collectShop(!collectLay.isSelected());
        }
    }

    public void onEventMainThread(ShopDetailClassifyEvent event) {
        ShopItemGroupActivity.start(this, shop_id);
    }

    private void collectShop(boolean collect) {
        // Without a loaded shop there is no id to send, so the request is skipped.
        if (shop == null) {
            return;
        }
        // The API takes a list of ids. Here the list holds the single id from the loaded detail,
        // not shop_id from the intent.
        List<String> ids = new ArrayList<String>();
        ids.add(shop.getShop_id());
        if (collect) {
            // 请求收藏店铺
            MKShopCenter.collectShop(ids, new BusinessListener(this) {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    collectLay.setSelected(true);
                }
            });
        } else {
            // 请求取消收藏店铺
            MKShopCenter.cancelCollectShop(ids, new BusinessListener(this) {
                @Override
                public void onSuccess(MKBaseObject baseObject) {
                    collectLay.setSelected(false);
                }
            });
        }
    }

    /**
     * Marker event with no data; its handler opens the shop's item groups.
     */
    public static class ShopDetailClassifyEvent { }

    public static class ShopDetailAllItemsEvent { }

    public static class ShopDetailRefreshEvent {
        public final boolean refresh;

        public ShopDetailRefreshEvent(boolean refresh) {
            this.refresh = refresh;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no event reaches this activity after it is
        // destroyed.
        destroyEventBus(this);
        super.onDestroy();
    }
}
