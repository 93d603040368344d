/*
 * Helpers shared by the account tests. smsCode copies System.out into a buffer while a send runs
 * and polls it through waitFor for the six-digit code printed for a mobile. registerNew chains
 * that code into MKUserCenter.register with the fixed password, and findText searches a view tree
 * depth-first for an exact, shown text.
 */
package com.lorbefen.mall.account;

import static com.lorbefen.mall.MallTestApplication.listener;
import static com.lorbefen.mall.MallTestApplication.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelia.lib.business.user.MKUserCenter;


import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the account tests share: reading a sent SMS code, registering, finding a text. */
public final class AccountTests {

    /**
     * This is the account that logIn uses in the other tests, so it has to exist in the server's
     * user data.
     */
    static final String MOBILE = "13800138000";
    static final String PASSWORD = "123456";

    private AccountTests() {
    }

    /**
     * Runs send (which asks the server for an SMS code) and reads the code the server "sends" to the
     * mobile from its log, as the phone's owner would read the message.
     */
    static String smsCode(String mobile, Runnable send) {
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        // Each byte goes both to the buffer and to the original stream, so the output still shows;
        // write is synchronized because server threads may print while the test thread polls.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                log.write(b);
                out.write(b);
            }
        }, true));
        try {
            send.run();
            // The buffer starts empty for this call, so only a message printed while send runs can
            // match; for example, "SMS to 13800138000 ... verify code 482913" on one line gives
            // "482913", because ".*" does not cross line breaks.
            final Pattern sms = Pattern.compile("SMS to " + mobile + " .*verify code (\\d{6})");
            final String[] code = {null};
            waitFor(() -> {
                // The whole buffer is decoded again on every poll, and the first matching message
                // wins.
                Matcher m = sms.matcher(new String(log.toByteArray(), StandardCharsets.UTF_8));
                if (m.find()) {
                    code[0] = m.group(1);
                }
                return code[0] != null;
            });
            return code[0];
        } finally {
            // The original stream is restored in finally, so a timeout does not leave System.out
            // teed.
            System.setOut(out);
        }
    }

    /** Registers a fresh account for the mobile (code read from the server's log); it stays signed in. */
    public static void registerNew(String mobile) {
        // The flag passed to sendMsg's listener is never awaited; the wait is on the log line
        // instead, and a refusal still fails through the listener.
        String code = smsCode(mobile, () -> MKUserCenter.sendMsg(mobile, "1", listener(new boolean[1])));
        final boolean[] done = {false};
        MKUserCenter.register(mobile, PASSWORD, code, "", listener(done));
        waitFor(() -> done[0]);
    }

    /** The first visible TextView under root whose text equals text, null if none. */
    static TextView findText(View root, String text) {
        // The text must match exactly, and isShown also needs every ancestor to be visible, so a
        // match inside a hidden container is skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
