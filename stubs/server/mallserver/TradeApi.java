/*
 * Stand-in for the mall's API: detail and cart endpoints (item get, collection, cart, exchange
 * offers, settlement, order add, the user's collection list, and the seckill, group-buy and auction activities of the detail).
 * The catalogue is the "items" list of mall-data.json; collections, carts, orders and activity
 * takers/bids live in TradeState. Prices are in fen (long); the cart sends them back as strings, as
 * MKCartItem reads them. An activity (item_extra_info with seckill_uid, group_buy_uid or
 * auction_uid) whose data gives no times runs from an hour before the server started for a day;
 * times are ms, like the "time" that item/get sends. Postage comes from the data's "sellers", coupons,
 * balance and points from AccountApi, recharge skus from PaymentApi.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves item, cart, exchange, activity, auction, settlement and order endpoints over the MallData
 * catalogue, with per-user and per-activity state held in TradeState. priced turns requested lines
 * into priced order lines: it looks a sku up in the catalogue, then the lottery, then the recharge
 * offers, and applies exchange and auction prices. Both settlement and orderAdd build on priced,
 * using goodsBySeller and fullReduction to work out postage, reductions and gifts. orderAdd then
 * applies a coupon, balance and points through AccountApi, records the order, and removes the
 * bought skus from the cart when source_type is 1. Activities whose data gives no times are timed
 * from when this object was created.
 */
final class TradeApi {

    /** biz property code of "the user has collected this item". */
    static final String BIZ_COLLECTED = "IC_SYS_P_BIZ_000001";

    private final MallApi api;
    private final MallData data;
    private final long started = System.currentTimeMillis();

    private TradeApi(MallApi api, MallData data) {
        this.api = api;
        this.data = data;
    }

    static void register(MallApi api, MallData data) {
        TradeApi trade = new TradeApi(api, data);
        api.endpoint("/item/get", trade::itemGet);
        api.userEndpoint("/item/collection/add", trade::collectionAdd);
        api.userEndpoint("/item/collection/delete", trade::collectionDelete);
        api.userEndpoint("/item/collection/list", trade::collectionList);
        api.userEndpoint("/trade/cart/item/add", trade::cartAdd);
        api.userEndpoint("/trade/cart/item/list", trade::cartList);
        api.userEndpoint("/trade/cart/item/number/update", trade::cartUpdate);
        api.userEndpoint("/trade/cart/item/remove", trade::cartRemove);
        api.userEndpoint("/market/cart/discount_info/list", trade::cartDiscountInfo);
        api.userEndpoint("/market/barter/item/list", trade::barterItemList);
        api.userEndpoint("/trade/order/settlement/get", trade::settlement);
        api.userEndpoint("/trade/order/add", trade::orderAdd);
        api.endpoint("/seckill/status", (params, none) -> trade.activityStatus("seckill_uid", params));
        api.userEndpoint("/seckill/apply", (params, user) -> trade.activityApply("seckill_uid", params, user));
        api.endpoint("/auction/status", trade::auctionStatus);
        api.userEndpoint("/auction/rising/bid", trade::auctionRisingBid);
        api.userEndpoint("/auction/cut/bid", trade::auctionCutBid);
        api.endpoint("/groupbuy/status", (params, none) -> trade.activityStatus("group_buy_uid", params));
        api.userEndpoint("/groupbuy/apply", (params, user) -> trade.activityApply("group_buy_uid", params, user));
    }

    // ---- catalogue ----

    JSONObject findItem(String itemUid) throws JSONException {
        JSONArray items = data.items();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("item_uid").equals(itemUid)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** {item, sku} of a sku_uid, null if unknown. */
    JSONObject[] findSku(String skuUid) throws JSONException {
        JSONArray items = data.items();
        for (int i = 0; i < items.length(); i++) {
            JSONArray skus = items.getJSONObject(i).getJSONArray("item_sku_list");
            for (int j = 0; j < skus.length(); j++) {
                if (skus.getJSONObject(j).getString("sku_uid").equals(skuUid)) {
                    return new JSONObject[]{items.getJSONObject(i), skus.getJSONObject(j)};
                }
            }
        }
        return null;
    }

    static String skuSnapshot(JSONObject sku) throws JSONException {
        StringBuilder text = new StringBuilder();
        JSONArray props = sku.getJSONArray("sku_property_list");
        for (int i = 0; i < props.length(); i++) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(props.getJSONObject(i).getString("name")).append(':').append(props.getJSONObject(i).getString("value"));
        }
        return text.toString();
    }

    static long servicePrice(JSONArray services) throws JSONException {
        long sum = 0;
        for (int i = 0; services != null && i < services.length(); i++) {
            sum += services.getJSONObject(i).optLong("service_price");
        }
        return sum;
    }

    // ---- item ----

