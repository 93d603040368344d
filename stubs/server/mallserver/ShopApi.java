/*
 * Stand-in for the mall's API: shop endpoints. The shops (page, banners, coupons, recommended goods,
 * item groups) come from the data file's "shops", a seller's stores (pick-up points, store delivery)
 * from its "stores"; which shops each user collects is kept in memory. A shop coupon is received
 * once per user into that user's coupons (AccountApi).
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves shop, store and shop-collection endpoints from data read once when the object is built:
 * the shops keyed by shop_id in data order, and the raw stores array. Which shops each user has
 * collected is kept only in memory, as an insertion-ordered set per user id, so it is lost when
 * the server restarts. Store lookups keep only the stores whose seller_id matches the seller_id
 * param. The coordinates lookup picks the nearest delivering store within 5 km by great-circle
 * distance. Receiving a coupon appends a copy with status 30 to the user's AccountApi coupons,
 * unless the user already holds one with that activity_coupon_uid.
 */
class ShopApi {

    /** A store delivers to a point at most this far away (km). */
    private static final double DELIVERY_RANGE_KM = 5;

    private final Map<String, JSONObject> shops = new LinkedHashMap<>();
    private final JSONArray stores;
    /** user id → collected shop ids, in the order collected */
    private final Map<Long, Set<String>> collected = new ConcurrentHashMap<>();
    private final MallApi api;

    private ShopApi(MallApi api, MallData data) throws JSONException {
        this.api = api;
        JSONArray list = data.shops();
        for (int i = 0; i < list.length(); i++) {
            shops.put(list.getJSONObject(i).getString("shop_id"), list.getJSONObject(i));
        }
        stores = data.stores();
    }

    static void register(MallApi api, MallData data) {
        ShopApi shop;
        try {
            shop = new ShopApi(api, data);
        } catch (JSONException e) {
            throw new IllegalStateException("bad shops in mall-data.json", e);
        }
        api.endpoint("/shop/get", shop::detail);
        api.endpoint("/shop/item_group/list", shop::itemGroups);
        api.userEndpoint("/shop/collection/add", shop::collect);
        api.userEndpoint("/shop/collection/delete", shop::uncollect);
        api.userEndpoint("/shop/collection/list", shop::collection);
        api.userEndpoint("/marketing/activity_coupon/receive", shop::receiveCoupon);
        api.endpoint("/store/list", shop::storeList);
        api.endpoint("/store/by_coordinates/get", shop::storeByCoordinates);
        api.endpoint("/store/config/delivery_type_support/get", shop::deliveryTypeSupport);
    }

