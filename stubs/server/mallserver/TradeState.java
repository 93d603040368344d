/*
 * Stand-in for the mall's trade store: the in-memory state that the trade endpoints share, kept in
 * static fields so that every endpoint class of the server stand-in (TradeApi, and the order
 * endpoints, which read and change the orders) sees the same data for the life of the JVM.
 *   collections: user id → collected item_uids;
 *   carts:       user id → cart lines (JSON objects: cart_item_uid, sku_uid, number, service_list);
 *   orders:      user id → orders in creation order (JSON objects in the fields of the app's MKOrder,
 *                plus "user_id"); order_status 10 = waiting for payment, 30 = paid (nothing to pay);
 *   seckills:    seckill_uid or group_buy_uid → user ids who took a unit (one each);
 *   auctions:    auction_uid → bids in order (JSON {user_id, price}); a falling auction's one bid is its sale;
 *   payGroups:   a multi-shop submission's pay uid → its unpaid orders, paid together (MultiShopApi).
 * Uids come from one counter. orders() is public so that tests can check what the server holds.
 */
package mallserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class TradeState {

    static final int ORDER_UNPAID = 10;
    static final int ORDER_PAID = 30;

    static final Map<Long, Set<String>> collections = new ConcurrentHashMap<>();
    static final Map<Long, List<JSONObject>> carts = new ConcurrentHashMap<>();
    static final Map<Long, List<JSONObject>> orders = new ConcurrentHashMap<>();
    static final Map<String, Set<Long>> seckills = new ConcurrentHashMap<>();
    static final Map<String, List<JSONObject>> auctions = new ConcurrentHashMap<>();
    /** A multi-shop submission's pay uid → its orders that were then still to pay (one payment pays them). */
    static final Map<String, List<JSONObject>> payGroups = new ConcurrentHashMap<>();
    private static final AtomicLong uids = new AtomicLong(5000);

    private TradeState() {
    }

    static String newUid() {
        return String.valueOf(uids.incrementAndGet());
    }

    /** A pay group as one order to pay: its uid, user, channel, the sum its unpaid orders are due; null if none. */
    static JSONObject payGroup(String uid) throws JSONException {
        List<JSONObject> members = uid == null ? null : payGroups.get(uid);
        if (members == null) {
            return null;
        }
        long due = 0;
        for (JSONObject order : members) {
            due += order.getInt("order_status") == ORDER_UNPAID ? order.getLong("pay_amount") : 0;
        }
        return new JSONObject().put("order_uid", uid).put("order_sn", "SN" + uid).put("user_id", members.get(0).getLong("user_id"))
                .put("payment_id", members.get(0).optInt("payment_id")).put("pay_amount", due).put("total_amount", due)
                .put("order_status", due > 0 ? ORDER_UNPAID : ORDER_PAID);
    }

    static synchronized Set<String> collection(long userId) {
        return collections.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    static synchronized List<JSONObject> cart(long userId) {
        return carts.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    public static synchronized List<JSONObject> orders(long userId) {
        return orders.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    static synchronized Set<Long> seckill(String seckillUid) {
        return seckills.computeIfAbsent(seckillUid, k -> new LinkedHashSet<>());
    }

    static synchronized List<JSONObject> auction(String auctionUid) {
        return auctions.computeIfAbsent(auctionUid, k -> new ArrayList<>());
    }
}
