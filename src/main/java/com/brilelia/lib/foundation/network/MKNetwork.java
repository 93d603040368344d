/*
 * Runs JSON API requests off the main thread. get appends the encoded params to the URL, and post
 * writes them as a form body. Both open a connection through open and parse the reply in read. The
 * result then goes to deliver or, on any exception, to deliverError, so each request gets exactly
 * one callback, posted to the main thread. The cached pool creates a daemon thread for each
 * concurrent request and reuses idle ones.
 */
package com.brilelia.lib.foundation.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plain HTTP for the JSON API. Requests run on a background pool with HttpURLConnection; the
 * listener is called on the main thread, through a Handler made on the main Looper at delivery
 * time. onSuccess gets the whole reply JSON whatever its code; onError means the request failed
 * (no connection, an HTTP error status, or a body that is not a JSON object).
 */
public class MKNetwork {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;

    private static final MKNetwork instance = new MKNetwork();

    /**
     * A cached pool puts no limit on concurrent requests. Each request waits on its own thread, up
     * to the timeouts.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MKNetwork");
            thread.setDaemon(true);
            return thread;
        }
    });

    private MKNetwork() {
    }

    public static MKNetwork getInstance() {
        return instance;
    }

    /**
     * The params go in the URL query, URL-encoded as UTF-8.
     */
    public void get(final String url, final HashMap<String, String> params, final NetworkListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // encode runs inside the try, so a null params map ends in onError and not in
                    // an uncaught exception.
                    String query = encode(params);
                    String fullUrl = url;
                    // An empty map leaves the URL unchanged. Otherwise "?" or "&" is chosen by
                    // whether the URL already has a query: "/x?a=1" plus b=2 gives "/x?a=1&b=2".
                    if (query.length() > 0) {
                        fullUrl = url + (url.contains("?") ? "&" : "?") + query;
                    }
                    HttpURLConnection connection = open(fullUrl);
                    connection.setRequestMethod("GET");
                    deliver(read(connection), listener);
                } catch (Exception e) {
                    deliverError(listener);
                }
            }
        });
    }

    /**
     * The params go in an application/x-www-form-urlencoded UTF-8 body.
     */
    public void post(final String url, final HashMap<String, String> params, final NetworkListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is encoded before connecting so that its byte length is known for
                    // fixed-length streaming.
                    byte[] body = encode(params).getBytes("UTF-8");
                    HttpURLConnection connection = open(url);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // Fixed-length mode sends Content-Length and streams the body without the
                    // connection buffering all of it.
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    deliver(read(connection), listener);
                } catch (Exception e) {
                    deliverError(listener);
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        // Caches are off, so every call reaches the server.
        connection.setUseCaches(false);
        return connection;
    }

    private static String encode(HashMap<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        // HashMap order is unspecified, so the parameter order in the query or body can vary. For
        // example, {a:"x y", b:null} encodes as "a=x+y" and "b=" joined by "&", in either order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append('=');
            // A null value keeps the key with an empty value and does not drop it.
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the reply body as UTF-8 and parses it; an HTTP error status throws from
     * getInputStream.
     */
    private static JSONObject read(HttpURLConnection connection) throws Exception {
        try {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Copies in 4096-byte chunks until end of stream, so the whole body is held in
                // memory.
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // A body that is not a JSON object makes JSONObject throw, and the caller turns
                // that into onError.
                return new JSONObject(new String(buffer.toByteArray(), "UTF-8"));
            } finally {
                in.close();
            }
        } finally {
            // Disconnect runs even when reading or parsing throws.
            connection.disconnect();
        }
    }

    private void deliver(final JSONObject jsonObject, final NetworkListener listener) {
        // The JSON is passed on unchanged. The listener interprets its code.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(jsonObject);
            }
        });
    }

    private void deliverError(final NetworkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError();
            }
        });
    }

    /**
     * Both methods are called on the main thread, and only one of them per request.
     */
    public interface NetworkListener {

        /**
         * The whole reply {code, msg, data}, whatever its code.
         */
        void onSuccess(JSONObject jsonObject);

        void onError();
    }
}
