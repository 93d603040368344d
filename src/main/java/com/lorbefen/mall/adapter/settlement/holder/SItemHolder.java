/*
 * Shows one purchased item in the settlement list: image, name, SKU text, quantity, unit price,
 * tax rate and its added services. The row's three parts are shown or hidden together, based on
 * the item's show-in-settlement flag. A tap opens the item's detail page. Every field that may be
 * empty is set or cleared on each bind, so a recycled view does not keep another item's values.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.item.get.MkAddedService;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.utils.AndroidUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.pojo.SItemDTO;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

public class SItemHolder extends SettlementHolder<SItemDTO> {
    @ViewInject(R.id.topDivider)
    private View topDivider;

    @ViewInject(R.id.itemLay)
    private LinearLayout itemLay;

    @ViewInject(R.id.itemImg)
    private ImageView itemImg;
    @ViewInject(R.id.itemName)
    private TextView itemName;
    @ViewInject(R.id.skuDesc)
    private TextView skuDesc;
    @ViewInject(R.id.itemNum)
    private TextView itemNum;
    @ViewInject(R.id.itemPrice)
    private TextView itemPrice;
    @ViewInject(R.id.itemTax)
    private TextView itemTax;
    @ViewInject(R.id.serviceContainer)
    private LinearLayout serviceContainer;

    @Override
    protected void initListener() {
        // Opens the detail page by the item's uid. context must be an Activity.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.start((Activity) context, data.getItem().getItem_uid());
            }
        });
    }

    @Override
    protected void onBind(SItemDTO data) {
        MKItemMarketItem item = data.getItem();
        // For hidden items, the divider, the item layout and the service container are all set to
        // GONE. The holder view itself is not hidden.
        if (item.isShowInSettlement()) {
            topDivider.setVisibility(View.VISIBLE);
            itemLay.setVisibility(View.VISIBLE);
            serviceContainer.setVisibility(View.VISIBLE);
            // The DTO flag sets the divider's final visibility, after the block above it has made
            // the row visible.
            topDivider.setVisibility(data.isShowDivider() ? View.VISIBLE : View.GONE);
            // 缩略图
            String icon_url = item.getIcon_url();
            // A null or empty URL shows the default placeholder. Otherwise the image is loaded at
            // the 250 size.
            if (!TextUtils.isEmpty(icon_url)) {
                MKImage.getInstance().getImage(icon_url, MKImage.ImageSize.SIZE_250, itemImg);
            } else {
                itemImg.setImageResource(R.drawable.loading_default_img);
            }
            // 商品名称
            if (item.getUnit_price() == 0) {
                // A zero unit price is drawn with the gift icon. The three leading spaces give the
                // ImageSpan a character to replace, and the span covers only index 0.
                SpannableString ss = new SpannableString("   " + item.getItem_name());
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_gift);
                // The icon is sized 30 by 13 dp, converted to pixels for the current screen.
                drawable.setBounds(0, 0, AndroidUtil.dpToPx(30, context), AndroidUtil.dpToPx(13, context));
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                itemName.setText(ss);
            } else {
                itemName.setText(item.getItem_name());
            }

            // 商品说明
            skuDesc.setText(item.getSku_snapshot());
            // 数量
            long number = item.getNumber();
            // A count of 0 or less is shown as x1.
            number = (number <= 0) ? 1 : number;
            itemNum.setText("x" + number);
            // 价格
            String price = "￥" + NumberUtil.getFormatPrice(item.getUnit_price());
            itemPrice.setText(price);
            // A tax rate is shown only when the extra info exists and the rate is above 0. In
            // every other case the text is cleared.
            if (item.getHigo_extra_info() != null) {
                float taxRate = item.getHigo_extra_info().getTax_rate();
                if (taxRate > 0) {
                    itemTax.setText("(税率" + NumberUtil.toPercentage(taxRate) + ")");
                } else {
                    itemTax.setText("");
                }
            } else {
                itemTax.setText("");
            }

            List<MkAddedService> serviceList = item.getService_list();
            // Old service views are removed first; without this, each rebind would add duplicates.
            serviceContainer.removeAllViews();
            if (serviceList != null && serviceList.size() > 0) {
                for (MkAddedService itemService : item.getService_list()) {
                    // Each service gets its own inflated row with no parent, which is then added
                    // to the container.
                    View serviceView = View.inflate(context, R.layout.item_settlement_item_service, null);

                    TextView serviceName = ((TextView) serviceView.findViewById(R.id.serviceName));
                    serviceName.setText(itemService.getService_name());
                    TextView servicePrice = ((TextView) serviceView.findViewById(R.id.servicePrice));
                    servicePrice.setText(NumberUtil.getFormatPrice(itemService.getService_price()));
                    serviceContainer.addView(serviceView);
                }
            }
        } else {
            topDivider.setVisibility(View.GONE);
            itemLay.setVisibility(View.GONE);
            serviceContainer.setVisibility(View.GONE);
        }
    }
}
