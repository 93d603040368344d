/*
 * Shows a shop summary card for an item. The shop info travels as a Serializable argument set by
 * newInstance and is read back in initViews, where setupView fills the icon, name, item count and
 * collection count. Tapping the fragment's root view opens ShopDetailActivity for the stored shop
 * id. setupView can also be called later with fresh data; it replaces the stored info, so a later
 * tap opens that shop.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItemShopInfo;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.ShopDetailActivity;
import com.lorbefen.mall.annotation.ViewInject;

public class ItemShopInfoFragment extends BaseInjectFragment {
    private static final String KEY_SHOP_INFO = "SHOP_INFO";

    /**
     * Building through this factory is what lets initViews find the info; the Bundle argument is
     * kept with the fragment by the framework.
     */
    public static ItemShopInfoFragment newInstance(MKItemShopInfo shopInfo){
        Bundle args = new Bundle();
        args.putSerializable(KEY_SHOP_INFO,shopInfo);
        ItemShopInfoFragment f = new ItemShopInfoFragment();
        f.setArguments(args);
        return f;
    }

    private MKItemShopInfo info;

    @ViewInject(R.id.goShopDetail)
    private TextView goShopDetail;
    @ViewInject(R.id.shopImg)
    private ImageView shopImg;
    @ViewInject(R.id.shopName)
    private TextView shopName;
    @ViewInject(R.id.shopItemCount)
    private TextView shopItemCount;
    @ViewInject(R.id.shopCollectionCount)
    private TextView shopCollectionCount;

    @Override
    protected void initViews() {
        // getArguments() returns null unless arguments were set, so creating the fragment without
        // newInstance fails here.
        info = (MKItemShopInfo) getArguments().getSerializable(KEY_SHOP_INFO);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener is attached even with no info, so a tap does nothing until
                // data arrives.
                if (info == null) {
                    return;
                }
                ShopDetailActivity.start(ItemShopInfoFragment.this,info.getShop_id());
            }
        });
        if (info !=null){
            setupView(info);
        }
    }

    public void setupView(MKItemShopInfo info){
        this.info = info;
        // A null or empty icon URL falls back to the bundled placeholder instead of requesting an
        // image.
        if (!TextUtils.isEmpty(info.getIcon_url())) {
            MKImage.getInstance().getImage(info.getIcon_url(),MKImage.ImageSize.SIZE_250,shopImg);
        } else {
            shopImg.setImageResource(R.drawable.loading_default_img);
        }
        shopName.setText(info.getShop_name());
        // Counts are turned into strings first, because setText(int) would treat the number as a
        // string resource id.
        shopItemCount.setText(String.valueOf(info.getItem_num()));
        shopCollectionCount.setText(String.valueOf(info.getCollection_num()));
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.fragment_item_shop_detail;
    }
}
