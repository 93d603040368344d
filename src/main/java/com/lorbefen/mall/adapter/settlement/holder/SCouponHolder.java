/*
 * Shows the shop's selected coupon on the settlement list and, when tapped, opens the coupon
 * screen to pick one. The tap passes three extras: the shop's coupon list, its seller id, and its
 * items converted to cart orders by getOrderItemList. The screen is started for a result, so the
 * choice comes back to the hosting activity. onBind reads the used coupon from the shared ShopData
 * and writes either the discount or a capped-amount message into couponAmount.
 */
package com.lorbefen.mall.adapter.settlement.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItemMarketItem;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CouponActivity;
import com.lorbefen.mall.adapter.settlement.SettlementHolder;
import com.lorbefen.mall.adapter.settlement.ShopData;
import com.lorbefen.mall.adapter.settlement.pojo.SCouponDTO;
import com.lorbefen.mall.annotation.ViewInject;
import com.lorbefen.mall.utils.MKModelTransfer;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class SCouponHolder extends SettlementHolder<SCouponDTO> {
    @ViewInject(R.id.couponAmount)
    private TextView couponAmount;


    @Override
    protected void initListener() {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast makes putExtra use its Serializable overload. It throws
                // ClassCastException if the shop returns a List that is not an ArrayList.
                ArrayList<MKCoupon> couponList = (ArrayList<MKCoupon>) data.getShopData().getCouponList();
                // context must be an Activity, because the result is requested with
                // startActivityForResult under request code 12.
                Intent intent = new Intent(context, CouponActivity.class);
                intent.putExtra("coupon_list", couponList);
                intent.putExtra("seller_id", data.getShopData().getShopInfo().getSeller_id());
                intent.putExtra("order_item_list", getOrderItemList(data.getShopData().getItemList()));

                ((Activity) context).startActivityForResult(intent, 12);
            }
        });
    }

    /**
     * Builds a new list with one converted cart order per market item, in iteration order. An
     * empty item list gives an empty list, and a null list throws NullPointerException.
     */
    private ArrayList<MKCartOrder> getOrderItemList(List<MKItemMarketItem> itemList) {
        ArrayList<MKCartOrder> orderList = new ArrayList<>();
        for (MKItemMarketItem item : itemList) {
            orderList.add(MKModelTransfer.marketItem2CartOrder(item));
        }
        return orderList;
    }

    @Override
    protected void onBind(SCouponDTO data) {
        //已选优惠券显示与计算
        ShopData shopData = data.getShopData();
        MKCoupon usedCoupon = shopData.getUsedCoupon();
        // s starts empty, so a shop with no used coupon clears any text a recycled row still
        // shows.
        String s = "";
        if (usedCoupon != null) {
            // A negative item total together with a positive sale-set total selects the
            // partial-use message. Otherwise the full discount is shown with a minus sign.
            long discountAmount = usedCoupon.getDiscount_amount();
            // TBD  这里的数值需要再确认并测试
            if (shopData.getItemTotalPrice() < 0 && shopData.getSaleSetTotalPrice() > 0) {
                // The cap is the item total plus the discount. For example, an item total of -500
                // and a discount of 2000 format 1500.
                s = "订单内部分商品不适应该优惠券，最多可减" + NumberUtil.getFormatPrice(shopData.getItemTotalPrice() + discountAmount);
                couponAmount.setText(s);
            } else {
                couponAmount.setText("-￥" + NumberUtil.getFormatPrice(discountAmount));
            }
        } else {
            couponAmount.setText(s);
        }
    }
}
