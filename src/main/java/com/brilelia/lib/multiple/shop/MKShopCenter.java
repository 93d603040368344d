package com.brilelia.lib.multiple.shop;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.multiple.shop.classify.MKShopItemGroupResponse;
import com.brilelia.lib.multiple.shop.detail.MKShopDetailResponse;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Static entry points for the shop APIs of the multi-shop mall. Each call builds the common
 * parameters, adds its own and signs the map last; SUCCESS goes to onSuccess, any other code to
 * onFail, a failed request to onError.
 */
public class MKShopCenter {

    /**
     * Fetches one shop's page (MKShopDetailResponse).
     */
    public static void getShopDetail(String shop_id, final MKBusinessListener listener) {
        HashMap<String, String> params = ApiUtils.getCommonParams();
        params.put("shop_id", shop_id);
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().get(MKUrl.GET_SHOP_DETAIL, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKShopDetailResponse resp = MKShopDetailResponse.parseModel(jsonObject.toString(), MKShopDetailResponse.class);
                if (MKResponseCode.SUCCESS.equals(resp.getCode())) {
                    listener.onSuccess(resp);
                } else {
                    listener.onFail(resp);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Collects shops. The ids are sent as one JSON-array string under shop_id_list.
     */
    public static void collectShop(List<String> shop_id_list, final MKBusinessListener listener) {
        HashMap<String, String> params = ApiUtils.getCommonParams();
        params.put("shop_id_list", JSONUtil.objectToJson(shop_id_list));
        params.put("api_sign", ApiUtils.getApiSign(params));

        post(MKUrl.COLLECT_SHOP, params, listener);
    }

    /**
     * Stops collecting shops; the ids go as in collectShop.
     */
    public static void cancelCollectShop(List<String> shop_id_list, final MKBusinessListener listener) {
        HashMap<String, String> params = ApiUtils.getCommonParams();
        params.put("shop_id_list", JSONUtil.objectToJson(shop_id_list));
        params.put("api_sign", ApiUtils.getApiSign(params));

        post(MKUrl.CANCEL_COLLECT_SHOP, params, listener);
    }

    /**
     * Fetches a shop's item groups (MKShopItemGroupResponse).
     */
    public static void getShopItemGroupList(String shop_id, final MKBusinessListener listener) {
        HashMap<String, String> params = ApiUtils.getCommonParams();
        params.put("shop_id", shop_id);
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().get(MKUrl.GET_SHOP_ITEM_GROUP_LIST, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKShopItemGroupResponse resp = MKShopItemGroupResponse.parseModel(jsonObject.toString(), MKShopItemGroupResponse.class);
                if (MKResponseCode.SUCCESS.equals(resp.getCode())) {
                    listener.onSuccess(resp);
                } else {
                    listener.onFail(resp);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Pages through the shops the user collects (MKShopCollectionListResponse).
     */
    public static void getShopCollectionList(int offset, int count, final MKBusinessListener listener) {
        HashMap<String, String> params = ApiUtils.getCommonParams();
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().get(MKUrl.GET_SHOP_COLLECTION_LIST, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKShopCollectionListResponse resp = MKShopCollectionListResponse.parseModel(jsonObject.toString(), MKShopCollectionListResponse.class);
                if (MKResponseCode.SUCCESS.equals(resp.getCode())) {
                    listener.onSuccess(resp);
                } else {
                    listener.onFail(resp);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Receives a shop coupon (activity_coupon_uid) for the user; a refusal (e.g. received before)
     * goes to onFail.
     */
    public static void receiveCoupon(String activity_coupon_uid, final MKBusinessListener listener) {
        HashMap<String, String> params = ApiUtils.getCommonParams();
        params.put("activity_coupon_uid", activity_coupon_uid);
        params.put("api_sign", ApiUtils.getApiSign(params));
        post(MKUrl.RECEIVE_COUPON, params, listener);
    }

    /** Posts a signed request whose answer is a plain MKBaseResponse. */
    private static void post(String url, HashMap<String, String> params, final MKBusinessListener listener) {
        MKNetworkWrap.getInstance().post(url, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse resp = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(resp.getCode())) {
                    listener.onSuccess(resp);
                } else {
                    listener.onFail(resp);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }
}
