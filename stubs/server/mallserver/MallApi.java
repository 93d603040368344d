/*
 * Stand-in for the mall's HTTP API: dispatches the MKUrl paths, reads the params from the GET query
 * or the POST form body, checks api_sign with the secret of the params' app_key and answers in the
 * envelope {"code","msg","data"}. Sessions, tokens and accounts are kept in memory.
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

class MallApi implements HttpHandler {

    static final String SUCCESS = "10000";
    static final String ACCESS_TOKEN_MISS = "20001";
    static final String ACCESS_TOKEN_INVALID = "20002";
    static final String SIGN_ERROR = "20003";
    static final String BUSINESS_ERROR = "30001";

    interface Endpoint {
        /** user: the signed-in account for endpoints that need one, else null. */
        JSONObject answer(Map<String, String> params, JSONObject user) throws JSONException;
    }

    private final MallData data;
    final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Set<String> userEndpoints = new HashSet<>();
    private final Set<String> notifyEndpoints = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    /** token → user id */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();

    MallApi(MallData data) {
        this.data = data;
        endpoints.put("/auth/session_token/get", this::sessionToken);
        endpoints.put("/homepage/app/data/get", this::homePage);
        endpoints.put("/user/login", this::login);
        userEndpoint("/user/current_user/get", this::userInfo);
        AccountApi.register(this, data);
        CatalogueApi.register(this, data);
        TradeApi.register(this, data);
        OrderApi.register(this, data);
        LotteryApi.register(this, data);
        ShopApi.register(this, data);
        PaymentApi.register(this, data);
        MultiShopApi.register(this, data);
        AuthApi.register(this, data);
    }

    /** Registers an endpoint open to everyone. */
    void endpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Signs the account in: new access and refresh tokens, as the login reply's data. */
    JSONObject signIn(long id) throws JSONException {
        String accessToken = newToken();
        String refreshToken = newToken();
        accessTokens.put(accessToken, id);
        return new JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken);
    }

    /** Moves a session to another account (a WeChat sign-in bound to an existing one). */
    void moveSession(String accessToken, long id) {
        accessTokens.put(accessToken, id);
    }

    /** Ends the session of an access token. */
    void signOut(String accessToken) {
        accessTokens.remove(accessToken);
    }

    /** The endpoint registered for a path, null if none. */
    Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    /** The account whose access_token the params carry, null if none or unknown. */
    JSONObject userOf(Map<String, String> params) throws JSONException {
        Long id = params.get("access_token") == null ? null : accessTokens.get(params.get("access_token"));
        return id == null ? null : data.findUser(id);
    }

    /** Registers an endpoint that pay channels call: it checks the channel's own sign, not api_sign. */
    void notifyEndpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        notifyEndpoints.add(path);
    }

    /** Registers an endpoint that answers only with a valid access_token. */
    void userEndpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        userEndpoints.add(path);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            MallServer.reply(exchange, 404, "not found");
            return;
        }
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        JSONObject reply;
        try {
            reply = answer(path, endpoint, params);
        } catch (JSONException e) {
            MallServer.reply(exchange, 500, e.toString());
            return;
        }
        MallServer.reply(exchange, 200, "application/json; charset=utf-8",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, Endpoint endpoint, Map<String, String> params) throws JSONException {
        if (notifyEndpoints.contains(path)) {
            return endpoint.answer(params, null);
        }
        if (!signed(params)) {
            return fail(SIGN_ERROR, "签名错误");
        }
        JSONObject user = null;
        if (userEndpoints.contains(path)) {
            String token = params.get("access_token");
            if (token == null || token.isEmpty()) {
                return fail(ACCESS_TOKEN_MISS, "请先登录");
            }
            Long id = accessTokens.get(token);
            user = id == null ? null : data.findUser(id);
            if (user == null) {
                return fail(ACCESS_TOKEN_INVALID, "登录已失效，请重新登录");
            }
        }
        return endpoint.answer(params, user);
    }

    // ---- endpoints ----

    private JSONObject sessionToken(Map<String, String> params, JSONObject user) throws JSONException {
        return ok(new JSONObject().put("session_token", newToken()).put("biz_info", data.bizInfo()));
    }

    private JSONObject homePage(Map<String, String> params, JSONObject user) throws JSONException {
        return ok(new JSONObject().put("component", data.homeComponents()));
    }

    private JSONObject login(Map<String, String> params, JSONObject none) throws JSONException {
        String field;
        if ("1".equals(params.get("login_type"))) {
            field = "mobile";
        } else if ("2".equals(params.get("login_type"))) {
            field = "email";
        } else {
            return fail(BUSINESS_ERROR, "不支持的登录方式");
        }
        JSONObject user = data.findUser(field, params.get("login_name"));
        if (user == null || !user.getString("password").equals(params.get("password"))) {
            return fail(BUSINESS_ERROR, "账号或密码错误");
        }
        return ok(signIn(user.getLong("id")));
    }

    private JSONObject userInfo(Map<String, String> params, JSONObject user) throws JSONException {
        JSONObject shown = new JSONObject(user.toString());
        shown.remove("password");
        return ok(new JSONObject().put("user", shown));
    }

    // ---- envelope, sign, params ----

    static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", SUCCESS).put("msg", "成功").put("data", data);
    }

    static JSONObject fail(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", new JSONObject());
    }

    /** api_sign = md5(sorted "k=v" pairs of every other param joined by "&", then the secret). */
    private boolean signed(Map<String, String> params) throws JSONException {
        String secret = data.appSecret(params.get("app_key"));
        String sign = params.get("api_sign");
        if (secret == null || sign == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("api_sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        text.append(secret);
        return sign.equals(md5(text.toString()));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
