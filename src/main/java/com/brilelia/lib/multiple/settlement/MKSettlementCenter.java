/*
 * Sends a settlement query for several shops by GET through MKNetworkWrap, with the shop list as
 * one JSON string. The reply is parsed as MKMultipleSettlementResponse.
 */
package com.brilelia.lib.multiple.settlement;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Multi-shop settlement. Common params, then request fields, then api_sign.
 */
public class MKSettlementCenter {

    /**
     * 获取结算信息（多店铺）。shop_item_list 为各店铺的 JSON 数组；consignee_uid 为空时不传。
     */
    public static void settlement(List<MKShopItem> shop_item_list, String consignee_uid, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("shop_item_list", JSONUtil.objectToJson(shop_item_list));
        // Both null and empty omit the key, so the request never carries an empty consignee_uid.
        if (!TextUtils.isEmpty(consignee_uid)) {
            param.put("consignee_uid", consignee_uid);
        }
        MKNetworkWrap.getInstance().get(MKUrl.SETTLEMENT_MULTIPLE, param, MKMultipleSettlementResponse.class, mkBusinessListener);
    }
}
