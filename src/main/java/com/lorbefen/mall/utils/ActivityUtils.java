/*
 * Static launchers that pack checkout or pay-result data into intent extras. settlement uses the
 * stored BizInfo to choose between the multi-shop and single-shop checkout, and flattens the
 * per-shop lists for the single-shop one.
 */
package com.lorbefen.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brilelia.lib.business.session.BizInfo;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.activity.CartOrderActivity2;
import com.lorbefen.mall.activity.PaySuccessActivity;
import com.lorbefen.mall.activity.SettlementActivity;
import com.lorbefen.mall.listeners.PayInfo;

import java.util.ArrayList;

/**
 * Starts the checkout and pay result screens.
 */
public class ActivityUtils {

    /**
     * Opens the pay result screen with the given result (extra "payInfo").
     */
    public static void paySuccess(Context context, PayInfo payInfo) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("payInfo", payInfo);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Checkout of items grouped per shop: the multi-shop checkout when the business is a
     * multi-mall, otherwise the single-shop checkout with all items in one list.
     */
    public static void settlement(Activity activity, ArrayList<ArrayList<MKCartItem>> cartItems, long sellerId, int sourceType) {
        BizInfo bizInfo = MKStorage.getBizInfo();
        // A missing BizInfo is treated as single-mall, so checkout still opens.
        if (bizInfo != null && bizInfo.isMultiMall()) {
            SettlementActivity.start(activity, cartItems, sellerId, sourceType);
        } else {
            // Shops are joined in list order, and each shop keeps its own item order, so [[a, b],
            // [c]] becomes [a, b, c]. This path always passes isLottery as false.
            ArrayList<MKCartItem> items = new ArrayList<>();
            for (ArrayList<MKCartItem> shopItems : cartItems) {
                items.addAll(shopItems);
            }
            settlementSingleShop(activity, items, sellerId, sourceType, false);
        }
    }

    /**
     * Single-shop checkout (CartOrderActivity2). A lottery order is paid with points and balance
     * only.
     */
    public static void settlementSingleShop(Activity activity, ArrayList<MKCartItem> cartItems, long sellerId, int sourceType, boolean isLottery) {
        Intent intent = new Intent(activity, CartOrderActivity2.class);
        // The list goes in as a Serializable ArrayList, so every MKCartItem in it must be
        // serializable as well.
        intent.putExtra("cart_items", cartItems);
        intent.putExtra("SELLER_ID", sellerId);
        intent.putExtra("source_type", sourceType);
        intent.putExtra(CartOrderActivity2.KEY_IS_LOTTERY, isLottery);
        activity.startActivity(intent);
    }
}
