/*
 * Keeps the app key, secret and server version, set once by init, in static fields, builds the map
 * each request starts from, and signs a finished map with an MD5 over its sorted pairs plus the
 * secret. Callers add their own parameters to the map from getCommonParams and only then call
 * getApiSign, since the signature covers only the params present when it runs.
 */
package com.brilelia.lib.utils;

import android.text.TextUtils;

import com.brilelia.lib.foundation.storage.MKStorage;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Common request parameters and the request signature. The app key, secret and server version
 * come from BrileliaLib.init.
 */
public class ApiUtils {

    private static String appKey;
    private static String appSecret;
    private static String serverVersion;

    /**
     * Until init runs these are null: app_key and version go in as null values and no secret is
     * appended to the signed text.
     */
    public static void init(String key, String secret, String version) {
        appKey = key;
        appSecret = secret;
        serverVersion = version;
    }

    /**
     * A new mutable map on each call: app_key, version, timestamp (seconds), plus session_token and
     * access_token when MKStorage holds a non-empty value for them.
     */
    public static HashMap<String, String> getCommonParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_key", appKey);
        params.put("version", serverVersion);
        // Seconds since the epoch, taken fresh on every call.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String sessionToken = MKStorage.getStringValue("session_token", null);
        if (!TextUtils.isEmpty(sessionToken)) {
            params.put("session_token", sessionToken);
        }
        String accessToken = MKStorage.getStringValue("access_token", null);
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        return params;
    }

    /**
     * Every param but api_sign, sorted by key, joined as k1=v1&k2=v2 (raw values, null as ""),
     * followed directly by the app secret; the lowercase hex MD5 of that.
     */
    public static String getApiSign(HashMap<String, String> allParams) {
        // TreeMap orders keys by String.compareTo, so uppercase keys sort before lowercase;
        // working on a copy leaves the caller's map, api_sign included, untouched, and a null key
        // throws NullPointerException here.
        TreeMap<String, String> sorted = new TreeMap<String, String>(allParams);
        sorted.remove("api_sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                sb.append(entry.getValue());
            }
        }
        // Example: for {b=2, a=1} and secret s the signed text is a=1&b=2s, with no separator
        // before the secret.
        if (appSecret != null) {
            sb.append(appSecret);
        }
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, high nibble first; masking with 0xf
                // drops the sign bits of a negative byte, so 0xA3 gives a3.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these catches only turn
            // checked exceptions into unchecked ones.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
