/*
 * Builds the form parameters for a multi-shop order and posts them through MKNetworkWrap. The
 * reply is parsed as MKAddOrderResponse.
 */
package com.brilelia.lib.multiple.order;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Multi-shop order creation. Common params, then request fields, then api_sign.
 */
public class MKMultiOrderCenter {

    /**
     * 添加订单（多店铺）：每个店铺一个订单，放在 order_list（JSON 数组）；所有订单共用一个支付方式
     * payment_id、使用的积分数 use_point_amount 和使用的余额 use_balance_amount（分）。
     * 返回一个 order_uid。
     */
    public static void addMultiOrder(List<MKOrder> order_list, int payment_id, long use_point_amount, long use_balance_amount, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        // The whole list is serialized to one JSON string, so every MKOrder must be convertible by
        // JSONUtil.
        param.put("order_list", JSONUtil.objectToJson(order_list));
        param.put("payment_id", String.valueOf(payment_id));
        // The numbers are sent as decimal strings: use_balance_amount 1500 is sent as "1500".
        param.put("use_point_amount", String.valueOf(use_point_amount));
        param.put("use_balance_amount", String.valueOf(use_balance_amount));
        MKNetworkWrap.getInstance().post(MKUrl.MULTIPLE_ADD_ORDER, param, MKAddOrderResponse.class, mkBusinessListener);
    }
}
