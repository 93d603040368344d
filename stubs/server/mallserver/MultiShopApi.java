/*
 * Stand-in for the mall's API: the multi-shop cart and checkout. The cart is the user's one cart of
 * TradeState, split by the shop of each item (the catalogue's shop_info); a shop's settlement and its
 * order are those of the single-shop path (the settlement and order add endpoints registered before),
 * one per shop, so they are priced and paid alike; a coupon of the user's is offered to one shop only. One order add makes one order per shop: the balance
 * and points the call names pay the orders in turn, the answer names the first order still to pay (else
 * the first), or a pay group (TradeState) when several are, paid by one payment; if one order fails the
 * ones made before are taken back with what they took.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MultiShopApi {

    private final MallApi api;
    private final MallData data;

    private MultiShopApi(MallApi api, MallData data) {
        this.api = api;
        this.data = data;
    }

    static void register(MallApi api, MallData data) {
        MultiShopApi multi = new MultiShopApi(api, data);
        api.userEndpoint("/trade/multishop/cart/item/list", multi::cartList);
        api.userEndpoint("/trade/order/multiple/settlement/get", multi::settlement);
        api.userEndpoint("/trade/multishop/order/add", multi::orderAdd);
    }

    /** The shop_info of the item behind a sku, null if the sku is unknown. */
    private JSONObject shopOf(String skuUid) throws JSONException {
        JSONArray items = data.items();
        for (int i = 0; i < items.length(); i++) {
            JSONArray skus = items.getJSONObject(i).getJSONArray("item_sku_list");
            for (int j = 0; j < skus.length(); j++) {
                if (skus.getJSONObject(j).getString("sku_uid").equals(skuUid)) {
                    return items.getJSONObject(i).optJSONObject("shop_info");
                }
            }
        }
        return null;
    }

    /** Answers as the endpoint registered for the path, with these params. */
    private JSONObject call(String path, Map<String, String> params, JSONObject user) throws JSONException {
        return api.endpoint(path).answer(params, user);
    }

    private static boolean failed(JSONObject reply) {
        return !MallApi.SUCCESS.equals(reply.optString("code"));
    }

    private JSONObject cartList(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject reply = call("/trade/cart/item/list", params, user);
        if (failed(reply)) {
            return reply;
        }
        JSONArray lines = reply.getJSONObject("data").getJSONArray("cart_item_list");
        Map<String, JSONObject> shops = new LinkedHashMap<>();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject shop = shopOf(line.getString("sku_uid"));
            String id = shop == null ? line.getString("seller_id") : shop.getString("shop_id");
            JSONObject shopCart = shops.get(id);
            if (shopCart == null) {
                shopCart = new JSONObject().put("shop_id", Long.parseLong(id))
                        .put("shop_name", shop == null ? "" : shop.getString("shop_name")).put("item_list", new JSONArray());
                shops.put(id, shopCart);
            }
            shopCart.getJSONArray("item_list").put(line);
        }
        JSONArray list = new JSONArray();
        for (JSONObject shopCart : shops.values()) {
            Map<String, String> asked = new HashMap<>(params);
            asked.put("cart_item_list", shopCart.getJSONArray("item_list").toString());
            JSONObject infos = call("/market/cart/discount_info/list", asked, user);
            shopCart.put("discount_info_list", failed(infos) ? new JSONArray() : infos.getJSONObject("data").getJSONArray("discount_info_list"));
            list.put(shopCart);
        }
        return MallApi.ok(new JSONObject().put("shop_cart_list", list));
    }

    private JSONObject settlement(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray shops = new JSONArray(params.getOrDefault("shop_item_list", "[]"));
        JSONArray infos = new JSONArray();
        JSONArray wealth = new JSONArray();
        Set<String> offered = new HashSet<>();
        long total = 0;
        long deliveryFee = 0;
        long tax = 0;
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shopItem = shops.getJSONObject(i);
            JSONArray lines = shopItem.optJSONArray("order_item_list");
            JSONObject shop = lines == null || lines.length() == 0 ? null : shopOf(lines.getJSONObject(0).optString("sku_uid"));
            if (shop == null) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "商品不存在");
            }
            Map<String, String> asked = new HashMap<>(params);
            asked.put("order_item_list", lines.toString());
            asked.put("delivery_type", String.valueOf(shopItem.optInt("delivery_type", 1)));
            asked.put("seller_id", shop.getString("seller_id"));
            JSONObject reply = call("/trade/order/settlement/get", asked, user);
            if (failed(reply)) {
                return reply;
            }
            JSONObject info = reply.getJSONObject("data").getJSONObject("settlement_info");
            offerOnce(info, offered);
            JSONObject support = call("/store/config/delivery_type_support/get", asked, user).optJSONObject("data");
            infos.put(new JSONObject().put("shop_info", shop).put("settlement_info", info)
                    .put("support_delivery", support != null && support.optBoolean("support_delivery") ? 1 : 0)
                    .put("support_pick_up", support != null && support.optBoolean("support_pick_up") ? 1 : 0));
            total += info.optLong("total_price");
            deliveryFee += info.optLong("delivery_fee");
            JSONObject higo = info.optJSONObject("higo_extra_info");
            tax += higo == null ? 0 : higo.optLong("final_tax_fee");
            wealth = info.optJSONArray("wealth_account_list") == null ? wealth : info.getJSONArray("wealth_account_list");
        }
        if (infos.length() == 0) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "商品不存在");
        }
        return MallApi.ok(new JSONObject().put("settlement_info_list", infos).put("wealth_account_list", wealth)
                .put("total_price", total).put("delivery_fee", deliveryFee).put("final_tax_fee", tax));
    }

    /**
     * A coupon of the user's serves one order: a shop is offered those the shops before it were not.
     * The discount the shop's settlement names includes its first coupon, which the app takes by default.
     */
    private static void offerOnce(JSONObject info, Set<String> offered) throws JSONException {
        JSONArray infos = info.optJSONArray("discount_info_list");
        JSONArray kept = new JSONArray();
        for (int i = 0; infos != null && i < infos.length(); i++) {
            JSONArray coupons = infos.getJSONObject(i).optJSONArray("available_coupon_list");
            String uid = coupons == null || coupons.length() == 0 ? null : coupons.getJSONObject(0).optString("coupon_uid");
            if (uid == null || offered.add(uid)) {
                kept.put(infos.getJSONObject(i));
            }
        }
        info.put("discount_info_list", kept);
        JSONArray first = kept.length() == 0 ? null : kept.getJSONObject(0).optJSONArray("available_coupon_list");
        if (first != null && first.length() > 0) {
            info.put("discount_amount", info.optLong("discount_amount") + first.getJSONObject(0).optLong("discount_amount"));
        }
    }

    private JSONObject orderAdd(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray orders = new JSONArray(params.getOrDefault("order_list", "[]"));
        if (orders.length() == 0) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "商品不存在");
        }
        long balance = parseLong(params.get("use_balance_amount"));
        long points = parseLong(params.get("use_point_amount"));
        JSONObject pointAccount = AccountApi.of(api) == null ? null : AccountApi.of(api).wealthAccount(user, 2);
        double rate = pointAccount == null ? 0 : pointAccount.optDouble("exchange_rate", 0);
        int upperLimit = pointAccount == null ? 0 : pointAccount.optInt("upper_limit");
        long userId = user.getLong("id");
        List<JSONObject> cart = TradeState.cart(userId);
        List<JSONObject> cartBefore;
        synchronized (cart) {
            cartBefore = new ArrayList<>(cart);
        }
        List<JSONObject> made = new ArrayList<>();
        JSONObject first = null;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            Map<String, String> asked = new HashMap<>(params);
            JSONArray lines = order.optJSONArray("order_item_list");
            asked.put("order_item_list", lines == null ? "[]" : lines.toString());
            asked.put("delivery_type", String.valueOf(order.optInt("delivery_id", 1)));
            JSONObject settled = call("/trade/order/settlement/get", asked, user);
            JSONArray kept = failed(settled) ? lines : withoutGifts(lines, settled.getJSONObject("data").getJSONObject("settlement_info"));
            if (kept != lines) {
                order.put("order_item_list", kept);
                asked.put("order_item_list", kept.toString());
                settled = call("/trade/order/settlement/get", asked, user);
            }
            JSONObject reply = settled;
            if (!failed(settled)) {
                // this order's part of the balance and points: what is left of them, up to what it costs
                // (goods, postage and tax less its coupon), points up to their share of that
                JSONObject info = settled.getJSONObject("data").getJSONObject("settlement_info");
                JSONArray coupons = order.optJSONArray("coupon_list");
                long coupon = coupons == null || coupons.length() == 0 ? 0 : coupons.getJSONObject(0).optLong("discount_amount");
                JSONObject higo = info.optJSONObject("higo_extra_info");
                long amount = info.optLong("total_price") + info.optLong("delivery_fee") + (higo == null ? 0 : higo.optLong("final_tax_fee")) - info.optLong("discount_amount") - Math.min(coupon, info.optLong("total_price"));
                long usedBalance = Math.min(balance, amount);
                long usedPoints = rate <= 0 ? 0 : Math.min(points, (long) (Math.min(amount - usedBalance, amount * upperLimit / 100) / rate));
                JSONArray used = new JSONArray();
                if (usedBalance > 0) {
                    used.put(new JSONObject().put("wealth_type", 1).put("amount", usedBalance));
                }
                if (usedPoints > 0) {
                    used.put(new JSONObject().put("wealth_type", 2).put("amount", usedPoints));
                }
                order.put("wealth_account_list", used).put("payment_id", parseLong(params.get("payment_id")))
                        .put("source_type", order.optInt("source_type", 0) == 0 ? 1 : order.getInt("source_type"));
                asked.put("order", order.toString());
                reply = call("/trade/order/add", asked, user);
                if (!failed(reply)) {
                    balance -= usedBalance;
                    points -= usedPoints;
                    made.add(new JSONObject().put("order_uid", reply.getJSONObject("data").getString("order_uid"))
                            .put("balance", usedBalance).put("points", usedPoints));
                    // the answer names an order still to pay, if one is
                    first = first == null || paid(first) && !paid(reply) ? reply : first;
                }
            }
            if (failed(reply)) {
                takeBack(user, made, cartBefore);
                return reply;
            }
        }
        List<JSONObject> unpaid = new ArrayList<>();
        List<JSONObject> stored = TradeState.orders(userId);
        synchronized (stored) {
            for (JSONObject order : stored) {
                for (JSONObject m : made) {
                    if (order.optString("order_uid").equals(m.getString("order_uid")) && order.getInt("order_status") == TradeState.ORDER_UNPAID) {
                        unpaid.add(order);
                    }
                }
            }
        }
        if (unpaid.size() < 2) {
            return first;
        }
        String payUid = TradeState.newUid();
        TradeState.payGroups.put(payUid, unpaid);
        return MallApi.ok(new JSONObject(first.getJSONObject("data").toString()).put("order_uid", payUid));
    }

    /** The lines less one of each gift the settlement names (the app sends a shop's gifts as lines; the order adds them); the lines if none. */
    private static JSONArray withoutGifts(JSONArray lines, JSONObject info) throws JSONException {
        JSONArray gifts = info.getJSONArray("gift_list");
        JSONArray kept = gifts.length() == 0 ? lines : new JSONArray(lines.toString());
        for (int g = 0; g < gifts.length(); g++) {
            for (int i = kept.length() - 1; i >= 0; i--) {
                if (kept.getJSONObject(i).optString("sku_uid").equals(gifts.getJSONObject(g).getString("sku_uid"))) {
                    kept.remove(i);
                    break;
                }
            }
        }
        return kept;
    }

    /** Drops the orders made, gives back the balance, points and coupons they took and puts the cart back. */
    private void takeBack(JSONObject user, List<JSONObject> made, List<JSONObject> cartBefore) throws JSONException {
        List<JSONObject> orders = TradeState.orders(user.getLong("id"));
        JSONArray held = AccountApi.of(api).couponsOf(user);
        for (JSONObject m : made) {
            synchronized (orders) {
                for (JSONObject o : orders) {
                    JSONArray used = o.optString("order_uid").equals(m.optString("order_uid")) ? o.getJSONArray("coupon_list") : new JSONArray();
                    for (int i = 0; i < used.length(); i++) {
                        for (int j = 0; j < held.length(); j++) {
                            if (held.getJSONObject(j).getString("coupon_uid").equals(used.getJSONObject(i).getString("coupon_uid"))) {
                                held.getJSONObject(j).put("status", 30);
                            }
                        }
                    }
                }
                orders.removeIf(o -> o.optString("order_uid").equals(m.optString("order_uid")));
            }
            AccountApi.of(api).spend(user, 1, -m.getLong("balance"));
            AccountApi.of(api).spend(user, 2, -m.getLong("points"));
        }
        List<JSONObject> cart = TradeState.cart(user.getLong("id"));
        synchronized (cart) {
            cart.clear();
            cart.addAll(cartBefore);
        }
    }

    private static boolean paid(JSONObject reply) throws JSONException {
        return String.valueOf(TradeState.ORDER_PAID).equals(reply.getJSONObject("data").optString("order_status"));
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
