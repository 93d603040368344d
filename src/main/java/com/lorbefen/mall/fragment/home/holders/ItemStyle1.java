/*
 * Binds one product row. setData fills the image, title and prices from the product in the
 * holder's data and decides whether the market price and a discount label show. The click listener
 * set in initListener opens the product's target URL.
 */
package com.lorbefen.mall.fragment.home.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.fragment.home.annotate.HomeDef;
import com.lorbefen.mall.fragment.home.annotate.StyleDef;
import com.lorbefen.mall.fragment.home.model.HomeItemDTO;
import com.lorbefen.mall.fragment.home.model.Product;
import com.lorbefen.mall.fragment.home.model.ProductValue1;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.NumberUtil;

/**
 * 宝贝,样式1,用于数据展现
 */
@HomeDef(
    styleDef = @StyleDef(style = "product",styleType = "1"),
    layoutId = R.layout.listitem_itemstyle1)
public class ItemStyle1 extends HomeHolder<ProductValue1>{
    @ViewInject(R.id.image)
    ImageView imageView;

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.wirelessPrice)
    TextView wirelessPrice;

    @ViewInject(R.id.marketPrice)
    TextView marketPrice;

    @ViewInject(R.id.discount)
    TextView discount;

    @Override
    protected void initListener() {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored until data, its value and the product are all present.
                if(data == null || data.getValue() == null || data.getValue().getProduct() == null) return;

                Nav.from(mContext).toUri(data.getValue().getProduct().getTargetUrl());
            }
        });
    }

    @Override
    public void setData(HomeItemDTO jsonObject) {
        super.setData(jsonObject);
        Product product = data.getValue().getProduct();
        // The placeholder goes in first so a reused row never shows the previous product's image
        // while the new one loads.
        imageView.setImageResource(R.drawable.loading_default_img);
        MKImage.getInstance().getImage(product.getImageUrl(),null,imageView);
        title.setText(product.getText());
        wirelessPrice.setText(NumberUtil.getFormatPrice(product.getWirelessPrice()));
        marketPrice.setText("￥"+NumberUtil.getFormatPrice(product.getMarketPrice()));

        //需要显示原价
        try {
            // A discount is only computed when both prices are positive; otherwise the label is
            // hidden.
            if(NumberUtil.strToLong(product.getWirelessPrice()) <= 0 ||
                    NumberUtil.strToLong(product.getMarketPrice()) <= 0){
                //不显示折扣
                discount.setVisibility(View.INVISIBLE);
            }else{
                // Ratio of wireless to market price, scaled to tenths: 45 / 100 = 0.45 becomes
                // 4.5, shown as getFormatDiscount(4.5) followed by 折. Tiny ratios are raised to
                // 0.1, e.g. 1 / 1000 = 0.001 becomes 0.01, then 0.1. A ratio of 1 or more leaves
                // the label as it was.
                double disValue = Double.valueOf(product.getWirelessPrice())
                            / Double.valueOf(product.getMarketPrice());
                if (disValue>0 && disValue < 1) {
                    disValue *= 10;//放大10倍
                    if (disValue < 0.1) {
                        disValue = 0.1;
                    }
                    discount.setText(NumberUtil.getFormatDiscount(disValue) + "折");
                    discount.setVisibility(View.VISIBLE);
                }
            }

            //如果无线价不低于原价,就不显示原价和折扣
            if(NumberUtil.strToLong(product.getWirelessPrice())
                    >= NumberUtil.strToLong(product.getMarketPrice())){
                // This check runs after the discount block and overrides it: a wireless price not
                // below the market price hides both labels.
                marketPrice.setVisibility(View.INVISIBLE);
                discount.setVisibility(View.INVISIBLE);
            }else{
                marketPrice.setVisibility(View.VISIBLE);
                // The discount is shown again whenever the wireless price is positive, with
                // whatever text the block above last set.
                if(NumberUtil.strToLong(product.getWirelessPrice()) > 0){
                    discount.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // A parse failure, e.g. Double.valueOf on a price that is not a number, hides the
            // discount label; the market price label is not touched here.
            discount.setVisibility(View.INVISIBLE);
        }
    }
}
