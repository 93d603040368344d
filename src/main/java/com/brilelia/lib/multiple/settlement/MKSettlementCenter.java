package com.brilelia.lib.multiple.settlement;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Multi-shop settlement. Common params, then request fields, then api_sign.
 */
public class MKSettlementCenter {

    /**
     * 获取结算信息（多店铺）。shop_item_list 为各店铺的 JSON 数组；consignee_uid 为空时不传。
     */
    public static void settlement(List<MKShopItem> shop_item_list, String consignee_uid, final MKBusinessListener mkBusinessListener) {
        final HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("shop_item_list", JSONUtil.objectToJson(shop_item_list));
        if (!TextUtils.isEmpty(consignee_uid)) {
            param.put("consignee_uid", consignee_uid);
        }
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.SETTLEMENT_MULTIPLE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKMultipleSettlementResponse response = MKMultipleSettlementResponse.parseModel(jsonObject.toString(), MKMultipleSettlementResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }
}
