/*
 * Fetches pictures by URL on a pool of three daemon threads and hands the decoded Bitmap to the
 * main thread. Both getImage overloads first pass the URL through sizedUrl, then call load. load
 * runs download on the pool and posts a non-null result through a main-Looper Handler. The
 * ImageView overload stamps the view with the URL it expects, so a late result for an older URL is
 * thrown away. Nothing is cached: each call downloads again.
 */
package com.brilelia.lib.foundation.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brilelia.lib.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images over HTTP on a background pool, decodes them with BitmapFactory and delivers them on
 * the main thread. A failed load or decode delivers nothing: an ImageView keeps its placeholder
 * and a listener is not called.
 */
public class MKImage {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;

    /**
     * Key of the ImageView tag that holds the URL the view is waiting for. View.setTag(int, Object)
     * wants an id from the app's package; this resource id is one and no caller uses it as a key.
     */
    private static final int TAG_KEY_URL = R.drawable.loading_default_img;

    private static final MKImage instance = new MKImage();

    /**
     * Three threads bound the number of concurrent downloads, and further requests wait in the
     * pool's queue. Daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MKImage");
            thread.setDaemon(true);
            return thread;
        }
    });

    private MKImage() {
    }

    public static MKImage getInstance() {
        return instance;
    }

    /**
     * Sets the placeholder, then loads the image into the view. If the view is given another URL
     * (a recycled list row) before this one arrives, this one is dropped. A null or empty URL
     * leaves the placeholder.
     */
    public void getImage(String url, ImageSize size, final ImageView imageView) {
        // The placeholder is set before the URL check, so even an empty URL clears an image left
        // over from a recycled row.
        imageView.setImageResource(R.drawable.loading_default_img);
        if (TextUtils.isEmpty(url)) {
            // Clearing the tag makes any load still pending for this view fail the equality check
            // in its callback.
            imageView.setTag(TAG_KEY_URL, null);
            return;
        }
        final String fullUrl = sizedUrl(url, size);
        // The tag holds the sized URL, the same string the callback compares, so two sizes of one
        // image count as different requests.
        imageView.setTag(TAG_KEY_URL, fullUrl);
        load(fullUrl, new ImageResultListener() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                // This runs on the main thread, and getImage calls setTag on the main thread too,
                // so the check and setImageBitmap see the same tag.
                if (fullUrl.equals(imageView.getTag(TAG_KEY_URL))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Loads the image and hands it to the listener on the main thread. A null or empty URL, or a
     * failed load, calls nothing.
     */
    public void getImage(String url, ImageSize size, ImageResultListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        load(sizedUrl(url, size), listener);
    }

    /**
     * A null size keeps the URL as is; otherwise the query param size=250 or size=560 is added.
     */
    private static String sizedUrl(String url, ImageSize size) {
        if (size == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "size=" + size.value;
    }

    private void load(final String url, final ImageResultListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A null from download ends the task silently. download returns null on a network
                // error, an HTTP error status, or data that BitmapFactory cannot decode.
                if (bitmap == null) {
                    return;
                }
                // A new Handler on the main Looper is made for each delivery, so the listener runs
                // on the UI thread whichever thread called getImage.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.getBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // getInputStream throws for an HTTP error status. The catch turns that, like any other
            // exception, into null.
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode. It decodes at full size,
                // with no sampling.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, after the stream has been closed.
                connection.disconnect();
            }
        }
    }

    public enum ImageSize {
        SIZE_250("250"),
        SIZE_560("560");

        private final String value;

        ImageSize(String value) {
            this.value = value;
        }
    }

    public interface ImageResultListener {
        void getBitmap(Bitmap bitmap);
    }
}