    private JSONObject itemGet(Map<String, String> params, JSONObject none) throws JSONException {
        JSONObject found = findItem(params.get("item_uid"));
        if (found == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "商品不存在");
        }
        JSONObject item = new JSONObject(found.toString());
        JSONObject user = api.userOf(params);
        boolean collected = user != null && TradeState.collection(user.getLong("id")).contains(item.getString("item_uid"));
        for (String key : new String[]{"seckill_uid", "group_buy_uid"}) {
            if (item.optJSONObject("item_extra_info") != null && item.getJSONObject("item_extra_info").has(key)) {
                item.put("item_extra_info", activityState(key, item.getJSONObject("item_extra_info")));
            }
        }
        if (item.optJSONObject("item_extra_info") != null && item.getJSONObject("item_extra_info").has("auction_uid")) {
            item.put("item_extra_info", auctionState(item.getJSONObject("item_extra_info"), user));
        }
        item.put("biz_property_list", new JSONArray().put(new JSONObject().put("code", BIZ_COLLECTED).put("value", collected ? "1" : "0")));
        for (String list : new String[]{"service_type_list", "discount_info_list", "item_label_list", "item_property_list"}) {
            item.put(list, item.has(list) ? item.getJSONArray(list) : new JSONArray());
        }
        boolean stores = false;
        for (int i = 0; i < data.stores().length(); i++) {
            stores |= data.stores().getJSONObject(i).getLong("seller_id") == item.getLong("seller_id");
        }
        return MallApi.ok(new JSONObject().put("item", item).put("time", System.currentTimeMillis()).put("support_store", stores));
    }

    private JSONObject collectionAdd(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray uids = new JSONArray(params.getOrDefault("item_uid_list", "[]"));
        for (int i = 0; i < uids.length(); i++) {
            if (findItem(uids.getString(i)) == null) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "商品不存在");
            }
        }
        Set<String> collection = TradeState.collection(user.getLong("id"));
        for (int i = 0; i < uids.length(); i++) {
            collection.add(uids.getString(i));
        }
        return MallApi.ok(new JSONObject());
    }

    private JSONObject collectionDelete(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray uids = new JSONArray(params.getOrDefault("item_uid_list", "[]"));
        Set<String> collection = TradeState.collection(user.getLong("id"));
        for (int i = 0; i < uids.length(); i++) {
            collection.remove(uids.getString(i));
        }
        return MallApi.ok(new JSONObject());
    }

    /** One page (offset, count) of the user's collected items, the last collected first. */
    private JSONObject collectionList(Map<String, String> params, JSONObject user) throws JSONException {
        List<String> uids = new ArrayList<>(TradeState.collection(user.getLong("id")));
        Collections.reverse(uids);
        int offset = Math.max(parseInt(params.get("offset")), 0);
        int count = parseInt(params.get("count"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < uids.size() && page.length() < count; i++) {
            JSONObject item = findItem(uids.get(i));
            if (item != null) {
                page.put(item);
            }
        }
        return MallApi.ok(new JSONObject().put("item_list", page).put("total_count", uids.size()));
    }

    // ---- cart ----

    private JSONObject cartAdd(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject[] found = findSku(params.get("sku_uid"));
        int number = parseInt(params.get("number"));
        if (found == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "商品不存在");
        }
        if (number < 1) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "数量不正确");
        }
        JSONArray services = new JSONArray(params.getOrDefault("service_list", "[]"));
        List<JSONObject> cart = TradeState.cart(user.getLong("id"));
        synchronized (cart) {
            JSONObject line = null;
            for (JSONObject l : cart) {
                if (l.getString("sku_uid").equals(params.get("sku_uid")) && l.getJSONArray("service_list").toString().equals(services.toString())) {
                    line = l;
                }
            }
            int total = number + (line == null ? 0 : line.getInt("number"));
            if (total > found[1].getLong("stock_num")) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "库存不足");
            }
            if (line == null) {
                cart.add(new JSONObject().put("cart_item_uid", TradeState.newUid()).put("sku_uid", params.get("sku_uid"))
                        .put("number", number).put("service_list", services));
            } else {
                line.put("number", total);
            }
        }
        return MallApi.ok(new JSONObject());
    }

    /** A cart line in the fields of MKCartItem. */
    private JSONObject cartItem(JSONObject line) throws JSONException {
        JSONObject[] found = findSku(line.getString("sku_uid"));
        JSONObject item = found[0];
        JSONObject sku = found[1];
        JSONObject brand = item.optJSONObject("item_brand");
        String snapshot = skuSnapshot(sku);
        return new JSONObject()
                .put("cart_item_uid", line.getString("cart_item_uid"))
                .put("sku_uid", sku.getString("sku_uid"))
                .put("item_uid", item.getString("item_uid"))
                .put("item_name", item.getString("item_name"))
                .put("seller_id", String.valueOf(item.getLong("seller_id")))
                .put("item_brand_id", brand == null ? "" : brand.getString("id"))
                .put("category_id", String.valueOf(item.getLong("category_id")))
                .put("item_type", item.getInt("item_type"))
                .put("icon_url", item.getString("icon_url"))
                .put("delivery_type", item.getString("delivery_type"))
                .put("market_price", String.valueOf(sku.getLong("market_price")))
                .put("promotion_price", String.valueOf(item.getLong("promotion_price")))
                .put("wireless_price", String.valueOf(sku.getLong("wireless_price")))
                .put("number", line.getInt("number"))
                .put("sale_begin", item.getString("sale_begin"))
                .put("sale_end", item.getString("sale_end"))
                .put("item_sku_desc", snapshot)
                .put("sku_snapshot", snapshot)
                .put("service_list", line.getJSONArray("service_list"))
                .put("higo_mark", item.getInt("higo_mark"))
                .put("virtual_mark", item.getInt("virtual_mark"))
                .putOpt("activity_info", item.getInt("item_type") == 11 ? saleSet(item) : null);
    }

    /** A sale set's (item_type 11) activity_info: its SuitTool activity and the members, as cart items. */
    private static JSONObject saleSet(JSONObject item) throws JSONException {
        JSONArray infos = item.getJSONArray("discount_info_list");
        for (int i = 0; i < infos.length(); i++) {
            JSONObject activity = infos.getJSONObject(i).getJSONObject("market_activity");
            if ("SuitTool".equals(activity.getString("tool_code"))) {
                JSONArray members = new JSONArray();
                JSONArray targets = activity.getJSONArray("target_item_list");
                for (int j = 0; j < targets.length(); j++) {
                    JSONObject t = targets.getJSONObject(j);
                    members.put(new JSONObject().put("item_uid", t.getString("item_uid")).put("sku_uid", t.getString("item_sku_uid"))
                            .put("item_name", t.getString("item_name")).put("icon_url", t.getString("icon_url"))
                            .put("sku_snapshot", t.getString("sku_snapshot")).put("seller_id", String.valueOf(t.getLong("seller_id")))
                            .put("wireless_price", String.valueOf(t.getLong("unit_price"))).put("number", t.getInt("number"))
                            .put("service_list", new JSONArray()));
                }
                return new JSONObject().put("activity_uid", activity.getString("activity_uid")).put("item_list", members);
            }
        }
        return null;
    }

    private JSONObject cartList(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> cart = TradeState.cart(user.getLong("id"));
        synchronized (cart) {
            for (JSONObject line : cart) {
                list.put(cartItem(line));
            }
        }
        return MallApi.ok(new JSONObject().put("cart_item_list", list));
    }

    private JSONObject cartUpdate(Map<String, String> params, JSONObject user) throws JSONException {
        int number = parseInt(params.get("number"));
        List<JSONObject> cart = TradeState.cart(user.getLong("id"));
        synchronized (cart) {
            for (JSONObject line : cart) {
                if (line.getString("cart_item_uid").equals(params.get("cart_item_uid"))) {
                    if (number < 1) {
                        return MallApi.fail(MallApi.BUSINESS_ERROR, "数量不正确");
                    }
                    if (number > findSku(line.getString("sku_uid"))[1].getLong("stock_num")) {
                        return MallApi.fail(MallApi.BUSINESS_ERROR, "库存不足");
                    }
                    line.put("number", number);
                    return MallApi.ok(new JSONObject());
                }
            }
        }
        return MallApi.fail(MallApi.BUSINESS_ERROR, "购物车中没有该商品");
    }

    private JSONObject cartRemove(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray uids = new JSONArray(params.getOrDefault("cart_item_uid_list", "[]"));
        List<JSONObject> cart = TradeState.cart(user.getLong("id"));
        synchronized (cart) {
            for (int i = 0; i < uids.length(); i++) {
                for (Iterator<JSONObject> it = cart.iterator(); it.hasNext(); ) {
                    if (it.next().getString("cart_item_uid").equals(uids.getString(i))) {
                        it.remove();
                    }
                }
            }
        }
        return MallApi.ok(new JSONObject());
    }

    /** The catalogue's discount infos of the items behind the given skus, each once. */
    private JSONObject cartDiscountInfo(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray orderItems = new JSONArray(params.getOrDefault("cart_item_list", "[]"));
        JSONArray infos = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < orderItems.length(); i++) {
            JSONObject[] found = findSku(orderItems.getJSONObject(i).optString("sku_uid"));
            if (found == null || !found[0].has("discount_info_list")) {
                continue;
            }
            JSONArray itemInfos = found[0].getJSONArray("discount_info_list");
            for (int j = 0; j < itemInfos.length(); j++) {
                if (seen.add(itemInfos.getJSONObject(j).toString())) {
                    infos.put(itemInfos.getJSONObject(j));
                }
            }
        }
        return MallApi.ok(new JSONObject().put("discount_info_list", infos));
    }

    /** The catalogue's exchange (BarterTool) discount info of an activity, null if none. */
    JSONObject barterInfo(String activityUid) throws JSONException {
        JSONArray items = data.items();
        for (int i = 0; i < items.length(); i++) {
            JSONArray infos = items.getJSONObject(i).optJSONArray("discount_info_list");
            for (int j = 0; infos != null && j < infos.length(); j++) {
                JSONObject activity = infos.getJSONObject(j).getJSONObject("market_activity");
                if (activity.getString("activity_uid").equals(activityUid) && "BarterTool".equals(activity.getString("tool_code"))) {
                    return infos.getJSONObject(j);
                }
            }
        }
        return null;
    }

    static boolean isTarget(JSONObject info, String skuUid) throws JSONException {
        JSONArray targets = info.getJSONObject("market_activity").getJSONArray("target_item_list");
        for (int i = 0; i < targets.length(); i++) {
            if (targets.getJSONObject(i).optString("item_sku_uid").equals(skuUid)) {
                return true;
            }
        }
        return false;
    }

    /** What the given {sku_uid, number} lines spend on the items an activity applies to (all items if it names none). */
    long spentOn(JSONObject info, JSONArray lines) throws JSONException {
        JSONArray applies = info.getJSONArray("item_list");
        long sum = 0;
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject[] found = findSku(lines.getJSONObject(i).optString("sku_uid"));
            if (found == null) {
                continue;
            }
            boolean applied = applies.length() == 0;
            for (int j = 0; j < applies.length(); j++) {
                applied |= applies.getJSONObject(j).optString("item_uid").equals(found[0].getString("item_uid"));
            }
            if (applied) {
                sum += found[1].getLong("wireless_price") * lines.getJSONObject(i).optInt("number");
            }
        }
        return sum;
    }

    /** The exchange offers of the asked activities; is_available = 1 when the chosen items reach the threshold. */
    private JSONObject barterItemList(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray chosen = new JSONArray(params.getOrDefault("chosen_list", "[]"));
        JSONArray uids = new JSONArray(params.getOrDefault("activity_uid_list", "[]"));
        JSONArray infos = new JSONArray();
        for (int i = 0; i < uids.length(); i++) {
            JSONObject info = barterInfo(uids.getString(i));
            if (info != null) {
                JSONObject offer = new JSONObject(info.toString());
                offer.put("is_available", spentOn(info, chosen) >= info.getLong("consume") ? 1 : 0);
                infos.put(offer);
            }
        }
        return MallApi.ok(new JSONObject().put("discount_info_list", infos));
    }

    // ---- seckill and group buy: a limited number of units, one per user, while the activity runs ----

    /** The activity's extra info of the catalogue (key "seckill_uid" or "group_buy_uid"), null if none. */
    private JSONObject findActivity(String key, String uid) throws JSONException {
        JSONArray items = data.items();
        for (int i = 0; i < items.length(); i++) {
            JSONObject extra = items.getJSONObject(i).optJSONObject("item_extra_info");
            if (extra != null && uid != null && uid.equals(extra.optString(key, null))) {
                return extra;
            }
        }
        return null;
    }

    /** The activity now, in the fields of MKSecondKill / MkGroupBuy: times, lifecycle (1 coming, 2 on, 3 over), units taken. */
    private JSONObject activityState(String key, JSONObject extra) throws JSONException {
        JSONObject state = new JSONObject(extra.toString());
        long start = extra.optLong("start_time") > 0 ? extra.getLong("start_time") : started - 3600_000L;
        long end = extra.optLong("end_time") > 0 ? extra.getLong("end_time") : started + 24 * 3600_000L;
        long now = System.currentTimeMillis();
        state.put("start_time", start).put("end_time", end)
                .put("lifecycle", now < start ? 1 : now < end ? 2 : 3)
                .put("current_count", TradeState.seckill(extra.getString(key)).size());
        return state;
    }

    private JSONObject activityStatus(String key, Map<String, String> params) throws JSONException {
        JSONObject extra = findActivity(key, params.get(key));
        if (extra == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "活动不存在");
        }
        return MallApi.ok(activityState(key, extra));
    }

    private JSONObject activityApply(String key, Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject extra = findActivity(key, params.get(key));
        if (extra == null || !extra.optString("sku_uid").equals(params.get("sku_uid"))) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "活动不存在");
        }
        JSONObject state = activityState(key, extra);
        Set<Long> takers = TradeState.seckill(extra.getString(key));
        synchronized (takers) {
            if (state.getInt("lifecycle") != 2) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, state.getInt("lifecycle") == 1 ? "活动尚未开始" : "活动已结束");
            }
            if (takers.contains(user.getLong("id"))) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "您已经抢到过了");
            }
            if (extra.optInt("stock_num") > 0 && takers.size() >= extra.getInt("stock_num")) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "已抢光");
            }
            takers.add(user.getLong("id"));
        }
        return MallApi.ok(new JSONObject());
    }

    // ---- auctions: rising (auction_type 1, highest bid when it ends buys) and falling (the price
    // drops by price_unit every time_unit ms down to end_price; the first bid buys at that price) ----

    /** The auction's price now (rising: highest bid or the starting price; falling: its price now, or the sale price). */
    private long auctionPrice(JSONObject extra, List<JSONObject> bids, long start, long now) throws JSONException {
        if (extra.getInt("auction_type") == 1) {
            return bids.isEmpty() ? extra.getLong("starting_price") : bids.get(bids.size() - 1).getLong("price");
        }
        if (!bids.isEmpty()) {
            return bids.get(0).getLong("price");
        }
        long cuts = now <= start ? 0 : (now - start) / extra.getLong("time_unit");
        return Math.max(extra.getLong("end_price"), extra.getLong("starting_price") - cuts * extra.getLong("price_unit"));
    }

    /** The auction now, in the fields of MKAuction, for the given user (null: nobody). */
    private JSONObject auctionState(JSONObject extra, JSONObject user) throws JSONException {
        JSONObject state = new JSONObject(extra.toString());
        long start = extra.optLong("start_time") > 0 ? extra.getLong("start_time") : started - 3600_000L;
        long end = extra.optLong("end_time") > 0 ? extra.getLong("end_time") : started + 24 * 3600_000L;
        long now = System.currentTimeMillis();
        List<JSONObject> bids = TradeState.auction(extra.getString("auction_uid"));
        synchronized (bids) {
            boolean rising = extra.getInt("auction_type") == 1;
            boolean sold = !rising && !bids.isEmpty();
            int lifecycle = now < start ? 1 : now < end && !sold ? 2 : 3;
            long price = auctionPrice(extra, bids, start, now);
            long myPrice = 0;
            for (JSONObject bid : bids) {
                if (user != null && bid.getLong("user_id") == user.getLong("id")) {
                    myPrice = bid.getLong("price");
                }
            }
            JSONObject winner = bids.isEmpty() ? null : rising ? bids.get(bids.size() - 1) : bids.get(0);
            boolean buyer = lifecycle == 3 && winner != null && user != null && winner.getLong("user_id") == user.getLong("id");
            long nextCut = rising || now < start ? start : start + ((now - start) / extra.getLong("time_unit") + 1) * extra.getLong("time_unit");
            state.put("start_time", start).put("end_time", end).put("lifecycle", lifecycle).put("price", price)
                    .put("my_price", myPrice).put("is_buyer", buyer ? 1 : 0).put("next_cut_time", nextCut);
        }
        return state;
    }

    /** The auction extra info of an auction_uid or of its sku_uid, null if none. */
    private JSONObject findAuction(String auctionUid, String skuUid) throws JSONException {
        JSONArray items = data.items();
        for (int i = 0; i < items.length(); i++) {
            JSONObject extra = items.getJSONObject(i).optJSONObject("item_extra_info");
            if (extra != null && extra.has("auction_uid")
                    && (extra.getString("auction_uid").equals(auctionUid) || extra.optString("sku_uid").equals(skuUid))) {
                return extra;
            }
        }
        return null;
    }

    private JSONObject auctionStatus(Map<String, String> params, JSONObject none) throws JSONException {
        JSONObject extra = findAuction(params.get("auction_uid"), null);
        if (extra == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "活动不存在");
        }
        return MallApi.ok(auctionState(extra, api.userOf(params)));
    }

    private JSONObject auctionRisingBid(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject extra = findAuction(null, params.get("sku_uid"));
        if (extra == null || extra.getInt("auction_type") != 1) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "活动不存在");
        }
        List<JSONObject> bids = TradeState.auction(extra.getString("auction_uid"));
        synchronized (bids) {
            JSONObject state = auctionState(extra, user);
            if (state.getInt("lifecycle") != 2) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "不在拍卖时间内");
            }
            long bid;
            try {
                bid = Long.parseLong(params.get("bid_price"));
            } catch (NumberFormatException e) {
                bid = 0;
            }
            long least = bids.isEmpty() ? state.getLong("price") : state.getLong("price") + extra.getLong("price_unit");
            if (bid < least) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "出价不能低于￥" + least / 100 + "." + String.format("%02d", least % 100));
            }
            bids.add(new JSONObject().put("user_id", user.getLong("id")).put("price", bid));
        }
        return MallApi.ok(new JSONObject());
    }

    private JSONObject auctionCutBid(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject extra = findAuction(null, params.get("sku_uid"));
        if (extra == null || extra.getInt("auction_type") == 1) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "活动不存在");
        }
        List<JSONObject> bids = TradeState.auction(extra.getString("auction_uid"));
        synchronized (bids) {
            JSONObject state = auctionState(extra, user);
            if (state.getInt("lifecycle") != 2) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, bids.isEmpty() ? "不在拍卖时间内" : "已被拍下");
            }
            bids.add(new JSONObject().put("user_id", user.getLong("id")).put("price", state.getLong("price")));
        }
        return MallApi.ok(new JSONObject());
    }

    // ---- settlement and order ----

    /** Priced order lines of a JSON list of {sku_uid, number, service_list}; null if one is unknown. */
    private JSONArray priced(JSONArray lines, JSONObject user) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject[] found = findSku(line.optString("sku_uid"));
            if (found == null && LotteryApi.of(api) != null) {
                found = LotteryApi.of(api).sku(line.optString("sku_uid"));
            }
            if (found == null) {
                found = PaymentApi.rechargeSku(data, line.optString("sku_uid"));
            }
            int number = line.optInt("number");
            if (found == null || number < 1) {
                return null;
            }
            JSONArray services = line.optJSONArray("service_list");
            long price = found[1].getLong("wireless_price");
            JSONObject activity = line.optJSONObject("activity_info");
            JSONObject barter = activity == null ? null : barterInfo(activity.optString("activity_uid"));
            if (barter != null && isTarget(barter, found[1].getString("sku_uid"))) {
                // an exchange item: its price is the offer's, once the base items reach the threshold
                if (spentOn(barter, activity.optJSONArray("item_list")) < barter.getLong("consume")) {
                    return null;
                }
                price = barter.getLong("discount_amount");
                number = 1;
            }
            JSONObject auction = findAuction(null, found[1].getString("sku_uid"));
            if (auction != null) {
                // an auction item: only its buyer orders it, one, at the price won
                JSONObject state = auctionState(auction, user);
                if (state.getInt("is_buyer") != 1) {
                    return null;
                }
                price = state.getLong("my_price");
                number = 1;
            }
            long unit = price + servicePrice(services);
            out.put(new JSONObject()
                    .put("sku_uid", found[1].getString("sku_uid"))
                    .put("item_uid", found[0].getString("item_uid"))
                    .put("item_sku_uid", found[1].getString("sku_uid"))
                    .put("item_name", found[0].getString("item_name"))
                    .put("icon_url", found[0].getString("icon_url"))
                    .put("item_image_url", found[1].getString("image_url"))
                    .put("sku_snapshot", skuSnapshot(found[1]))
                    .put("item_sku_desc", skuSnapshot(found[1]))
                    .put("number", number)
                    .put("item_type", found[0].getInt("item_type"))
                    .put("unit_price", unit)
                    .put("price", unit)
                    .put("total_price", unit * number)
                    .put("seller_id", found[0].getLong("seller_id"))
                    .put("payment_amount", unit * number)
                    .put("discount_amount", 0)
                    .put("service_list", services == null ? new JSONArray() : services)
                    .putOpt("higo_extra_info", found[0].optInt("higo_mark") == 1 ? found[0].optJSONObject("higo_extra_info") : null)
                    .put("stock_num", found[1].getLong("stock_num")));
        }
        return out;
    }

    private static long total(JSONArray priced) throws JSONException {
        long sum = 0;
        for (int i = 0; i < priced.length(); i++) {
            sum += priced.getJSONObject(i).getLong("payment_amount");
        }
        return sum;
    }

    /**
     * The cross-border tax of priced lines in a cross-border mall, as the app's detail and cart reckon it:
     * each cross-border line's goods × its item's tax_rate, cut to whole fen; none when it is no more
     * than the mall's tax_free_amount (免征).
     */
    private long tax(JSONArray lines) throws JSONException {
        long tax = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject higo = lines.getJSONObject(i).optJSONObject("higo_extra_info");
            if (higo != null) {
                tax += (long) (lines.getJSONObject(i).getLong("payment_amount") * (float) higo.getDouble("tax_rate"));
            }
        }
        JSONObject biz = data.bizInfo();
        JSONObject higoInfo = biz.optJSONObject("higo_info");
        return biz.optInt("higo_mark") == 1 && tax > (higoInfo == null ? 0 : higoInfo.optLong("tax_free_amount")) ? tax : 0;
    }

    /** The catalogue goods of priced lines by seller (lottery and recharge lines aside): what postage and coupons count. */
    private Map<Long, Long> goodsBySeller(JSONArray lines) throws JSONException {
        Map<Long, Long> goods = new java.util.TreeMap<>();
        for (int i = 0; i < lines.length(); i++) {
            if (findSku(lines.getJSONObject(i).getString("sku_uid")) != null) {
                goods.merge(lines.getJSONObject(i).getLong("seller_id"), lines.getJSONObject(i).getLong("payment_amount"), Long::sum);
            }
        }
        return goods;
    }

    /** Each seller's delivery_fee ("sellers" of the data) unless its goods reach its free_postage_amount. */
    private long deliveryFee(Map<Long, Long> goods) throws JSONException {
        long fee = 0;
        for (Map.Entry<Long, Long> seller : goods.entrySet()) {
            JSONObject terms = data.part("sellers").optJSONObject(String.valueOf(seller.getKey()));
            if (terms != null && seller.getValue() < terms.getLong("free_postage_amount")) {
                fee += terms.getLong("delivery_fee");
            }
        }
        return fee;
    }

    /**
     * The full-reduction (FullReductionTool) offers of the items behind priced lines that the lines
     * reach (what they spend on the offer's items, at its consume), each once: the offers
     * (direct_discount_list), their reduction, their gifts (a priced line each, at 0), and the postage
     * (delivery_fee) of the sellers that no reached offer with free_postage frees.
     */
    private JSONObject fullReduction(JSONArray lines, Map<Long, Long> goods, JSONObject user) throws JSONException {
        JSONArray reached = new JSONArray();
        JSONArray gifts = new JSONArray();
        Map<Long, Long> postage = new java.util.TreeMap<>(goods);
        Set<String> seen = new java.util.HashSet<>();
        long reduction = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject item = findItem(lines.getJSONObject(i).getString("item_uid"));
            JSONArray infos = item == null ? null : item.optJSONArray("discount_info_list");
            for (int j = 0; infos != null && j < infos.length(); j++) {
                JSONObject info = infos.getJSONObject(j);
                JSONObject activity = info.getJSONObject("market_activity");
                if (!"FullReductionTool".equals(activity.getString("tool_code")) || !seen.add(activity.getString("activity_uid"))
                        || spentOn(info, lines) < info.getLong("consume")) {
                    continue;
                }
                reached.put(info);
                reduction += info.getLong("discount_amount");
                if (info.optInt("free_postage") == 1) {
                    postage.remove(item.getLong("seller_id"));
                }
                JSONArray offered = info.optJSONArray("gift_list");
                for (int k = 0; offered != null && k < offered.length(); k++) {
                    JSONObject gift = findItem(offered.getJSONObject(k).getString("item_uid"));
                    JSONObject line = priced(new JSONArray().put(new JSONObject().put("number", 1)
                            .put("sku_uid", gift.getJSONArray("item_sku_list").getJSONObject(0).getString("sku_uid"))), user).getJSONObject(0);
                    line.remove("stock_num");
                    gifts.put(line.put("unit_price", 0).put("price", 0).put("total_price", 0).put("payment_amount", 0));
                }
            }
        }
        return new JSONObject().put("direct_discount_list", reached).put("reduction", reduction)
                .put("gift_list", gifts).put("delivery_fee", deliveryFee(postage));
    }

    private JSONObject settlement(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray lines = priced(new JSONArray(params.getOrDefault("order_item_list", "[]")), user);
        if (lines == null || lines.length() == 0) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "商品不存在");
        }
        Map<Long, Long> goods = goodsBySeller(lines);
        long goodsAmount = goods.values().stream().mapToLong(Long::longValue).sum();
        JSONObject offers = fullReduction(lines, goods, user);
        // no postage for a shop picked up at a store in a multi-shop checkout (delivery_type 2, which only it sends)
        long fee = "2".equals(params.get("delivery_type")) ? 0 : offers.getLong("delivery_fee");
        JSONObject info = new JSONObject()
                .put("total_price", total(lines))
                .put("goods_amount", goodsAmount)
                .put("delivery_fee", fee)
                .put("free_postage", fee == 0 ? 1 : 0)
                .put("saved_postage", 0)
                .put("discount_amount", offers.getLong("reduction"))
                .put("exchange_amount", 0)
                .put("member_discount_amount", 0)
                .put("item_list", lines)
                .put("gift_list", offers.getJSONArray("gift_list"))
                .put("discount_info_list", AccountApi.of(api) == null ? new JSONArray() : AccountApi.of(api).couponInfos(user, goodsAmount))
                .put("direct_discount_list", offers.getJSONArray("direct_discount_list"))
                .put("wealth_account_list", AccountApi.of(api) == null ? new JSONArray() : AccountApi.of(api).wealthOf(user))
                .put("higo_extra_info", new JSONObject().put("tax_rate", 0).put("final_tax_fee", tax(lines)));
        return MallApi.ok(new JSONObject().put("settlement_info", info));
    }

    private JSONObject orderAdd(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject asked = new JSONObject(params.getOrDefault("order", "{}"));
        JSONArray lines = priced(asked.optJSONArray("order_item_list") == null ? new JSONArray() : asked.getJSONArray("order_item_list"), user);
        if (lines == null || lines.length() == 0) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "商品不存在");
        }
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getInt("number") > lines.getJSONObject(i).getLong("stock_num")) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "库存不足");
            }
            lines.getJSONObject(i).remove("stock_num");
        }
        long userId = user.getLong("id");
        long amount = total(lines);
        Map<Long, Long> goods = goodsBySeller(lines);
        long goodsAmount = goods.values().stream().mapToLong(Long::longValue).sum();
        // a full-reduction offer the goods reach takes its reduction off, may free the postage and adds its gift
        JSONObject offers = fullReduction(lines, goods, user);
        long fee = "2".equals(params.get("delivery_type")) ? 0 : offers.getLong("delivery_fee");
        long reduction = offers.getLong("reduction");
        AccountApi account = AccountApi.of(api);
        // a coupon of the user's that these goods reach is taken off, then balance and points
        JSONArray coupons = asked.optJSONArray("coupon_list");
        String couponUid = coupons == null || coupons.length() == 0 ? null : coupons.getJSONObject(0).optString("coupon_uid");
        JSONObject coupon = couponUid == null || account == null ? null : account.usableCoupon(user, couponUid, goodsAmount);
        if (couponUid != null && coupon == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "优惠券不可用");
        }
        long couponAmount = coupon == null ? 0 : Math.min(coupon.getLong("discount_amount"), goodsAmount);
        long tax = tax(lines);
        long payable = amount + fee + tax - reduction - couponAmount;
        // balance (type 1, fen) and points (type 2, a count worth the account's exchange_rate fen each) pay part of it
        JSONArray wealths = asked.optJSONArray("wealth_account_list") == null ? new JSONArray() : asked.getJSONArray("wealth_account_list");
        long balance = 0;
        long points = 0;
        long pointsWorth = 0;
        for (int i = 0; i < wealths.length(); i++) {
            JSONObject w = wealths.getJSONObject(i);
            if (w.optInt("wealth_type") == 1) {
                balance += w.optLong("amount");
            } else if (w.optInt("wealth_type") == 2) {
                points += w.optLong("amount");
            }
        }
        JSONObject pointAccount = account == null ? null : account.wealthAccount(user, 2);
        if (points > 0) {
            pointsWorth = pointAccount == null ? 0 : (long) (points * pointAccount.optDouble("exchange_rate"));
            if (pointAccount == null || pointsWorth > payable * pointAccount.optInt("upper_limit") / 100) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "积分抵扣超过上限");
            }
        }
        if (balance < 0 || points < 0 || balance + pointsWorth > payable) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "抵扣金额有误");
        }
        JSONObject store = null;
        for (int i = 0; i < data.stores().length(); i++) {
            if (data.stores().getJSONObject(i).getString("store_uid").equals(asked.optString("store_uid"))) {
                store = data.stores().getJSONObject(i);
            }
        }
        int deliveryId = asked.optInt("delivery_id");
        if ((deliveryId == 2 || deliveryId == 3) && (store == null
                || !store.getBoolean(deliveryId == 2 ? "support_pick_up" : "support_delivery"))) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "门店不支持该配送方式");
        }
        long due = payable - balance - pointsWorth;
        boolean lottery = lines.getJSONObject(0).getInt("item_type") == 18;
        if (lottery && (due > 0 || lines.length() != 1)) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "请使用积分余额支付");
        }
        if (balance + points > 0) {
            if (account == null || !account.spend(user, 1, balance)) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "余额不足");
            }
            if (!account.spend(user, 2, points)) {
                account.spend(user, 1, -balance);
                return MallApi.fail(MallApi.BUSINESS_ERROR, "积分不足");
            }
        }
        String uid = TradeState.newUid();
        if (lottery && !LotteryApi.of(api).attend(user, lines.getJSONObject(0).getString("sku_uid"),
                lines.getJSONObject(0).getInt("number"), uid)) {
            account.spend(user, 1, -balance);
            account.spend(user, 2, -points);
            return MallApi.fail(MallApi.BUSINESS_ERROR, "夺宝人次不足");
        }
        if (coupon != null) {
            account.useCoupon(user, couponUid, goodsAmount);
        }
        JSONArray discounts = new JSONArray();
        if (reduction > 0) {
            discounts.put(new JSONObject().put("discount_code", "FullReductionTool").put("discount_desc", "满减").put("discount_amount", reduction));
        }
        if (coupon != null) {
            discounts.put(new JSONObject().put("discount_code", "coupon").put("discount_desc", coupon.getString("name")).put("discount_amount", couponAmount));
        }
        if (balance > 0) {
            discounts.put(new JSONObject().put("discount_code", "1").put("discount_desc", "余额抵扣").put("discount_amount", balance));
        }
        if (pointsWorth > 0) {
            discounts.put(new JSONObject().put("discount_code", "2").put("discount_desc", "积分抵扣").put("discount_amount", pointsWorth));
        }
        JSONArray items = new JSONArray(lines.toString());
        for (int i = 0; i < offers.getJSONArray("gift_list").length(); i++) {
            items.put(offers.getJSONArray("gift_list").get(i));
        }
        int orderType = lottery ? 7 : 1;
        int status = due == 0 ? TradeState.ORDER_PAID : TradeState.ORDER_UNPAID;
        JSONObject order = new JSONObject()
                .put("user_id", userId)
                .put("order_uid", uid)
                .put("order_sn", "SN" + uid)
                .put("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("order_status", status)
                .put("order_type", orderType)
                .put("total_amount", due)
                .put("pay_amount", due)
                .put("delivery_fee", fee)
                .put("higo_extra_info", new JSONObject().put("tax_rate", 0).put("final_tax_fee", tax))
                .put("delivery_id", deliveryId)
                .put("consignee_uid", asked.optString("consignee_uid", ""))
                .put("consignee", asked.optJSONObject("consignee") == null ? JSONObject.NULL : asked.getJSONObject("consignee"))
                .put("store_uid", asked.optString("store_uid", ""))
                .put("order_store", store == null ? JSONObject.NULL : new JSONObject().put("store_name", store.getString("store_name"))
                        .put("store_mobile", store.getString("phone")).put("store_address", store.getString("address")))
                .put("pickup_time", asked.optString("pickup_time", ""))
                .put("user_memo", asked.optString("user_memo", ""))
                .put("is_invoice", asked.optBoolean("is_invoice"))
                .put("source_type", asked.optInt("source_type"))
                .put("attach_info", asked.optString("attach_info", ""))
                .put("payment_id", asked.optInt("payment_id"))
                .put("order_item_list", items)
                .put("coupon_list", coupon == null ? new JSONArray() : new JSONArray().put(coupon))
                .put("wealth_account_list", wealths)
                .put("order_discount_list", discounts);
        List<JSONObject> orders = TradeState.orders(userId);
        synchronized (orders) {
            orders.add(order);
        }
        if (asked.optInt("source_type") == 1) {
            // bought from the cart: those lines leave the cart
            List<JSONObject> cart = TradeState.cart(userId);
            synchronized (cart) {
                for (int i = 0; i < lines.length(); i++) {
                    String sku = lines.getJSONObject(i).getString("sku_uid");
                    cart.removeIf(l -> l.optString("sku_uid").equals(sku));
                }
            }
        }
        return MallApi.ok(new JSONObject().put("order_uid", uid).put("order_status", String.valueOf(status)).put("order_type", orderType));
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
