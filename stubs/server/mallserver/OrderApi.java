/*
 * Stand-in for the mall's API: order endpoints (list, detail, cancel, delete, confirm receipt, pay type
 * and payment params, delivery tracking, item comments, refunds, the Mine page's order counts). Orders
 * live in TradeState (user id → orders, JSON objects in the fields of the app's MKOrder); ORDER_ADD
 * writes there too. The "orders" list of
 * mall-data.json seeds a few orders (each with its "user_id") in different statuses when the server
 * starts; seed() puts them back as they were in the data file.
 * A refund application marks its item refund_status 1 (applied for); refund_mark=1 lists such orders.
 * Statuses: 10 unpaid → cancel → 20; 40 shipped → receipt → 50; 50 → comment → 60; 20/21/50/60/80 may be
 * deleted. Payment params are made up per channel; the channel stand-ins answer unpaid unless a test
 * sets otherwise. Alipay's params carry the notify_url that a paid answer calls (PaymentApi).
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class OrderApi {

    private static final List<Integer> DELETABLE = Arrays.asList(20, 21, 50, 60, 80);
    private static final List<String> PAY_TYPES = Arrays.asList("1", "2", "3", "7", "9");

    private static JSONArray seeds = new JSONArray();

    private final MallData data;

    private OrderApi(MallData data) {
        this.data = data;
    }

    static void register(MallApi api, MallData data) {
        try {
            seeds = data.orders();
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException("bad orders in mall-data.json", e);
        }
        OrderApi order = new OrderApi(data);
        api.userEndpoint("/trade/order/list", order::list);
        api.userEndpoint("/trade/order/get", order::get);
        api.userEndpoint("/trade/order/cancel", order::cancel);
        api.userEndpoint("/trade/order/delete", order::delete);
        api.userEndpoint("/trade/order/receipt", order::receipt);
        api.userEndpoint("/trade/order/pay_type/update", order::updatePayType);
        api.userEndpoint("/trade/order/payment_url/get", order::payment);
        api.userEndpoint("/trade/order/delivery_info/list", order::deliveryInfo);
        api.userEndpoint("/trade/order/item/comment/add", order::commentAdd);
        api.userEndpoint("/trade/order/statistic/get", order::statistic);
        api.userEndpoint("/trade/refund/reason/list", order::refundReasons);
        api.userEndpoint("/trade/refund/apply", order::refundApply);
    }

    /** Puts the data file's orders back into TradeState as they are written there. */
    static void seed() throws JSONException {
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject order = new JSONObject(seeds.getJSONObject(i).toString());
            String uid = order.getString("order_uid");
            List<JSONObject> orders = TradeState.orders(order.getLong("user_id"));
            synchronized (orders) {
                orders.removeIf(o -> o.optString("order_uid").equals(uid));
                orders.add(order);
            }
        }
    }

    // ---- endpoints ----

    private JSONObject list(Map<String, String> params, JSONObject user) throws JSONException {
        int status = parseInt(params.get("order_status"));
        boolean refunds = "1".equals(params.get("refund_mark"));
        int offset = Math.max(0, parseInt(params.get("offset")));
        int count = Math.max(0, parseInt(params.get("count")));
        List<JSONObject> matching = new ArrayList<>();
        List<JSONObject> orders = TradeState.orders(user.getLong("id"));
        synchronized (orders) {
            for (JSONObject order : orders) {
                if (refunds ? hasRefund(order) : status == 0 || order.getInt("order_status") == status) {
                    matching.add(order);
                }
            }
        }
        // newest first
        matching.sort((a, b) -> b.optString("order_time").compareTo(a.optString("order_time")));
        JSONArray page = new JSONArray();
        for (int i = offset; i < matching.size() && i < offset + count; i++) {
            page.put(shown(matching.get(i)));
        }
        return MallApi.ok(new JSONObject().put("order_list", page).put("total_count", matching.size()));
    }

    private JSONObject get(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject order = find(user, params.get("order_uid"));
        if (order == null) {
            return notFound();
        }
        return MallApi.ok(new JSONObject().put("order", shown(order)));
    }

    private JSONObject cancel(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject order = find(user, params.get("order_uid"));
        if (order == null) {
            return notFound();
        }
        synchronized (order) {
            if (order.getInt("order_status") != TradeState.ORDER_UNPAID) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "订单当前状态不能取消");
            }
            order.put("order_status", 20);
        }
        return MallApi.ok(new JSONObject());
    }

    private JSONObject delete(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject order = find(user, params.get("order_uid"));
        if (order == null) {
            return notFound();
        }
        if (!DELETABLE.contains(order.getInt("order_status"))) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "订单当前状态不能删除");
        }
        List<JSONObject> orders = TradeState.orders(user.getLong("id"));
        synchronized (orders) {
            orders.remove(order);
        }
        return MallApi.ok(new JSONObject());
    }

    private JSONObject receipt(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray uids = new JSONArray(params.getOrDefault("order_uid_list", "[]"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < uids.length(); i++) {
            JSONObject order = find(user, uids.getString(i));
            if (order == null) {
                return notFound();
            }
            if (order.getInt("order_status") != 40) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "订单当前状态不能确认收货");
            }
            found.add(order);
        }
        if (found.isEmpty()) {
            return notFound();
        }
        for (JSONObject order : found) {
            order.put("order_status", 50);
        }
        return MallApi.ok(new JSONObject());
    }

    private JSONObject updatePayType(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject order = find(user, params.get("order_uid"));
        if (order == null) {
            return notFound();
        }
        String payType = params.get("pay_type");
        if (!PAY_TYPES.contains(payType)) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "不支持的支付方式");
        }
        if (order.getInt("order_status") != TradeState.ORDER_UNPAID) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "订单无需支付");
        }
        order.put("payment_id", Integer.parseInt(payType));
        return MallApi.ok(new JSONObject());
    }

    /** The amount due and the params of the order's (or pay group's) chosen channel (the pay_type asked must be it). */
    private JSONObject payment(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject order = find(user, params.get("order_uid"));
        JSONObject group = TradeState.payGroup(params.get("order_uid"));
        order = order == null && group != null && group.getLong("user_id") == user.getLong("id") ? group : order;
        if (order == null) {
            return notFound();
        }
        if (order.getInt("order_status") != TradeState.ORDER_UNPAID) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "订单无需支付");
        }
        String payType = params.get("pay_type");
        if (!String.valueOf(order.optInt("payment_id")).equals(payType)) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "支付方式与订单不符");
        }
        String uid = order.getString("order_uid");
        long amount = order.optLong("pay_amount", order.getLong("total_amount"));
        JSONObject pay = new JSONObject();
        switch (payType) {
            case "1":
                pay.put("param", "out_trade_no=\"" + uid + "\"&total_fee=\"" + amount / 100 + "." + String.format("%02d", amount % 100)
                        + "\"&subject=\"" + order.getString("order_sn") + "\"&notify_url=\"" + data.part("payment").getString("notify_url")
                        + "\"&sign=\"" + MallApi.md5(uid + amount) + "\"");
                break;
            case "2":
                pay.put("appid", "wx_stand_in").put("partnerid", "1000000001").put("prepayid", "wx" + uid)
                        .put("package", "Sign=WXPay").put("noncestr", MallApi.md5(uid).substring(0, 16))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", MallApi.md5("wx" + uid + amount));
                break;
            case "3":
                pay.put("tn", "tn" + uid);
                break;
            default:
                pay.put("param", uid);
                break;
        }
        return MallApi.ok(new JSONObject().put("pay_amount", amount).put("params", pay));
    }

    private JSONObject deliveryInfo(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject order = find(user, params.get("order_uid"));
        if (order == null) {
            return notFound();
        }
        JSONArray deliveries = order.optJSONArray("delivery_info_list");
        return MallApi.ok(new JSONObject().put("delivery_info_list", deliveries == null ? new JSONArray() : deliveries));
    }

    /** Comments of a received (status 50) order's items; with them the order becomes commented (60). */
    private JSONObject commentAdd(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray comments = new JSONArray(params.getOrDefault("comment_list", "[]"));
        if (comments.length() == 0) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "请填写评价");
        }
        JSONObject order = find(user, comments.getJSONObject(0).optString("order_uid"));
        if (order == null) {
            return notFound();
        }
        if (order.getInt("order_status") != 50) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "订单当前状态不能评价");
        }
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            if (!comment.optString("order_uid").equals(order.getString("order_uid"))
                    || !hasSku(order, comment.optString("sku_uid"))) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "评价的商品不在订单中");
            }
            if (comment.optString("content").trim().isEmpty()) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "请填写评价内容");
            }
        }
        order.put("comment_list", comments);
        order.put("order_status", 60);
        return MallApi.ok(new JSONObject());
    }

    /** Order counts for the Mine page badges: unpaid, paid (to ship), shipped, received, in refund. */
    private JSONObject statistic(Map<String, String> params, JSONObject user) throws JSONException {
        int[] counts = new int[5];
        List<JSONObject> orders = TradeState.orders(user.getLong("id"));
        synchronized (orders) {
            for (JSONObject order : orders) {
                int index = Arrays.asList(10, 30, 40, 50).indexOf(order.getInt("order_status"));
                if (index >= 0) {
                    counts[index]++;
                }
                if (hasRefund(order)) {
                    counts[4]++;
                }
            }
        }
        return MallApi.ok(new JSONObject().put("initial_order_num", counts[0]).put("payed_order_num", counts[1])
                .put("delivered_order_num", counts[2]).put("receipted_order_num", counts[3]).put("refunding_order_num", counts[4]));
    }

    private JSONObject refundReasons(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray reasons = data.refundReasons().optJSONArray(String.valueOf(parseInt(params.get("refund_type"))));
        if (reasons == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "不支持的退款类型");
        }
        return MallApi.ok(new JSONObject().put("reason_list", reasons));
    }

    /**
     * A refund of one item of a paid order: type 10 only while the item is not shipped, 20/30 once it
     * is; the amount at most what was paid for the item; an item already in refund can't apply again
     * (after a refusal, status 3, it can).
     */
    private JSONObject refundApply(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject order = find(user, params.get("order_uid"));
        if (order == null) {
            return notFound();
        }
        if (!Arrays.asList(30, 40, 50, 60).contains(order.getInt("order_status"))) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "订单当前状态不能退款");
        }
        JSONObject item = null;
        JSONArray items = order.getJSONArray("order_item_list");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("sku_uid").equals(params.get("sku_uid"))) {
                item = items.getJSONObject(i);
            }
        }
        if (item == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "退款的商品不在订单中");
        }
        int type = parseInt(params.get("refund_type"));
        boolean shipped = item.optInt("delivery_mark") != 0;
        if (type == 10 ? shipped : !(shipped && (type == 20 || type == 30))) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "退款类型与发货状态不符");
        }
        int refundStatus = item.optInt("refund_status");
        if (refundStatus != 0 && refundStatus != 3) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "该商品已在退款中");
        }
        long amount;
        try {
            amount = Long.parseLong(params.get("refund_amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || amount > item.optLong("payment_amount")) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "退款金额不正确");
        }
        if (params.getOrDefault("reason", "").isEmpty()) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "请选择退款原因");
        }
        item.put("refund_status", 1);
        item.put("refund", new JSONObject().put("refund_type", type).put("item_state", params.getOrDefault("item_state", ""))
                .put("reason", params.get("reason")).put("refund_amount", amount).put("refund_desc", params.getOrDefault("refund_desc", ""))
                .put("photo_list", new JSONArray(params.getOrDefault("photo_list", "[]"))));
        return MallApi.ok(new JSONObject());
    }

    // ---- helpers ----

    private static JSONObject find(JSONObject user, String orderUid) throws JSONException {
        List<JSONObject> orders = TradeState.orders(user.getLong("id"));
        synchronized (orders) {
            for (JSONObject order : orders) {
                if (order.optString("order_uid").equals(orderUid)) {
                    return order;
                }
            }
        }
        return null;
    }

    /** The order as the app reads it: without the server's own keys. */
    private static JSONObject shown(JSONObject order) throws JSONException {
        JSONObject copy = new JSONObject(order.toString());
        copy.remove("user_id");
        copy.remove("delivery_info_list");
        copy.remove("comment_list");
        return copy;
    }

    private static boolean hasRefund(JSONObject order) throws JSONException {
        JSONArray items = order.optJSONArray("order_item_list");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).optInt("refund_status") != 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSku(JSONObject order, String skuUid) throws JSONException {
        JSONArray items = order.optJSONArray("order_item_list");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).optString("sku_uid").equals(skuUid)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject notFound() throws JSONException {
        return MallApi.fail(MallApi.BUSINESS_ERROR, "订单不存在");
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