    /** The seller's stores; with pickUpOnly, only those where goods can be picked up. */
    private List<JSONObject> storesOf(Map<String, String> params, boolean pickUpOnly) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            if (String.valueOf(store.getLong("seller_id")).equals(params.get("seller_id"))
                    && (!pickUpOnly || store.getBoolean("support_pick_up"))) {
                list.add(store);
            }
        }
        return list;
    }

    private JSONObject storeList(Map<String, String> params, JSONObject none) throws JSONException {
        List<JSONObject> list = storesOf(params, "1".equals(params.get("filter_support_pick_up")));
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int count = Integer.parseInt(params.getOrDefault("count", "20"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + count; i++) {
            page.put(list.get(i));
        }
        return MallApi.ok(new JSONObject().put("store_list", page).put("total_count", list.size()));
    }

    /** The nearest of the seller's delivering stores within range of the point; a failure if none is. */
    private JSONObject storeByCoordinates(Map<String, String> params, JSONObject none) throws JSONException {
        double lng = Double.parseDouble(params.getOrDefault("longitude", "0"));
        double lat = Double.parseDouble(params.getOrDefault("latitude", "0"));
        JSONObject nearest = null;
        double best = DELIVERY_RANGE_KM;
        for (JSONObject store : storesOf(params, false)) {
            double km = km(lat, lng, store.getDouble("latitude"), store.getDouble("longitude"));
            if (store.getBoolean("support_delivery") && km <= best) {
                nearest = store;
                best = km;
            }
        }
        if (nearest == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "收货地址不在门店配送范围内");
        }
        return MallApi.ok(new JSONObject().put("store", nearest));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject deliveryTypeSupport(Map<String, String> params, JSONObject none) throws JSONException {
        boolean delivery = false;
        boolean pickUp = false;
        for (JSONObject store : storesOf(params, false)) {
            delivery |= store.getBoolean("support_delivery");
            pickUp |= store.getBoolean("support_pick_up");
        }
        return MallApi.ok(new JSONObject().put("support_delivery", delivery).put("support_pick_up", pickUp));
    }

    private synchronized Set<String> collectedBy(JSONObject user) throws JSONException {
        return collected.computeIfAbsent(user.getLong("id"), id -> new LinkedHashSet<>());
    }

    private JSONObject page(JSONObject shop, JSONObject user) throws JSONException {
        JSONObject page = new JSONObject(shop.toString());
        page.remove("item_group_list");
        page.put("is_collected", user != null && collectedBy(user).contains(shop.getString("shop_id")) ? 1 : 0);
        return page;
    }

    private JSONObject detail(Map<String, String> params, JSONObject none) throws JSONException {
        JSONObject shop = shops.get(params.get("shop_id"));
        if (shop == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "店铺不存在");
        }
        return MallApi.ok(new JSONObject().put("shop", page(shop, api.userOf(params))));
    }

    private JSONObject itemGroups(Map<String, String> params, JSONObject none) throws JSONException {
        JSONObject shop = shops.get(params.get("shop_id"));
        if (shop == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "店铺不存在");
        }
        JSONArray groups = new JSONArray();
        JSONArray list = shop.getJSONArray("item_group_list");
        for (int i = 0; i < list.length(); i++) {
            groups.put(new JSONObject(list.getJSONObject(i).toString()).put("shop_id", shop.getString("shop_id")));
        }
        return MallApi.ok(new JSONObject().put("item_group_list", groups));
    }

    /** activity_coupon_uid of a shop's coupon → an unused copy in the user's coupons, once per user. */
    private JSONObject receiveCoupon(Map<String, String> params, JSONObject user) throws JSONException {
        String uid = params.get("activity_coupon_uid");
        for (JSONObject shop : shops.values()) {
            JSONArray offered = shop.getJSONArray("coupon_list");
            for (int i = 0; i < offered.length(); i++) {
                if (offered.getJSONObject(i).getString("activity_coupon_uid").equals(uid)) {
                    JSONArray held = AccountApi.of(api).couponsOf(user);
                    synchronized (held) {
                        for (int j = 0; j < held.length(); j++) {
                            if (uid.equals(held.getJSONObject(j).optString("activity_coupon_uid"))) {
                                return MallApi.fail(MallApi.BUSINESS_ERROR, "您已领取过该优惠券");
                            }
                        }
                        held.put(new JSONObject(offered.getJSONObject(i).toString())
                                .put("coupon_uid", "C" + uid + "-" + user.getLong("id")).put("status", 30));
                    }
                    return MallApi.ok(new JSONObject());
                }
            }
        }
        return MallApi.fail(MallApi.BUSINESS_ERROR, "优惠券不存在");
    }

    /** The shop ids of a shop_id_list param (a JSON array), null if one is unknown. */
    private JSONArray ids(Map<String, String> params) throws JSONException {
        JSONArray ids = new JSONArray(params.getOrDefault("shop_id_list", "[]"));
        for (int i = 0; i < ids.length(); i++) {
            if (!shops.containsKey(ids.getString(i))) {
                return null;
            }
        }
        return ids;
    }

    private synchronized JSONObject collect(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray ids = ids(params);
        if (ids == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "店铺不存在");
        }
        for (int i = 0; i < ids.length(); i++) {
            collectedBy(user).add(ids.getString(i));
        }
        return MallApi.ok(new JSONObject());
    }

    private synchronized JSONObject uncollect(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray ids = ids(params);
        if (ids == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "店铺不存在");
        }
        for (int i = 0; i < ids.length(); i++) {
            collectedBy(user).remove(ids.getString(i));
        }
        return MallApi.ok(new JSONObject());
    }

    private synchronized JSONObject collection(Map<String, String> params, JSONObject user) throws JSONException {
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int count = Integer.parseInt(params.getOrDefault("count", "15"));
        JSONArray page = new JSONArray();
        int i = 0;
        for (String id : collectedBy(user)) {
            if (i >= offset && i < offset + count) {
                page.put(page(shops.get(id), user));
            }
            i++;
        }
        return MallApi.ok(new JSONObject().put("total_count", collectedBy(user).size()).put("shop_list", page));
    }
}
