/*
 * Stand-in for the mall's API: lottery endpoints. The rounds ("crowd funding") come from the data
 * file's "lotteries"; their join records, the codes each join holds, and each user's deleted
 * history entries are kept in memory. A round's codes are numbered from 10000001 in join order. A
 * round that fills waits for its draw ("draw_after_ms" after it fills, or after the server starts
 * for a round full in the data file; 3 minutes if not given); once that time has passed it is drawn
 * by the rule that the rule screen (LotteryRuleAct) states: the winning code is (A + B) mod the
 * round's total count + 10000001, A being the sum of the join times and B the outside lottery's
 * number. The drawn rounds of the data file are drawn by the same rule when the server starts. The
 * winner is whoever holds the code, and may post a comment on the win (晒单) through the order
 * comment endpoint, with the order uid of one of their records of the round. A lottery item
 * (/item/get with a round's item_uid) and a win's comment are answered here, any other by the
 * endpoint registered before.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class LotteryApi {

    private static final long FIRST_CODE = 10000001L;
    private static final long DRAW_AFTER_MS = 180000L;
    private static final Map<MallApi, LotteryApi> INSTANCES = new ConcurrentHashMap<>();

    private static class Record {
        long userId;
        String mobile;
        int count;
        String time;
        String orderUid;
        long firstCode;
        JSONObject comment;
    }

    private static class Round {
        JSONObject info;
        final List<Record> records = new ArrayList<>();

        int current() {
            int n = 0;
            for (Record r : records) {
                n += r.count;
            }
            return n;
        }

        String uid() {
            return info.optString("crowd_funding_uid");
        }

        Record winner() {
            long code = Long.parseLong(info.optString("code", "0"));
            for (Record r : records) {
                if (code >= r.firstCode && code < r.firstCode + r.count) {
                    return r;
                }
            }
            return null;
        }
    }

    private final Map<String, Round> rounds = new LinkedHashMap<>();
    /** user id → crowd_funding_uids the user deleted from the history */
    private final Map<Long, Set<String>> deleted = new ConcurrentHashMap<>();
    private final MallApi api;

    private LotteryApi(MallApi api, MallData data) throws JSONException {
        this.api = api;
        JSONArray list = data.lotteries();
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.length(); i++) {
            Round round = new Round();
            round.info = list.getJSONObject(i);
            JSONArray records = round.info.getJSONArray("records");
            for (int j = 0; j < records.length(); j++) {
                JSONObject r = records.getJSONObject(j);
                add(round, r.getLong("user_id"), r.getString("mobile"), r.getInt("attend_count"),
                        r.getString("time"), r.optString("order_uid", null)).comment = r.optJSONObject("comment");
            }
            if (round.info.getInt("lifecycle") == 3) {
                round.info.put("winning_time", now + round.info.optLong("draw_after_ms", DRAW_AFTER_MS));
            } else if (round.info.getInt("lifecycle") == 4) {
                draw(round);
            }
            rounds.put(round.uid(), round);
        }
    }

    static void register(MallApi api, MallData data) {
        LotteryApi lottery;
        try {
            lottery = new LotteryApi(api, data);
        } catch (JSONException e) {
            throw new IllegalStateException("bad lotteries in mall-data.json", e);
        }
        INSTANCES.put(api, lottery);
        api.userEndpoint("/crowd/funding/user/history/list", lottery.drawing(lottery::history));
        api.userEndpoint("/crowd/funding/order/delete", lottery.drawing(lottery::delete));
        api.userEndpoint("/crowd/funding/user/code/list", lottery::userCodes);
        api.endpoint("/crowd/funding/user_record/list", lottery::userRecords);
        api.endpoint("/crowd/funding/status", lottery::status);
        api.endpoint("/crowd/funding/winning/list", lottery.drawing(lottery::winners));
        api.endpoint("/crowd/funding/compute/detail", lottery.drawing(lottery::computeDetail));
        api.endpoint("/crowd/funding/comment/list", lottery::comments);
        final MallApi.Endpoint orderComment = api.endpoint("/trade/order/item/comment/add");
        api.userEndpoint("/trade/order/item/comment/add", lottery.drawing((params, user) -> {
            JSONObject answer = lottery.comment(params, user);
            return answer != null ? answer : orderComment.answer(params, user);
        }));
        final MallApi.Endpoint other = api.endpoint("/item/get");
        api.endpoint("/item/get", (params, user) -> {
            lottery.drawDue();
            Round round = lottery.byItem(params.get("item_uid"));
            if (round != null) {
                return lottery.item(round, params);
            }
            return other != null ? other.answer(params, user) : MallApi.fail(MallApi.BUSINESS_ERROR, "商品不存在");
        });
    }

    /** The lottery part of the server that api answers with, for the checkout's lottery orders. */
    static LotteryApi of(MallApi api) {
        return INSTANCES.get(api);
    }

    /**
     * A paid lottery order: the user joins the round sold under skuUid with count entries and gets
     * the next codes. Returns false if there is no such running round or fewer entries are left.
     */
    synchronized boolean attend(JSONObject user, String skuUid, int count, String orderUid) throws JSONException {
        for (Round round : rounds.values()) {
            if (round.info.optString("sku_uid").equals(skuUid)) {
                if (round.info.getInt("lifecycle") != 2 || count <= 0
                        || round.current() + count > round.info.getInt("total_count")) {
                    return false;
                }
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
                add(round, user.getLong("id"), user.getString("mobile"), count, time, orderUid);
                if (round.current() == round.info.getInt("total_count")) {
                    round.info.put("lifecycle", 3).put("winning_time",
                            System.currentTimeMillis() + round.info.optLong("draw_after_ms", DRAW_AFTER_MS));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * {item, sku} of the round sold under skuUid, in the fields the checkout prices from (the price
     * of one entry, the entries left as stock); null if no round has it.
     */
    synchronized JSONObject[] sku(String skuUid) throws JSONException {
        for (Round round : rounds.values()) {
            JSONObject info = round.info;
            if (info.optString("sku_uid").equals(skuUid)) {
                JSONObject item = new JSONObject()
                        .put("item_uid", info.getString("item_uid"))
                        .put("item_name", info.getString("item_name"))
                        .put("icon_url", info.getString("item_url"))
                        .put("item_type", 18)
                        .put("seller_id", info.getLong("seller_id"));
                JSONObject sku = new JSONObject()
                        .put("sku_uid", skuUid)
                        .put("wireless_price", info.getLong("price"))
                        .put("image_url", info.getString("item_url"))
                        .put("stock_num", info.getInt("lifecycle") == 2 ? info.getInt("total_count") - round.current() : 0)
                        .put("sku_property_list", info.optJSONArray("sku_property_list") == null
                                ? new JSONArray() : info.getJSONArray("sku_property_list"));
                return new JSONObject[] { item, sku };
            }
        }
        return null;
    }

    /** The endpoint, answered after the rounds whose draw time has passed are drawn. */
    private MallApi.Endpoint drawing(MallApi.Endpoint endpoint) {
        return (params, user) -> {
            drawDue();
            return endpoint.answer(params, user);
        };
    }

    private synchronized void drawDue() throws JSONException {
        for (Round round : rounds.values()) {
            if (round.info.getInt("lifecycle") == 3 && System.currentTimeMillis() >= round.info.getLong("winning_time")) {
                draw(round);
            }
        }
    }

    /**
     * Draws the round: B is the outside lottery's number of the draw (here the draw time's seconds,
     * last five digits) unless the data file gives it; the code is (A + B) mod total + 10000001.
     */
    private static void draw(Round round) throws JSONException {
        JSONObject info = round.info;
        if (!info.has("number_b")) {
            info.put("number_b", String.format("%05d", info.getLong("winning_time") / 1000 % 100000));
        }
        long code = (numberA(round) + Long.parseLong(info.getString("number_b"))) % info.getInt("total_count") + FIRST_CODE;
        info.put("code", String.valueOf(code)).put("lifecycle", 4);
    }

    /** The join times (as HHmmssSSS) of the round's last 50 records, added up. */
    private static long numberA(Round round) {
        long a = 0;
        for (int i = round.records.size() - 1; i >= 0 && i >= round.records.size() - 50; i--) {
            a += Long.parseLong(round.records.get(i).time.substring(11).replaceAll("[^0-9]", ""));
        }
        return a;
    }

    private static Record add(Round round, long userId, String mobile, int count, String time, String orderUid) {
        Record r = new Record();
        r.userId = userId;
        r.mobile = mobile;
        r.count = count;
        r.time = time;
        r.orderUid = orderUid;
        r.firstCode = FIRST_CODE + round.current();
        round.records.add(r);
        return r;
    }

    private Round byItem(String itemUid) {
        for (Round round : rounds.values()) {
            if (round.info.optString("item_uid").equals(itemUid)) {
                return round;
            }
        }
        return null;
    }

    private static int attended(Round round, long userId) {
        int n = 0;
        for (Record r : round.records) {
            if (r.userId == userId) {
                n += r.count;
            }
        }
        return n;
    }

    private static String mask(String mobile) {
        return mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** The round as the app's MKLottery reads it; userId 0 for no user. */
    private static JSONObject crowdFunding(Round round, long userId) throws JSONException {
        JSONObject info = round.info;
        JSONObject cf = new JSONObject();
        for (String key : new String[] { "crowd_funding_uid", "item_uid", "sku_uid", "origin_item_uid", "origin_sku_uid",
                "item_url", "item_name", "issue_number", "lifecycle", "total_count", "least_sale_number", "price",
                "market_price", "start_time", "end_time", "winning_time", "code", "sku_property_list" }) {
            if (info.has(key)) {
                cf.put(key, info.get(key));
            }
        }
        cf.put("current_count", round.current());
        cf.put("user_attend_count", attended(round, userId));
        return cf;
    }

    private static int offset(Map<String, String> params) {
        return Integer.parseInt(params.getOrDefault("offset", "0"));
    }

    private static int count(Map<String, String> params) {
        return Integer.parseInt(params.getOrDefault("count", "20"));
    }

    private static JSONArray page(List<JSONObject> all, Map<String, String> params) {
        JSONArray page = new JSONArray();
        int offset = offset(params);
        for (int i = offset; i < all.size() && i < offset + count(params); i++) {
            page.put(all.get(i));
        }
        return page;
    }

    // ---- endpoints ----

    private synchronized JSONObject item(Round round, Map<String, String> params) throws JSONException {
        JSONObject user = api.userOf(params);
        JSONObject extra = crowdFunding(round, user == null ? 0 : user.getLong("id"));
        JSONArray images = new JSONArray();
        JSONArray urls = round.info.getJSONArray("images");
        for (int i = 0; i < urls.length(); i++) {
            images.put(new JSONObject().put("image_url", urls.getString(i)).put("image_type", 1));
        }
        JSONObject item = new JSONObject()
                .put("item_uid", round.info.getString("item_uid"))
                .put("item_name", round.info.getString("item_name"))
                .put("item_type", 18)
                .put("seller_id", round.info.getLong("seller_id"))
                .put("icon_url", round.info.getString("item_url"))
                .put("market_price", round.info.getLong("market_price"))
                .put("item_sku_list", new JSONArray().put(new JSONObject().put("sku_uid", round.info.getString("sku_uid"))
                        .put("wireless_price", round.info.getLong("price"))))
                .put("item_image_list", images)
                .put("item_extra_info", extra);
        return MallApi.ok(new JSONObject().put("item", item).put("time", System.currentTimeMillis()));
    }

    private synchronized JSONObject history(Map<String, String> params, JSONObject user) throws JSONException {
        long userId = user.getLong("id");
        int lifecycle = Integer.parseInt(params.getOrDefault("lifecycle", "0"));
        Set<String> gone = deleted.getOrDefault(userId, Collections.emptySet());
        List<JSONObject> all = new ArrayList<>();
        for (Round round : rounds.values()) {
            int state = round.info.getInt("lifecycle");
            if (attended(round, userId) == 0 || gone.contains(round.uid()) || (lifecycle != 0 && state != lifecycle)) {
                continue;
            }
            Record winner = state == 4 ? round.winner() : null;
            boolean won = winner != null && winner.userId == userId;
            String orderUid = null;
            for (Record r : round.records) {
                if (r.userId == userId && orderUid == null) {
                    orderUid = r.orderUid;
                }
            }
            all.add(new JSONObject()
                    .put("crowd_funding", crowdFunding(round, userId))
                    .put("status", won ? 1 : 0)
                    .put("refund", round.info.optInt("refund", 1))
                    .put("comment", won ? (winner.comment != null ? 1 : 0) : -1)
                    .put("order_uid", orderUid));
        }
        Collections.reverse(all);
        return MallApi.ok(new JSONObject().put("total_count", all.size()).put("crowd_funding_result_list", page(all, params)));
    }

    private synchronized JSONObject delete(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray uids = new JSONArray(params.getOrDefault("crowd_funding_uid_list", "[]"));
        Set<String> gone = deleted.computeIfAbsent(user.getLong("id"), id -> ConcurrentHashMap.newKeySet());
        Set<String> asked = new HashSet<>();
        for (int i = 0; i < uids.length(); i++) {
            Round round = rounds.get(uids.getString(i));
            if (round == null) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "夺宝记录不存在");
            }
            int state = round.info.getInt("lifecycle");
            if (state != 4 && state != 5) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "进行中的夺宝不能删除");
            }
            asked.add(round.uid());
        }
        gone.addAll(asked);
        return MallApi.ok(new JSONObject());
    }

    private synchronized JSONObject userCodes(Map<String, String> params, JSONObject user) throws JSONException {
        Round round = rounds.get(params.get("crowd_funding_uid"));
        if (round == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "夺宝不存在");
        }
        List<JSONObject> codes = new ArrayList<>();
        for (Record r : round.records) {
            if (r.userId == user.getLong("id")) {
                for (int i = 0; i < r.count; i++) {
                    codes.add(new JSONObject().put("code", String.valueOf(r.firstCode + i)));
                }
            }
        }
        return MallApi.ok(new JSONObject().put("total_count", codes.size()).put("crowd_funding_code_list", page(codes, params)));
    }

    private static JSONObject record(Record r) throws JSONException {
        return new JSONObject().put("mobile", mask(r.mobile)).put("attend_count", r.count).put("time", r.time);
    }

    private synchronized JSONObject userRecords(Map<String, String> params, JSONObject none) throws JSONException {
        Round round = rounds.get(params.get("crowd_funding_uid"));
        if (round == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "夺宝不存在");
        }
        List<JSONObject> all = new ArrayList<>();
        for (int i = round.records.size() - 1; i >= 0; i--) {
            all.add(record(round.records.get(i)));
        }
        return MallApi.ok(new JSONObject().put("total_count", all.size()).put("user_record_list", page(all, params)));
    }

    private synchronized JSONObject status(Map<String, String> params, JSONObject none) throws JSONException {
        Round round = rounds.get(params.get("crowd_funding_uid"));
        if (round == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "夺宝不存在");
        }
        int total = round.info.getInt("total_count");
        return MallApi.ok(new JSONObject().put("total_count", total).put("remain_count", total - round.current()));
    }

    /** Drawn rounds of the same goods (origin sku), newest issue first. */
    private List<Round> drawn(String originSkuUid) {
        List<Round> list = new ArrayList<>();
        for (Round round : rounds.values()) {
            if (round.info.optString("origin_sku_uid").equals(originSkuUid) && round.info.optInt("lifecycle") == 4
                    && round.winner() != null) {
                list.add(round);
            }
        }
        list.sort((a, b) -> b.info.optString("issue_number").compareTo(a.info.optString("issue_number")));
        return list;
    }

    private synchronized JSONObject winners(Map<String, String> params, JSONObject none) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (Round round : drawn(params.get("sku_uid"))) {
            Record winner = round.winner();
            all.add(new JSONObject().put("mobile", mask(winner.mobile)).put("area", "中国")
                    .put("code", round.info.getString("code")).put("crowd_funding", crowdFunding(round, 0)));
        }
        return MallApi.ok(new JSONObject().put("total_count", all.size()).put("crowd_funding_result_list", page(all, params)));
    }

    /**
     * Number A is the sum of the join times (as HHmmssSSS) of the round's last 50 records before the
     * draw; number B is the outside lottery's number of that issue.
     */
    private synchronized JSONObject computeDetail(Map<String, String> params, JSONObject none) throws JSONException {
        Round round = rounds.get(params.get("crowd_funding_uid"));
        if (round == null || round.info.optInt("lifecycle") != 4) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "该期尚未开奖");
        }
        JSONArray used = new JSONArray();
        for (int i = round.records.size() - 1; i >= 0 && used.length() < 50; i--) {
            used.put(record(round.records.get(i)));
        }
        JSONObject detail = new JSONObject().put("number_a", String.valueOf(numberA(round)))
                .put("number_b", round.info.getString("number_b"))
                .put("issue_number", round.info.getString("issue_number"))
                .put("lottery_url", round.info.optString("lottery_url"))
                .put("user_record_list", used);
        return MallApi.ok(new JSONObject().put("compute_detail", detail));
    }

    private synchronized JSONObject comments(Map<String, String> params, JSONObject none) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (Round round : drawn(params.get("sku_uid"))) {
            Record winner = round.winner();
            if (winner.comment != null) {
                all.add(new JSONObject().put("mobile", mask(winner.mobile)).put("issue_number", round.info.getString("issue_number"))
                        .put("code", round.info.getString("code")).put("content", winner.comment.getString("content"))
                        .put("image_url", winner.comment.optJSONArray("image_url")));
            }
        }
        return MallApi.ok(new JSONObject().put("total_count", all.size()).put("crowd_funding_comment_list", page(all, params)));
    }

    /**
     * A winner's comment (晒单) on the round that one of the user's records names by its order uid;
     * null if the order uid is no lottery record of the user's.
     */
    private synchronized JSONObject comment(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray list = new JSONArray(params.getOrDefault("comment_list", "[]"));
        String orderUid = list.length() == 0 ? null : list.getJSONObject(0).optString("order_uid");
        for (Round round : rounds.values()) {
            for (Record r : round.records) {
                if (r.userId == user.getLong("id") && r.orderUid != null && r.orderUid.equals(orderUid)) {
                    Record winner = round.info.getInt("lifecycle") == 4 ? round.winner() : null;
                    String content = list.getJSONObject(0).optString("content").trim();
                    if (winner == null || winner.userId != r.userId) {
                        return MallApi.fail(MallApi.BUSINESS_ERROR, "未中奖的夺宝不能晒单");
                    } else if (winner.comment != null) {
                        return MallApi.fail(MallApi.BUSINESS_ERROR, "已经晒过单了");
                    } else if (content.isEmpty()) {
                        return MallApi.fail(MallApi.BUSINESS_ERROR, "请填写评价内容");
                    }
                    JSONArray photos = list.getJSONObject(0).optJSONArray("photo_url");
                    winner.comment = new JSONObject().put("content", content).put("image_url", photos == null ? new JSONArray() : photos);
                    return MallApi.ok(new JSONObject());
                }
            }
        }
        return null;
    }
}
