/*
 * Stand-in for the mall API server's store: the data file /mall-data.json (stubs/data) holds the app
 * keys and secrets, the session's biz_info, the home page components and the user accounts. The
 * placeholder "{base}" in its strings becomes the server's own base URL.
 * The mall's kind is a setting: the system property "mall.kind" read at start ("multi" a multi-shop
 * mall, "higo" a cross-border mall, both comma-separated, else a single-shop mall), or kind(...) from a
 * test. Each kind lays its "malls" entry of the data file over biz_info; the shops and items under
 * "malls" join the data file's own.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

class MallData {

    private final JSONObject root;
    private volatile String kind = System.getProperty("mall.kind", "");

    private MallData(JSONObject root) throws JSONException {
        this.root = root;
        JSONObject malls = root.optJSONObject("malls");
        for (String list : new String[]{"shops", "items"}) {
            JSONArray extra = malls == null ? null : malls.optJSONArray(list);
            for (int i = 0; extra != null && i < extra.length(); i++) {
                root.getJSONArray(list).put(extra.get(i));
            }
        }
    }

    /** Sets the mall's kind, as the property "mall.kind" does at start. */
    void kind(String kind) {
        this.kind = kind == null ? "" : kind;
    }

    static MallData load(String baseUrl) throws IOException {
        try (InputStream in = MallData.class.getResourceAsStream("/mall-data.json")) {
            if (in == null) {
                throw new IOException("resource /mall-data.json not found");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl);
            return new MallData(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("bad /mall-data.json", e);
        }
    }

    /** The secret of an app key, null for an unknown key. */
    String appSecret(String appKey) throws JSONException {
        return appKey == null ? null : root.getJSONObject("apps").optString(appKey, null);
    }

    JSONObject bizInfo() throws JSONException {
        JSONObject info = new JSONObject(root.getJSONObject("biz_info").toString());
        JSONObject malls = root.optJSONObject("malls");
        for (String name : kind.split(",")) {
            JSONObject over = malls == null ? null : malls.getJSONObject("biz_info").optJSONObject(name.trim());
            for (java.util.Iterator<String> keys = over == null ? null : over.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                info.put(key, over.get(key));
            }
        }
        return info;
    }

    JSONArray homeComponents() throws JSONException {
        return root.getJSONArray("component");
    }

    /** Adds an account (registration). */
    void addUser(JSONObject user) throws JSONException {
        root.getJSONArray("users").put(user);
    }

    /** This area's own part of the data file: the object under the given top-level key. */
    JSONObject part(String key) throws JSONException {
        return root.getJSONObject(key);
    }

    /** The catalogue: full item records (MKItem fields; "sales" is the server's own sales count). */
    JSONArray items() throws JSONException {
        return root.getJSONArray("items");
    }

    /** Seed orders: order records in the fields of the app's MKOrder, each with its "user_id". */
    JSONArray orders() {
        JSONArray orders = root.optJSONArray("orders");
        return orders == null ? new JSONArray() : orders;
    }

    /** Refund reasons by refund type ("10", "20", "30"). */
    JSONObject refundReasons() {
        JSONObject reasons = root.optJSONObject("refund_reasons");
        return reasons == null ? new JSONObject() : reasons;
    }

    /** The account whose field (e.g. "mobile", "email") equals value, null if none. */
    JSONObject findUser(String field, String value) throws JSONException {
        JSONArray users = root.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (value != null && value.equals(user.optString(field, null))) {
                return user;
            }
        }
        return null;
    }

    JSONObject findUser(long id) throws JSONException {
        JSONArray users = root.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getLong("id") == id) {
                return user;
            }
        }
        return null;
    }

    JSONArray lotteries() throws JSONException {
        return root.getJSONArray("lotteries");
    }

    JSONArray shops() throws JSONException {
        return root.getJSONArray("shops");
    }

    JSONArray stores() throws JSONException {
        return root.getJSONArray("stores");
    }
}
