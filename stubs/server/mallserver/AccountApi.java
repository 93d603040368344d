/*
 * Stand-in for the mall's API: account endpoints. SMS codes (printed to the log), registration,
 * password reset and change, logout, the "mine" tab's wealth accounts, messages and distributor
 * flag, the user's coupons (list by status, redeem a code) and delivery addresses (consignees). Start values
 * come from the "account" part of mall-data.json; everything changes in memory per user.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class AccountApi {

    private final MallApi api;
    private final MallData data;
    private final JSONObject part;
    private final SecureRandom random = new SecureRandom();
    /**
     * A single counter supplies new user ids, coupon uids ("C" plus the number) and consignee uids
     * ("A" plus the number), so numbers are not repeated across these kinds. For example, the
     * first call to take a number gets 20001, and if it is a registration that user's invitation
     * code is "MALL20001".
     */
    private final AtomicLong nextId = new AtomicLong(20001);
    /**
     * Keyed by the MallApi the instance was registered with, so that of(api) can find it. The map
     * is filled only in register, so of returns null for an api that was never registered.
     */
    private static final Map<MallApi, AccountApi> INSTANCES = new ConcurrentHashMap<>();

    /** WeChat openid → account id. */
    private final Map<String, Long> weChatAccounts = new ConcurrentHashMap<>();
    /** "type:mobile" → the last SMS code sent. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** user id → that user's list (copied from the data file on first use). */
    private final Map<Long, JSONArray> coupons = new ConcurrentHashMap<>();
    /**
     * Same per-user copy scheme as coupons, filled through listOf on a user's first consignee
     * call.
     */
    private final Map<Long, JSONArray> consignees = new ConcurrentHashMap<>();

    /**
     * A JSONException from reading the "account" part is rethrown by register as an
     * IllegalStateException, so a bad data file stops set-up rather than leaving the endpoints
     * half wired.
     */
    private AccountApi(MallApi api, MallData data) throws JSONException {
        this.api = api;
        this.data = data;
        this.part = data.part("account");
    }

    static void register(MallApi api, MallData data) {
        AccountApi account;
        try {
            account = new AccountApi(api, data);
        } catch (JSONException e) {
            throw new IllegalStateException("bad \"account\" in mall-data.json", e);
        }
        // Stored before any endpoint is wired, so of(api) already finds this instance once the
        // handlers below can be called.
        INSTANCES.put(api, account);
        // Handlers wired with endpoint ignore their second argument (none). Those wired with
        // userEndpoint receive the user's JSONObject and write changes straight into it.
        api.endpoint("/message/verify_code/send", account::sendSms);
        api.endpoint("/user/register", account::register);
        api.endpoint("/user/password/reset", account::resetPassword);
        api.endpoint("/user/wechat/login", account::weChatLogin);
        api.userEndpoint("/user/open_info/bind", account::bind);
        api.userEndpoint("/user/password/change", account::changePassword);
        api.userEndpoint("/user/logout", account::logout);
        api.userEndpoint("/marketing/wealth_account/list", account::wealth);
        api.userEndpoint("/user/message/list", account::messages);
        api.userEndpoint("/distributor/detail/get", account::distributor);
        api.userEndpoint("/marketing/user/coupon/list", account::couponList);
        api.userEndpoint("/marketing/activity_coupon/exchange", account::exchangeCoupon);
        api.userEndpoint("/marketing/activity_coupon/is_available", account::couponAvailable);
        api.userEndpoint("/user/consignee/list", account::consigneeList);
        api.userEndpoint("/user/consignee/map/add", account::consigneeAdd);
        api.userEndpoint("/user/consignee/map/update", account::consigneeUpdate);
        api.userEndpoint("/user/consignee/delete", account::consigneeDelete);
        api.userEndpoint("/user/consignee/default/set", account::consigneeDefault);
    }

    // ---- sign-up ----

    /** type "1": register or bind, "2": password reset. The code is "sent" to the log. */
    private JSONObject sendSms(Map<String, String> params, JSONObject none) throws JSONException {
        String mobile = params.get("mobile");
        // Requires 11 digits starting with 1: "13800138000" passes and "2380013800" fails.
        // Consignee mobiles are held to the same pattern in missing.
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "手机号码格式不正确");
        }
        // Only type "2" needs the phone to be registered. Type "1", or any other type, still sends
        // a code to a known phone; register then refuses that phone.
        boolean known = data.findUser("mobile", mobile) != null;
        if ("2".equals(params.get("type")) && !known) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "该手机号未注册");
        }
        // Six digits, zero-padded: a random 42 becomes "000042".
        String code = String.format("%06d", random.nextInt(1000000));
        // The key is "type:mobile", so a new code for the same type and phone replaces the earlier
        // one and only the latest code works.
        smsCodes.put(params.get("type") + ":" + mobile, code);
        System.out.println("[mall server] SMS to " + mobile + " (type " + params.get("type") + "): verify code " + code);
        return MallApi.ok(new JSONObject());
    }

    /** True once: the code matches the last one sent to the mobile for the type. */
    private boolean takeCode(String type, String mobile, String code) {
        // remove(key, value) removes the entry atomically and only when the stored code equals the
        // given one. A code therefore passes once, and a wrong guess leaves the right code in
        // place. Codes are stored only for mobiles that passed sendSms's format check, so a null
        // or malformed mobile fails here too.
        return code != null && smsCodes.remove(type + ":" + mobile, code);
    }

    private JSONObject register(Map<String, String> params, JSONObject none) throws JSONException {
        String mobile = params.get("mobile");
        String password = params.get("password");
        if (data.findUser("mobile", mobile) != null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "该手机号已注册");
        }
        if (password == null || password.length() < 6) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "密码至少6位");
        }
        // The code is taken last, so a refused duplicate phone or a short password does not use it
        // up.
        if (!takeCode("1", mobile, params.get("verify_code"))) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "验证码错误");
        }
        long id = nextId.getAndIncrement();
        JSONObject user = new JSONObject()
                .put("id", id)
                .put("mobile", mobile)
                .put("password", password)
                .put("user_name", mobile)
                .put("invitation_code", "MALL" + id)
                .put("level_name", "普通会员");
        // The invitation code is stored as given, without checking that it exists.
        if (params.get("invitation_code") != null) {
            user.put("invited_by", params.get("invitation_code"));
        }
        data.addUser(user);
        // bind_mark 1 because an account made here always has a phone.
        return MallApi.ok(api.signIn(id).put("bind_mark", 1));
    }

    private JSONObject resetPassword(Map<String, String> params, JSONObject none) throws JSONException {
        JSONObject user = data.findUser("mobile", params.get("mobile"));
        String password = params.get("password");
        if (user == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "该手机号未注册");
        }
        if (password == null || password.length() < 6) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "密码至少6位");
        }
        // Uses the type "2" key, so a code sent for registration (type "1") cannot reset a
        // password, and the other way round.
        if (!takeCode("2", params.get("mobile"), params.get("verify_code"))) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "验证码错误");
        }
        user.put("password", password);
        return MallApi.ok(api.signIn(user.getLong("id")));
    }

    /**
     * auth_code: what the WeChat app answered; here it stands for the WeChat user (openid). A new
     * WeChat user gets an account of its own, signed in, with bind_mark 0 until a phone is bound.
     */
    private JSONObject weChatLogin(Map<String, String> params, JSONObject none) throws JSONException {
        String openid = params.get("auth_code");
        if (openid == null || openid.isEmpty()) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "微信授权失败");
        }
        // The same auth_code signs in to the same account again. After bind joins a registered
        // phone, this map points at the phone's account, so later WeChat logins land there.
        Long id = weChatAccounts.get(openid);
        if (id == null) {
            id = nextId.getAndIncrement();
            data.addUser(new JSONObject().put("id", id).put("openid", openid).put("user_name", "微信用户" + id)
                    .put("invitation_code", "MALL" + id).put("level_name", "普通会员"));
            weChatAccounts.put(openid, id);
        }
        // bind_mark depends only on whether the account has a mobile: 1 once a phone is bound, 0
        // before.
        boolean bound = data.findUser(id).has("mobile");
        return MallApi.ok(api.signIn(id).put("bind_mark", bound ? 1 : 0));
    }

    /**
     * Binds a phone to the signed-in WeChat account: a new phone becomes that account's (with the
     * password); a registered phone needs its password, and the WeChat user then signs in to it.
     */
    private JSONObject bind(Map<String, String> params, JSONObject user) throws JSONException {
        String mobile = params.get("mobile");
        String password = params.get("password");
        // Only accounts made by weChatLogin (they have an openid) that have no phone yet may bind.
        if (!user.has("openid") || user.has("mobile")) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "账号已绑定手机");
        }
        if (password == null || password.length() < 6) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "密码至少6位");
        }
        JSONObject owner = data.findUser("mobile", mobile);
        // For a registered phone, the password must match before the SMS code is taken, so a wrong
        // password keeps the code usable.
        if (owner != null && !owner.getString("password").equals(password)) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "手机号已注册，密码错误");
        }
        if (!takeCode("1", mobile, params.get("verify_code"))) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "验证码错误");
        }
        // For a new phone, the WeChat account itself takes the phone and password. Otherwise the
        // openid is remapped and this access_token's session is moved to the owner's id; the
        // WeChat-only user entry stays in the data as it was.
        if (owner == null) {
            user.put("mobile", mobile).put("password", password).put("user_name", mobile);
        } else {
            weChatAccounts.put(user.getString("openid"), owner.getLong("id"));
            api.moveSession(params.get("access_token"), owner.getLong("id"));
        }
        return MallApi.ok(new JSONObject());
    }

    /** A signed-in user's new password, given the old one. */
    private JSONObject changePassword(Map<String, String> params, JSONObject user) throws JSONException {
        String password = params.get("new_password");
        // optString gives "" for an account without a password (a WeChat-only one), so only an
        // empty old_password matches there. A missing old_password fails for every account, since
        // equals(null) is false.
        if (!user.optString("password").equals(params.get("old_password"))) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "原密码错误");
        }
        if (password == null || password.length() < 6) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "密码至少6位");
        }
        user.put("password", password);
        return MallApi.ok(new JSONObject());
    }

    private JSONObject logout(Map<String, String> params, JSONObject user) throws JSONException {
        api.signOut(params.get("access_token"));
        return MallApi.ok(new JSONObject());
    }

    // ---- the "mine" tab ----

    /** The account part of the server that api answers with, for the checkout's balance and points. */
    static AccountApi of(MallApi api) {
        // Null when register has not run for this api.
        return INSTANCES.get(api);
    }

    /** The user's wealth accounts (balance type 1 in fen, points type 2), as the wealth list sends them. */
    synchronized JSONArray wealthOf(JSONObject user) throws JSONException {
        // Keyed by the user id as a string. The stored array is returned as is, so spend and
        // credit change the data part directly. A user without accounts gets a fresh empty array
        // that is not stored.
        JSONArray all = part.getJSONObject("wealth").optJSONArray(user.getString("id"));
        return all == null ? new JSONArray() : all;
    }

    /** Takes amount from the user's account of that type; false (nothing taken) if it holds less. */
    synchronized boolean spend(JSONObject user, int type, long amount) throws JSONException {
        JSONArray all = wealthOf(user);
        for (int i = 0; i < all.length(); i++) {
            JSONObject account = all.getJSONObject(i);
            if (account.getInt("wealth_type") == type) {
                // Example: with a balance of 500, spend 300 leaves 200; spend 600 returns false
                // and leaves 500.
                if (account.getLong("amount") < amount) {
                    return false;
                }
                account.put("amount", account.getLong("amount") - amount);
                return true;
            }
        }
        // With no account of the type, only an amount of 0 counts as spent.
        return amount == 0;
    }

    /** Adds amount to the user's account of that type, opening the account if the user has none. */
    synchronized void credit(JSONObject user, int type, long amount) throws JSONException {
        JSONObject account = wealthAccount(user, type);
        if (account == null) {
            account = new JSONObject().put("wealth_type", type).put("amount", 0);
            // put returns the array itself. Storing it keeps a freshly made array, and merely
            // re-stores an existing one.
            part.getJSONObject("wealth").put(user.getString("id"), wealthOf(user).put(account));
        }
        account.put("amount", account.getLong("amount") + amount);
    }

    /** wealth_type 0: every account, else only that type. */
    private JSONObject wealth(Map<String, String> params, JSONObject user) throws JSONException {
        // A missing wealth_type means 0 (every account); "2" selects only points. The listed
        // objects are the stored ones, not copies.
        int type = Integer.parseInt(params.getOrDefault("wealth_type", "0"));
        JSONArray all = part.getJSONObject("wealth").optJSONArray(user.getString("id"));
        JSONArray list = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (type == 0 || all.getJSONObject(i).getInt("wealth_type") == type) {
                list.put(all.getJSONObject(i));
            }
        }
        return MallApi.ok(new JSONObject().put("wealth_account_list", list));
    }

    /** status (optional, 0 unread / 1 read), offset, count → message_list, total_count. */
    private JSONObject messages(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray all = part.getJSONObject("messages").optJSONArray(user.getString("id"));
        JSONArray matching = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            // The status is compared as text, so "0" matches status 0. Without a status parameter
            // every message is counted and paged.
            if (params.get("status") == null
                    || String.valueOf(all.getJSONObject(i).getInt("status")).equals(params.get("status"))) {
                matching.put(all.getJSONObject(i));
            }
        }
        return MallApi.ok(new JSONObject().put("message_list", page(matching, params))
                .put("total_count", matching.length()));
    }

    private JSONObject distributor(Map<String, String> params, JSONObject user) throws JSONException {
        // user_id is optional; without it the signed-in user is checked.
        long id = params.get("user_id") == null ? user.getLong("id") : Long.parseLong(params.get("user_id"));
        JSONArray distributors = part.getJSONArray("distributors");
        boolean isDistributor = false;
        for (int i = 0; i < distributors.length(); i++) {
            // Every entry is checked, and any match makes the result true. Example: distributors
            // [20001, 20007] with id 20007 gives true.
            isDistributor |= distributors.getLong(i) == id;
        }
        return MallApi.ok(new JSONObject().put("is_distributor", isDistributor));
    }

    /** The user's list in the store, taken at first use from the data file's key (a copy). */
    private JSONArray listOf(Map<Long, JSONArray> store, String key, JSONObject user) throws JSONException {
        long id = user.getLong("id");
        JSONArray list = store.get(id);
        if (list == null) {
            JSONArray given = part.getJSONObject(key).optJSONArray(String.valueOf(id));
            // The toString and parse round trip makes a deep copy, so changes to a user's coupons
            // or consignees leave the data file part untouched. A user with no entry starts with
            // an empty list.
            list = given == null ? new JSONArray() : new JSONArray(given.toString());
            store.put(id, list);
        }
        return list;
    }

    // ---- coupons ----

    JSONArray couponsOf(JSONObject user) throws JSONException {
        return listOf(coupons, "coupons", user);
    }

    /** status 30 unused / 50 used / 60 expired, offset, count → coupon_list, total_count. */
    private JSONObject couponList(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray all = couponsOf(user);
        JSONArray matching = new JSONArray();
        // Locks the user's list object itself, which exchangeCoupon also locks for the same list.
        synchronized (all) {
            for (int i = 0; i < all.length(); i++) {
                // The status is required. A missing status matches no coupon, so the answer is an
                // empty list with total_count 0.
                if (String.valueOf(all.getJSONObject(i).getInt("status")).equals(params.get("status"))) {
                    matching.put(all.getJSONObject(i));
                }
            }
        }
        return MallApi.ok(new JSONObject().put("coupon_list", page(matching, params))
                .put("total_count", matching.length()));
    }

    /** A code of the data file gives the user one unused coupon, once per user. */
    private JSONObject exchangeCoupon(Map<String, String> params, JSONObject user) throws JSONException {
        // String.valueOf turns a missing code into the key "null", so the missing code is looked
        // up like any other code.
        JSONObject template = part.getJSONObject("coupon_codes").optJSONObject(String.valueOf(params.get("coupon_code")));
        if (template == null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "兑换码无效");
        }
        JSONArray all = couponsOf(user);
        synchronized (all) {
            for (int i = 0; i < all.length(); i++) {
                // Exchanged coupons carry their coupon_code, so a second exchange of the same code
                // by this user is refused; other users may still redeem it.
                if (params.get("coupon_code").equals(all.getJSONObject(i).optString("coupon_code"))) {
                    return MallApi.fail(MallApi.BUSINESS_ERROR, "该兑换码已使用");
                }
            }
            // The template is copied, so each user's coupon is a separate object. It gets a new
            // uid such as "C20005" and records the code used.
            JSONObject coupon = new JSONObject(template.toString())
                    .put("coupon_uid", "C" + nextId.getAndIncrement())
                    .put("coupon_code", params.get("coupon_code"));
            all.put(coupon);
            return MallApi.ok(new JSONObject().put("coupon_uid", coupon.getString("coupon_uid")));
        }
    }

    /**
     * coupon_uid (+ order_item_list, the order's lines): the coupon is available when the user
     * holds it unused and the order's goods reach its threshold (consume; no lines: 0) →
     * discount_info.available_coupon_list with it, else an empty list.
     */
    private JSONObject couponAvailable(Map<String, String> params, JSONObject user) throws JSONException {
        // Runs the settlement endpoint with the same parameters to learn goods_amount. With no
        // data or no settlement_info, goods is 0, so only coupons whose consume is missing or at
        // most 0 qualify.
        JSONObject settled = api.endpoint("/trade/order/settlement/get").answer(params, user).optJSONObject("data");
        long goods = settled == null || !settled.has("settlement_info") ? 0 : settled.getJSONObject("settlement_info").getLong("goods_amount");
        JSONArray available = new JSONArray();
        JSONObject coupon = usableCoupon(user, params.get("coupon_uid"), goods);
        if (coupon != null) {
            available.put(coupon);
        }
        return MallApi.ok(new JSONObject().put("discount_info",
                new JSONObject().put("available_coupon_list", available)));
    }

    /** The user's unused coupon of that uid if goods (fen) reach its threshold, else null. */
    synchronized JSONObject usableCoupon(JSONObject user, String couponUid, long goods) throws JSONException {
        JSONArray all = couponsOf(user);
        for (int i = 0; i < all.length(); i++) {
            JSONObject coupon = all.getJSONObject(i);
            // Status 30 means unused. Example: consume 10000 with goods 8000 gives no match. A
            // missing consume counts as 0.
            if (coupon.getString("coupon_uid").equals(couponUid) && coupon.getInt("status") == 30
                    && coupon.optLong("consume") <= goods) {
                return coupon;
            }
        }
        return null;
    }

    /** The settlement's discount infos: one per coupon usable for goods (fen), the largest first. */
    synchronized JSONArray couponInfos(JSONObject user, long goods) throws JSONException {
        java.util.List<JSONObject> usable = new java.util.ArrayList<>();
        JSONArray all = couponsOf(user);
        for (int i = 0; i < all.length(); i++) {
            if (usableCoupon(user, all.getJSONObject(i).getString("coupon_uid"), goods) != null) {
                usable.add(all.getJSONObject(i));
            }
        }
        // Largest discount first: discounts 500 and 1000 give the 1000 entry first. A missing
        // discount_amount counts as 0.
        usable.sort((a, b) -> Long.compare(b.optLong("discount_amount"), a.optLong("discount_amount")));
        JSONArray infos = new JSONArray();
        for (JSONObject coupon : usable) {
            infos.put(new JSONObject().put("discount_amount", coupon.optLong("discount_amount")).put("consume", coupon.optLong("consume"))
                    .put("available_coupon_list", new JSONArray().put(coupon)));
        }
        return infos;
    }

    /** Marks a usable coupon used (status 50): the coupon, or null (nothing changed) if not usable. */
    synchronized JSONObject useCoupon(JSONObject user, String couponUid, long goods) throws JSONException {
        JSONObject coupon = usableCoupon(user, couponUid, goods);
        if (coupon != null) {
            // Status 50 makes later usableCoupon calls skip this coupon, so a coupon can be used
            // only once.
            coupon.put("status", 50);
        }
        return coupon;
    }

    /** The user's account of that wealth type (1 balance, 2 points with exchange_rate, upper_limit), null if none. */
    synchronized JSONObject wealthAccount(JSONObject user, int type) throws JSONException {
        JSONArray all = wealthOf(user);
        for (int i = 0; i < all.length(); i++) {
            // The first account of the type is returned, matching the one that spend takes from.
            if (all.getJSONObject(i).getInt("wealth_type") == type) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- consignees ----

    private JSONArray consigneesOf(JSONObject user) throws JSONException {
        return listOf(consignees, "consignees", user);
    }

    private JSONObject consigneeList(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray all = consigneesOf(user);
        synchronized (all) {
            // The copy is made under the list's lock, so the caller gets a snapshot that later
            // edits do not change.
            return MallApi.ok(new JSONObject().put("consignee_list", new JSONArray(all.toString())));
        }
    }

    private static final String[] MAP_FIELDS = {"consignee", "mobile", "province", "city", "area", "town", "address"};

    /** Name, mobile, place names from the map, latitude/longitude, address. */
    private static JSONObject fill(JSONObject consignee, Map<String, String> params) throws JSONException {
        for (String field : MAP_FIELDS) {
            // Every map field is written, and a missing one becomes "". An update that leaves out
            // a field therefore blanks it.
            consignee.put(field, params.getOrDefault(field, ""));
        }
        // Latitude and longitude default to 0. A value that is not a number makes parseDouble
        // throw NumberFormatException.
        consignee.put("latitude", Double.parseDouble(params.getOrDefault("latitude", "0")));
        consignee.put("longitude", Double.parseDouble(params.getOrDefault("longitude", "0")));
        return consignee;
    }

    private static String missing(Map<String, String> params) {
        // The checks run in this order, and the first failure's message is returned.
        if (params.get("consignee") == null || params.get("consignee").trim().isEmpty()) {
            return "请填写收货人";
        }
        if (params.get("mobile") == null || !params.get("mobile").matches("1\\d{10}")) {
            return "请填写正确的手机号码";
        }
        if (params.get("address") == null || params.get("address").trim().isEmpty()) {
            return "请填写详细地址";
        }
        return null;
    }

    private JSONObject consigneeAdd(Map<String, String> params, JSONObject user) throws JSONException {
        String missing = missing(params);
        if (missing != null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, missing);
        }
        JSONArray all = consigneesOf(user);
        synchronized (all) {
            JSONObject consignee = fill(new JSONObject(), params)
                    .put("consignee_uid", "A" + nextId.getAndIncrement())
                    .put("country_code", "0")
                    .put("is_default", all.length() == 0);
            all.put(consignee);
            return MallApi.ok(new JSONObject().put("consignee_uid", consignee.getString("consignee_uid")));
        }
    }

    private JSONObject consigneeUpdate(Map<String, String> params, JSONObject user) throws JSONException {
        String missing = missing(params);
        if (missing != null) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, missing);
        }
        JSONArray all = consigneesOf(user);
        synchronized (all) {
            JSONObject consignee = find(all, params.get("consignee_uid"));
            if (consignee == null) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "地址不存在");
            }
            fill(consignee, params);
            return MallApi.ok(new JSONObject());
        }
    }

    /** consignee_uid_list: a JSON array of uids. */
    private JSONObject consigneeDelete(Map<String, String> params, JSONObject user) throws JSONException {
        // The parameter is JSON array text. The default "[]" deletes nothing, and uids that are
        // not found are ignored.
        JSONArray uids = new JSONArray(params.getOrDefault("consignee_uid_list", "[]"));
        JSONArray all = consigneesOf(user);
        synchronized (all) {
            for (int u = 0; u < uids.length(); u++) {
                // Runs backwards so that removing index i does not shift an entry that is still to
                // be checked. Deleting the default address leaves the list without a default.
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (all.getJSONObject(i).getString("consignee_uid").equals(uids.getString(u))) {
                        all.remove(i);
                    }
                }
            }
            return MallApi.ok(new JSONObject());
        }
    }

    private JSONObject consigneeDefault(Map<String, String> params, JSONObject user) throws JSONException {
        JSONArray all = consigneesOf(user);
        synchronized (all) {
            if (find(all, params.get("consignee_uid")) == null) {
                return MallApi.fail(MallApi.BUSINESS_ERROR, "地址不存在");
            }
            for (int i = 0; i < all.length(); i++) {
                JSONObject consignee = all.getJSONObject(i);
                // The matching entry becomes the default and every other entry is cleared.
                consignee.put("is_default", consignee.getString("consignee_uid").equals(params.get("consignee_uid")));
            }
            return MallApi.ok(new JSONObject());
        }
    }

    private static JSONObject find(JSONArray all, String uid) throws JSONException {
        for (int i = 0; i < all.length(); i++) {
            // A null uid matches nothing, because equals(null) is false.
            if (all.getJSONObject(i).getString("consignee_uid").equals(uid)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The offset/count window of a list (count may be as large as Long.MAX_VALUE). */
    private static JSONArray page(JSONArray list, Map<String, String> params) throws JSONException {
        // Example: offset 2 and count 3 on ten entries give indexes 2, 3 and 4. An offset past the
        // end gives an empty page.
        long offset = Long.parseLong(params.getOrDefault("offset", "0"));
        long count = Long.parseLong(params.getOrDefault("count", String.valueOf(Long.MAX_VALUE)));
        JSONArray page = new JSONArray();
        // i stays below the list length, so the int cast stays in range and i - offset cannot
        // overflow; the default count of Long.MAX_VALUE therefore means no limit.
        for (long i = offset; i < list.length() && i - offset < count; i++) {
            page.put(list.get((int) i));
        }
        return page;
    }
}
