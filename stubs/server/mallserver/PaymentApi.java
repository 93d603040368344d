/*
 * Stand-in for the mall's API: what pay channels tell the mall and the balance recharge. A channel
 * that took a payment calls the notify endpoint (the notify_url of the payment params, with the
 * order's out_trade_no, total_fee and the params' sign, no api_sign): the order is paid (status 30),
 * a multi-shop submission's pay group pays its orders still unpaid, and a recharge order credits its
 * amount to the user's balance and joins the user's recharge history. The recharge offers are the
 * data file's "payment"."recharge_items"; an offer's sku orders at its real_amount (through the order
 * endpoints, TradeApi) and credits its amount.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PaymentApi {

    private final MallApi api;
    private final MallData data;
    /** user id → recharge records, the newest first. */
    private final Map<Long, List<JSONObject>> history = new ConcurrentHashMap<>();

    private PaymentApi(MallApi api, MallData data) {
        this.api = api;
        this.data = data;
    }

    static void register(MallApi api, MallData data) {
        PaymentApi payment = new PaymentApi(api, data);
        api.endpoint("/marketing/virtual_wealth/item/list", payment::rechargeItems);
        api.userEndpoint("/marketing/virtual_wealth/recharge/record/list", payment::rechargeHistory);
        api.notifyEndpoint("/trade/order/pay/notify", payment::notify);
    }

    private static JSONArray offers(MallData data) throws JSONException {
        return data.part("payment").getJSONArray("recharge_items");
    }

    /** {item, sku} of a recharge offer's sku_uid, as priced orders read them; null if none. */
    static JSONObject[] rechargeSku(MallData data, String skuUid) throws JSONException {
        JSONArray offers = offers(data);
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (offer.getString("sku_uid").equals(skuUid)) {
                String name = "余额充值" + offer.getLong("amount") / 100 + "元";
                JSONObject item = new JSONObject().put("item_uid", skuUid).put("item_name", name).put("icon_url", "")
                        .put("item_type", offer.getInt("item_type")).put("seller_id", 0).put("recharge_amount", offer.getLong("amount"));
                JSONObject sku = new JSONObject().put("sku_uid", skuUid).put("wireless_price", offer.getLong("real_amount"))
                        .put("image_url", "").put("stock_num", Integer.MAX_VALUE).put("sku_property_list", new JSONArray());
                return new JSONObject[]{item, sku};
            }
        }
        return null;
    }

    private JSONObject rechargeItems(Map<String, String> params, JSONObject none) throws JSONException {
        return MallApi.ok(new JSONObject().put("item_list", offers(data)));
    }

    private synchronized JSONObject rechargeHistory(Map<String, String> params, JSONObject user) throws JSONException {
        List<JSONObject> records = history.getOrDefault(user.getLong("id"), new ArrayList<>());
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int count = Integer.parseInt(params.getOrDefault("count", "20"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < records.size() && i < offset + count; i++) {
            page.put(records.get(i));
        }
        return MallApi.ok(new JSONObject().put("record_list", page).put("total_count", records.size()));
    }

    /** out_trade_no, total_fee (yuan, as the params gave it), sign (the params' sign). */
    private synchronized JSONObject notify(Map<String, String> params, JSONObject none) throws JSONException {
        String uid = params.getOrDefault("out_trade_no", "");
        JSONObject group = TradeState.payGroup(uid);
        if (group != null) {
            if (!MallApi.md5(uid + group.getLong("pay_amount")).equals(params.get("sign"))) {
                return MallApi.fail(MallApi.SIGN_ERROR, "签名错误");
            }
            String paid = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (JSONObject order : TradeState.payGroups.get(uid)) {
                if (order.getInt("order_status") == TradeState.ORDER_UNPAID) {
                    order.put("order_status", TradeState.ORDER_PAID).put("pay_time", paid);
                }
            }
            return MallApi.ok(new JSONObject());
        }
        for (Map.Entry<Long, List<JSONObject>> entry : TradeState.orders.entrySet()) {
            for (JSONObject order : entry.getValue()) {
                if (!order.optString("order_uid").equals(uid)) {
                    continue;
                }
                long amount = order.optLong("pay_amount", order.getLong("total_amount"));
                if (!MallApi.md5(uid + amount).equals(params.get("sign"))) {
                    return MallApi.fail(MallApi.SIGN_ERROR, "签名错误");
                }
                if (order.getInt("order_status") != TradeState.ORDER_UNPAID) {
                    return MallApi.fail(MallApi.BUSINESS_ERROR, "订单无需支付");
                }
                String paid = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                order.put("order_status", TradeState.ORDER_PAID).put("pay_time", paid);
                JSONObject line = order.getJSONArray("order_item_list").getJSONObject(0);
                JSONObject[] offer = rechargeSku(data, line.getString("sku_uid"));
                if (offer != null) {
                    long credit = offer[0].getLong("recharge_amount") * line.getInt("number");
                    AccountApi.of(api).credit(data.findUser(entry.getKey()), 1, credit);
                    history.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(0, new JSONObject()
                            .put("order_sn", order.getString("order_sn")).put("amount", credit).put("real_amount", amount)
                            .put("pay_time", paid).put("pay_type", order.optInt("payment_id")));
                }
                return MallApi.ok(new JSONObject());
            }
        }
        return MallApi.fail(MallApi.BUSINESS_ERROR, "订单不存在");
    }
}
