/*
 * Creates the real application with its base URLs aimed at a MallServer on a loopback port, and
 * gives tests helpers that run the main looper until asynchronous replies arrive. server() starts
 * one server lazily and points the JVM's HTTP proxy at it. onCreate clears two static singletons
 * by reflection, then writes the url preferences before the base onCreate runs. waitFor is the
 * loop every other helper builds on: session waits for the biz info, logIn and listener turn a
 * callback into a flag, and reply captures whatever object the server returns.
 */
package com.lorbefen.mall;

import android.content.Context;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.application.BaseApplication;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import mallserver.MallServer;

/**
 * The real BaseApplication, with its own setting (the "url_setting" preferences that DebugUrlDialog
 * writes and MKUrl.processUrl reads) pointing at the mall server stand-in, started once on a free
 * loopback port. Each test gets a new application; the process-wide singletons that would carry the
 * previous test's activities into it (the event bus and ActManager) start empty too, as in a new process.
 */
public class MallTestApplication extends BaseApplication {

    /**
     * This static field is filled by server() at most once and is never stopped or cleared here.
     */
    private static MallServer server;

    /**
     * The method is synchronized so that two callers cannot start two servers.
     */
    public static synchronized MallServer server() {
        if (server == null) {
            try {
                // Port 0 lets the operating system pick a free port, which baseUrl then reports.
                server = MallServer.start(0);
                // The outside hosts the code names (the update service, MKUrl.URL_POST_IMG) are reached
                // through the stand-in as an HTTP proxy; 127.0.0.1 stays direct (nonProxyHosts).
                System.setProperty("http.proxyHost", "127.0.0.1");
                // The port is the text after the last colon of the base URL, so a URL ending
                // ":54321" gives "54321".
                System.setProperty("http.proxyPort", server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
            } catch (IOException e) {
                // The checked IOException is rethrown unchecked, so server() needs no throws
                // clause.
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Override
    public void onCreate() {
        try {
            // With the default EventBus instance set to null, the next getDefault builds a new
            // bus, so subscribers left by an earlier test's activities are dropped; ActManager's
            // instance field is cleared the same way.
            Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field actManager = ActManager.class.getDeclaredField("instance");
            actManager.setAccessible(true);
            actManager.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If either field is renamed, application start fails here instead of the test running
            // with stale singletons.
            throw new IllegalStateException(e);
        }
        String base = server().baseUrl();
        // Both keys get the same base URL, and they are committed before super.onCreate so that
        // its first requests already use it.
        getSharedPreferences("url_setting", Context.MODE_PRIVATE).edit()
                .putString("base_url", base).putString("base_https_url", base).commit();
        super.onCreate();
    }

    /** Waits for the session (biz_info) that BaseApplication fetches at start. */
    public static void session() {
        // This has only waitFor's ten-second limit, so a session that never arrives fails the test
        // as "timed out".
        waitFor(() -> MKStorage.getBizInfo() != null);
    }

    /** Runs the main looper (network replies, posts) until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before any idling, so a condition that is already true
            // returns at once without running the looper.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // The idle runs only tasks that are due now; the short sleep gives network threads
                // time to post their replies before the next check.
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a user of the data file in (password 123456) through MKUserCenter, as the login screen does. */
    public static void logIn(String mobile) {
        // The one-element array lets the callback flip a flag that the lambda passed to waitFor
        // can read.
        final boolean[] done = {false};
        MKUserCenter.login(mobile, "123456", 1, listener(done));
        waitFor(() -> done[0]);
    }

    /** A listener that sets done[0] on success and fails the test on a refusal or a network error. */
    public static MKBusinessListener listener(final boolean[] done) {
        return new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject object) {
                done[0] = true;
            }

            @Override
            public void onFail(MKBaseObject object) {
                // The callback runs inside waitFor's idle on the main looper, so this error comes
                // out of waitFor and fails the calling test.
                throw new AssertionError("server refused: " + object.getMsg());
            }

            @Override
            public void onError() {
                throw new AssertionError("network error");
            }
        };
    }

    /** Makes the call with a listener of its own and returns the server's reply, a refusal too. */
    @SuppressWarnings("unchecked")
    public static <T extends MKBaseObject> T reply(Consumer<MKBusinessListener> call) {
        // Same array trick as in logIn; a reply of null would look the same as no reply and end in
        // a timeout.
        final MKBaseObject[] reply = new MKBaseObject[1];
        call.accept(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject object) {
                reply[0] = object;
            }

            @Override
            public void onFail(MKBaseObject object) {
                // A refusal is stored just like a success, so callers can inspect a refused reply
                // instead of failing.
                reply[0] = object;
            }

            @Override
            public void onError() {
                throw new AssertionError("network error");
            }
        });
        waitFor(() -> reply[0] != null);
        // The cast is unchecked; a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) reply[0];
    }
}
