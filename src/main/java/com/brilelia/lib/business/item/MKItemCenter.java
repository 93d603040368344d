/*
 * Static request helpers for items, collections, the cart, comments, seckill, auction and
 * group-buy calls. Each method copies the common parameters into a fresh map, adds its own fields,
 * signs the map last and sends it as a GET or POST through the shared MKNetworkWrap instance. Each
 * reply is parsed into a response type, and its code decides between the listener's onSuccess and
 * onFail; a transport failure becomes onError. Several methods check their inputs first and, when
 * a check fails, send nothing and never call the listener back. The class keeps no state of its
 * own.
 */
package com.brilelia.lib.business.item;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.item.comment.MKCommentListResponse;
import com.brilelia.lib.business.item.comment.MKCommentResponse;
import com.brilelia.lib.business.item.get.MKAuctionStatusResponse;
import com.brilelia.lib.business.item.get.MKGroupBuyStatusResponse;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.item.get.MKItemResponse;
import com.brilelia.lib.business.item.get.MKSecondKillStatusResponse;
import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MKItemCenter {
    /**
     * Fetches one item. An empty or null item_uid is left out rather than rejected, so the request
     * still goes out with only the common parameters and the server decides the outcome.
     */
    public static void getItem(String item_uid, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        if (!TextUtils.isEmpty(item_uid)) {
            param.put("item_uid", item_uid);
        }
        // The signature is computed over every entry put above; a parameter added after this line
        // would be sent without being covered by it.
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.ITEM_GET, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKItemResponse response = MKItemResponse.parseModel(jsonObject.toString(), MKItemResponse.class);
                // The reply is parsed before its code is checked, so onFail always receives a
                // response the caller can inspect; any code other than SUCCESS, a missing one
                // included, goes there.
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Pages through items matching any mix of filters. With a null listener nothing is sent and no
     * callback happens. Each filter is added only when non-empty, so an omitted filter does not
     * narrow the query.
     */
    public static void getItemList(String category_id, String brand_id, String keyword, String shop_id, String item_group_uid, String order_by, String asc, long offset, int count, final MKBusinessListener mkBusinessListener) {
        if (mkBusinessListener != null) {
            HashMap<String, String> param = new HashMap<>();
            param.putAll(ApiUtils.getCommonParams());
            if (!TextUtils.isEmpty(category_id)) {
                param.put("category_id", category_id);
            }
            if (!TextUtils.isEmpty(brand_id)) {
                param.put("brand_id", brand_id);
            }
            if (!TextUtils.isEmpty(keyword)) {
                param.put("keyword", keyword);
            }
            if (!TextUtils.isEmpty(shop_id)) {
                param.put("shop_id", shop_id);
            }
            if (!TextUtils.isEmpty(item_group_uid)) {
                param.put("item_group_uid", item_group_uid);
            }
            // The sort fields are always put, even when null or empty, unlike the filters above.
            param.put("order_by", order_by);
            param.put("asc", asc);
            // Numbers travel as decimal strings: offset 40 with count 20 sends "40" and "20",
            // which asks for the third page of 20.
            param.put("offset", String.valueOf(offset));
            param.put("count", String.valueOf(count));
            param.put("api_sign", ApiUtils.getApiSign(param));
            MKNetworkWrap.getInstance().get(MKUrl.ITEM_LIST_GET, param, new MKNetwork.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    MKItemListResponse response = MKItemListResponse.parseModel(jsonObject.toString(), MKItemListResponse.class);
                    // A successful code with an empty item list is reported through onFail, so
                    // callers can treat it as the end of paging. A SUCCESS response with no data or
                    // no item list is reported the same way.
                    if (MKResponseCode.SUCCESS.equals(response.getCode()) && response.getData() != null
                            && response.getData().getItem_list() != null && response.getData().getItem_list().length > 0) {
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

    /**
     * Adds items to the collection in one POST. A null or empty uid array, or a null listener,
     * sends nothing and never calls back.
     */
    public static void addCollect(String[] item_uid_list, final MKBusinessListener listener) {
        if (item_uid_list != null && item_uid_list.length > 0 && listener != null) {
            // The uids are packed into one JSON array string, so the array {"a","b"} becomes the
            // single parameter value ["a","b"], keeping the array's order.
            JSONArray jsonArray = new JSONArray();
            for (String item : item_uid_list) {
                jsonArray.put(item);
            }
            HashMap<String, String> param = new HashMap<>();
            param.putAll(ApiUtils.getCommonParams());
            param.put("item_uid_list", jsonArray.toString());
            param.put("api_sign", ApiUtils.getApiSign(param));
            MKNetworkWrap.getInstance().post(MKUrl.ITEM_ADD_COLLECT, param, new MKNetwork.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The reply is parsed only as MKBaseResponse, so the caller learns the code
                    // and the base fields, with no item data.
                    MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                    if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFail(response);
                    }
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Same shape as addCollect but sent to the delete endpoint, with the same guard: a null or
     * empty array or a null listener sends nothing.
     */
    public static void deleteCollect(String[] item_uid_list, final MKBusinessListener listener) {
        if (item_uid_list != null && item_uid_list.length > 0 && listener != null) {
            JSONArray jsonArray = new JSONArray();
            for (String item : item_uid_list) {
                jsonArray.put(item);
            }
            HashMap<String, String> param = new HashMap<>();
            param.putAll(ApiUtils.getCommonParams());
            param.put("item_uid_list", jsonArray.toString());
            param.put("api_sign", ApiUtils.getApiSign(param));
            MKNetworkWrap.getInstance().post(MKUrl.ITEM_DELETE_COLLECT, param, new MKNetwork.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                    if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFail(response);
                    }
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Puts one SKU in the cart. Only sku_uid and the listener are checked, so number is sent as
     * given and service_list is passed to JSONUtil whatever it holds.
     */
    public static void addCart(String sku_uid, int number, List<ItemService>  service_list, final MKBusinessListener listener) {
        if (!TextUtils.isEmpty(sku_uid) && listener != null) {
            HashMap<String, String> param = new HashMap<>();
            param.putAll(ApiUtils.getCommonParams());
            param.put("sku_uid", sku_uid);
            param.put("number", String.valueOf(number));
            // The service list travels as one JSON string in a single form field, not as repeated
            // fields.
            param.put("service_list", JSONUtil.objectToJson(service_list));
            param.put("api_sign", ApiUtils.getApiSign(param));

            MKNetworkWrap.getInstance().post(MKUrl.ITEM_ADD_CART, param, new MKNetwork.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                    if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFail(response);
                    }
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Posts a comment with a title and content for an item and an order. If any of the four
     * strings is null or empty, or the listener is null, nothing is sent and no callback happens.
     */
    public static void addComment(String item_uid,String order_uid,String title,String content,final  MKBusinessListener listener){
        if(!TextUtils.isEmpty(item_uid)&&!TextUtils.isEmpty(order_uid)
                &&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(content)&&listener!=null){
            HashMap<String,String>param=new HashMap<>();
            param.putAll(ApiUtils.getCommonParams());
            param.put("item_uid",item_uid);
            param.put("order_uid",order_uid);
            param.put("title",title);
            param.put("content",content);
            param.put("api_sign",ApiUtils.getApiSign(param));
            MKNetworkWrap.getInstance().post(MKUrl.ITEM_ADD_COMMENT, param, new MKNetwork.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    MKCommentResponse response=MKCommentResponse.parseModel(jsonObject.toString(),MKCommentResponse.class);
                    if (MKResponseCode.SUCCESS.equals(response.getCode())){
                        listener.onSuccess(response);
                    }else {
                        listener.onFail(response);
                    }
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Pages through an item's comments. The guard needs a non-empty item_uid, an offset of at
     * least 0 and a count of at least 1. For example, offset 0 with count 0 sends nothing and
     * never calls back.
     */
    public static void commentList(String item_uid,long offset,int count,final MKBusinessListener listener) {
        if(!TextUtils.isEmpty(item_uid)&&offset>=0&&count>0&&listener!=null) {
            HashMap<String,String>param=new HashMap<>();
            param.putAll(ApiUtils.getCommonParams());
            param.put("item_uid",item_uid);
            param.put("offset",String.valueOf(offset));
            param.put("count",String.valueOf(count));
            param.put("api_sign",ApiUtils.getApiSign(param));
            MKNetworkWrap.getInstance().get(MKUrl.ITEM_COMMENT_LIST, param, new MKNetwork.NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    MKCommentListResponse response=MKCommentListResponse.parseModel(jsonObject.toString(),MKCommentListResponse.class);
                    // Only the code is checked here, so unlike getItemList an empty page of
                    // comments still reaches onSuccess; the caller must detect the end of paging
                    // from the data.
                    if (MKResponseCode.SUCCESS.equals(response.getCode())){
                        listener.onSuccess(response);
                    }else {
                        listener.onFail(response);
                    }
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Queries seckill status for one SKU. Neither uid is checked, so empty values are put and sent
     * as given.
     */
    public static void getSecondKillStatus(String seckill_uid, String sku_uid, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("seckill_uid", seckill_uid);
        param.put("sku_uid", sku_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        // A read-only lookup, so it goes as a GET, like the other status calls below.
        MKNetworkWrap.getInstance().get(MKUrl.SECOND_KILL_STATUS, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKSecondKillStatusResponse response = MKSecondKillStatusResponse.parseModel(jsonObject.toString(), MKSecondKillStatusResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Auction status lookup by auction_uid; the value is sent without any check.
     */
    public static void getAuctionStatus(String auction_uid, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("auction_uid", auction_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().get(MKUrl.AUCTION_STATUS, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKAuctionStatusResponse response = MKAuctionStatusResponse.parseModel(jsonObject.toString(), MKAuctionStatusResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Sends the SKU to the down-bid-price endpoint as a GET. The reply is parsed only as
     * MKBaseResponse, so the caller learns just the code and the base fields.
     */
    public static void auctionDownBidPrice(String sku_uid, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("sku_uid", sku_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().get(MKUrl.AUCTION_DOWN_BID_PRICE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * bid_price is sent as a whole-number string, for example 1500 becomes "1500". No range check
     * is made here, so a zero or negative value still reaches the server.
     */
    public static void auctionUpBidPrice(String sku_uid, long bid_price, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("sku_uid", sku_uid);
        param.put("bid_price", String.valueOf(bid_price));
        param.put("api_sign", ApiUtils.getApiSign(param));

        // Sent as a GET like the down-bid call, so the bid travels among the signed request
        // parameters.
        MKNetworkWrap.getInstance().get(MKUrl.AUCTION_UP_BID_PRICE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Group-buy status lookup for one SKU; both uids are sent unchecked.
     */
    public static void getGroupBuyStatus(String group_buy_uid, String sku_uid, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("group_buy_uid", group_buy_uid);
        param.put("sku_uid", sku_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().get(MKUrl.GROUP_BUY_STATUS, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKGroupBuyStatusResponse response = MKGroupBuyStatusResponse.parseModel(jsonObject.toString(), MKGroupBuyStatusResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Posts seckill_uid and sku_uid to the seckill endpoint with no input checks. Only the base
     * response code decides between onSuccess and onFail.
     */
    public static void secondKill(String seckill_uid, String sku_uid, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("seckill_uid", seckill_uid);
        param.put("sku_uid", sku_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.SECOND_KILL, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Posts group_buy_uid and sku_uid to the group-buy endpoint, with the same unchecked inputs
     * and base-response handling as secondKill.
     */
    public static void groupBuy(String group_buy_uid, String sku_uid, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("group_buy_uid", group_buy_uid);
        param.put("sku_uid", sku_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.GROUP_BUY, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }
}
