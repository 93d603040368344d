/*
 * Binds a row of two products side by side, each slot with its own image, title, current price,
 * original price and discount label. setData fills slot one when the product list has at least one
 * entry and slot two when it has at least two, applying the same price and discount rules to each.
 * A missing second product hides the second slot. The click listeners from initListener check the
 * list length at tap time and open the matching product's target URL.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.fragment.home.model.Product;
import com.lorbefen.mall.fragment.home.model.ProductValue2;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.NumberUtil;

/**
 * 主推商品,展现两个数据.
 */
@HomeDef(styleDef = @StyleDef(style = "product",styleType = "2"),
        layoutId = R.layout.listitem_itemstyle2)
public class ItemStyle2 extends HomeHolder<ProductValue2>{
    @ViewInject(R.id.image1)
    ImageView image1;

    @ViewInject(R.id.image2)
    ImageView image2;

    @ViewInject(R.id.title1)
    TextView title1;

    @ViewInject(R.id.title2)
    TextView title2;

    @ViewInject(R.id.current_price1)
    TextView current_price1;

    @ViewInject(R.id.current_price2)
    TextView current_price2;

    @ViewInject(R.id.origin_price1)
    TextView origin_price1;

    @ViewInject(R.id.origin_price2)
    TextView origin_price2;

    @ViewInject(R.id.discount1)
    TextView discount1;

    @ViewInject(R.id.discount2)
    TextView discount2;

    /**
     * Container for the first product's views; its listener reads index 0 of the product list.
     */
    @ViewInject(R.id.goods1)
    LinearLayout goods1;

    /**
     * Container for the second product's views; its listener reads index 1 and setData hides it
     * when there is no second product.
     */
    @ViewInject(R.id.goods2)
    LinearLayout goods2;

    @Override
    protected void initListener() {
        goods1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is read only when the list has at least one entry, and a null entry is
                // skipped.
                if(data == null || data.getValue() == null
                        || data.getValue().getProductList().length <= 0) return;
                Product good = data.getValue().getProductList()[0];
                if (good != null) {
                    Nav.from(mContext).toUri(good.getTargetUrl());
                }
            }
        });

        goods2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least two entries are needed before index 1 is read.
                if(data == null || data.getValue() == null ||
                        data.getValue().getProductList().length<=1) return;
                Product good = data.getValue().getProductList()[1];
                if (good != null) {
                    Nav.from(mContext).toUri(good.getTargetUrl());
                }
            }
        });
    }

    @Override
    public void setData(HomeItemDTO jsonObject) {
        super.setData(jsonObject);
        // Both placeholders are set first so a reused row never shows old images while the new
        // ones load.
        image1.setImageResource(R.drawable.loading_default_img);
        image2.setImageResource(R.drawable.loading_default_img);
        Product[] list = data.getValue().getProductList();

        if (list.length>0) {
            Product goods = list[0];
            MKImage.getInstance().getImage(goods.getImageUrl(), null, image1);
            title1.setText(goods.getText());
            current_price1.setText(NumberUtil.getFormatPrice(goods.getWirelessPrice()));
            origin_price1.setText("￥" + NumberUtil.getFormatPrice(goods.getMarketPrice()));

            //需要显示原价
            try {
                // A discount is computed only when both prices are positive.
                if(NumberUtil.strToLong(goods.getWirelessPrice()) <= 0 ||
                        NumberUtil.strToLong(goods.getMarketPrice()) <= 0){
                    //不显示折扣
                    discount1.setVisibility(View.INVISIBLE);
                }else {
                    // Current over original price, scaled to tenths: 80 / 200 = 0.4 becomes 4.0,
                    // shown through getFormatDiscount followed by 折. Anything below 0.1 after
                    // scaling is shown as 0.1.
                    double disValue = Double.valueOf(goods.getWirelessPrice())
                            / Double.valueOf(goods.getMarketPrice());
                    if (disValue>0 && disValue < 1) {
                        disValue *= 10;
                        if (disValue < 0.1) {
                            disValue = 0.1;
                        }
                        discount1.setText(NumberUtil.getFormatDiscount(disValue) + "折");
                        discount1.setVisibility(View.VISIBLE);
                    }
                }

                // Overrides the block above: a current price not below the original price hides
                // both the original price and the discount.
                if(NumberUtil.strToLong(goods.getWirelessPrice())
                        >= NumberUtil.strToLong(goods.getMarketPrice())){
                    origin_price1.setVisibility(View.INVISIBLE);
                    discount1.setVisibility(View.INVISIBLE);
                }else{
                    origin_price1.setVisibility(View.VISIBLE);
                    // Unlike ItemStyle1, this sets INVISIBLE explicitly when the current price is
                    // not positive.
                    discount1.setVisibility(NumberUtil.strToLong(goods.getWirelessPrice()) > 0
                            ? View.VISIBLE : View.INVISIBLE);
                }
            } catch (Exception e) {
                // A parse failure hides only the discount label for this slot.
                discount1.setVisibility(View.INVISIBLE);
            }
        }

        if(list.length>1) {
            // This local goods2 shadows the layout field of the same name inside this block, hence
            // this.goods2 on the next line.
            Product goods2 = list[1];
            // Shown again because a reused row may have hidden the slot on an earlier bind that
            // had only one product.
            this.goods2.setVisibility(View.VISIBLE);
            MKImage.getInstance().getImage(goods2.getImageUrl(),null,image2);
            title2.setText(goods2.getText());
            current_price2.setText(NumberUtil.getFormatPrice(goods2.getWirelessPrice()));
            origin_price2.setText("￥"+ NumberUtil.getFormatPrice(goods2.getMarketPrice()));

            //需要显示原价
            try {
                if(NumberUtil.strToLong(goods2.getWirelessPrice()) <= 0 ||
                        NumberUtil.strToLong(goods2.getMarketPrice()) <= 0){
                    //不显示折扣
                    discount2.setVisibility(View.INVISIBLE);
                }else {
                    // Same derivation as slot one, e.g. 30 / 120 = 0.25 becomes 2.5.
                    double disValue = Double.valueOf(goods2.getWirelessPrice())
                            / Double.valueOf(goods2.getMarketPrice());
                    if (disValue>0 && disValue < 1) {
                        disValue *= 10;
                        if (disValue < 0.1) {
                            disValue = 0.1;
                        }
                        discount2.setText(NumberUtil.getFormatDiscount(disValue) + "折");
                        discount2.setVisibility(View.VISIBLE);
                    }
                }

                if(NumberUtil.strToLong(goods2.getWirelessPrice())
                        >= NumberUtil.strToLong(goods2.getMarketPrice())){
                    origin_price2.setVisibility(View.INVISIBLE);
                    discount2.setVisibility(View.INVISIBLE);
                }else{
                    origin_price2.setVisibility(View.VISIBLE);
                    discount2.setVisibility(NumberUtil.strToLong(goods2.getWirelessPrice()) > 0
                            ? View.VISIBLE : View.INVISIBLE);
                }
            } catch (Exception e) {
                discount2.setVisibility(View.INVISIBLE);
            }
        }else{
            // Here goods2 is the layout field again, since the local product variable exists only
            // in the if block. INVISIBLE keeps the slot's space in the layout.
            goods2.setVisibility(View.INVISIBLE);
        }
    }
}
