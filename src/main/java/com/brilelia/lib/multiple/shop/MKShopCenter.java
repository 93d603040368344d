/*
 * Turns each shop action into a parameter map and one MKNetworkWrap call, using GET for reads and
 * POST for changes. Each call names the response class the reply is parsed into. The calls return
 * nothing: results arrive only through the MKBusinessListener.
 */
package com.brilelia.lib.multiple.shop;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.multiple.shop.classify.MKShopItemGroupResponse;
import com.brilelia.lib.multiple.shop.detail.MKShopDetailResponse;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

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
        HashMap<String, String> params = new HashMap<String, String>();
        // The id is a String here, though MKShopCart exposes shop_id as a long.
        params.put("shop_id", shop_id);
        MKNetworkWrap.getInstance().get(MKUrl.GET_SHOP_DETAIL, params, MKShopDetailResponse.class, listener);
    }

    /**
     * Collects shops. The ids are sent as one JSON-array string under shop_id_list.
     */
    public static void collectShop(List<String> shop_id_list, final MKBusinessListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // For ["1","2"], the param is the single string ["1","2"] in JSON form, not a repeated
        // key.
        params.put("shop_id_list", JSONUtil.objectToJson(shop_id_list));
        // MKBaseResponse is given because only the reply code is read.
        MKNetworkWrap.getInstance().post(MKUrl.COLLECT_SHOP, params, MKBaseResponse.class, listener);
    }

    /**
     * Stops collecting shops; the ids go as in collectShop.
     */
    public static void cancelCollectShop(List<String> shop_id_list, final MKBusinessListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Same encoding and reply type as collectShop; only the URL differs.
        params.put("shop_id_list", JSONUtil.objectToJson(shop_id_list));
        MKNetworkWrap.getInstance().post(MKUrl.CANCEL_COLLECT_SHOP, params, MKBaseResponse.class, listener);
    }

    /**
     * Fetches a shop's item groups (MKShopItemGroupResponse).
     */
    public static void getShopItemGroupList(String shop_id, final MKBusinessListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shop_id", shop_id);
        MKNetworkWrap.getInstance().get(MKUrl.GET_SHOP_ITEM_GROUP_LIST, params, MKShopItemGroupResponse.class, listener);
    }

    /**
     * Pages through the shops the user collects (MKShopCollectionListResponse).
     */
    public static void getShopCollectionList(int offset, int count, final MKBusinessListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // offset and count are sent as decimal strings. Offset 20 with count 10 asks for the third
        // page of ten.
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        // Parsed as MKShopCollectionListResponse, whose shop_list reuses MKShopDetail.
        MKNetworkWrap.getInstance().get(MKUrl.GET_SHOP_COLLECTION_LIST, params, MKShopCollectionListResponse.class, listener);
    }

    /**
     * Receives a shop coupon (activity_coupon_uid) for the user; a refusal (e.g. received before)
     * goes to onFail.
     */
    public static void receiveCoupon(String activity_coupon_uid, final MKBusinessListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        // MKBaseResponse is enough, since there is no data to read.
        params.put("activity_coupon_uid", activity_coupon_uid);
        MKNetworkWrap.getInstance().post(MKUrl.RECEIVE_COUPON, params, MKBaseResponse.class, listener);
    }
}
