/*
 * Stand-in for the mall's API: each user's real-name verification record (name, ID number and the URLs
 * of the ID card's photos), the auth info of a cross-border mall. Start records come from the data
 * file's "malls" / "auth_info" (user id → record), then live in memory: add makes a user's record,
 * update changes it.
 */
package mallserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class AuthApi {

    private static final String[] FIELDS = {"real_name", "idcard_no", "idcard_front_img", "idcard_reverse_img"};

    private final JSONObject records;

    private AuthApi(JSONObject records) {
        this.records = records;
    }

    static void register(MallApi api, MallData data) {
        AuthApi auth;
        try {
            auth = new AuthApi(data.part("malls").getJSONObject("auth_info"));
        } catch (JSONException e) {
            throw new IllegalStateException("bad malls/auth_info in mall-data.json", e);
        }
        api.userEndpoint("/user/auth/get", auth::get);
        api.userEndpoint("/user/auth/add", (params, user) -> auth.save(params, user, false));
        api.userEndpoint("/user/auth/update", (params, user) -> auth.save(params, user, true));
    }

    private synchronized JSONObject get(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONObject record = records.optJSONObject(user.getString("id"));
        if (record != null) {
            reply.put("auth_info", record);
        }
        return MallApi.ok(reply);
    }

    private synchronized JSONObject save(Map<String, String> params, JSONObject user, boolean update) throws JSONException {
        JSONObject asked = new JSONObject(params.getOrDefault("auth_info", "{}"));
        if (asked.optString("real_name").trim().isEmpty() || asked.optString("idcard_no").trim().isEmpty()) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, "请填写姓名和身份证号");
        }
        if (records.has(user.getString("id")) != update) {
            return MallApi.fail(MallApi.BUSINESS_ERROR, update ? "尚未实名认证" : "已实名认证");
        }
        JSONObject record = new JSONObject();
        for (String field : FIELDS) {
            record.put(field, asked.isNull(field) ? "" : asked.getString(field));
        }
        records.put(user.getString("id"), record);
        return MallApi.ok(new JSONObject());
    }
}
