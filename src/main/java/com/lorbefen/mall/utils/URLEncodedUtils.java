/*
 * Splits a URL's query into name/value pairs and percent-encodes strings byte by byte against a
 * set of safe characters such as UNRESERVED. The two methods share no state; only UNRESERVED and
 * the hex digit table are built once, when the class loads.
 */
package com.lorbefen.mall.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Query-string helpers in the manner of Apache's URLEncodedUtils.
 */
public class URLEncodedUtils {

    /**
     * RFC 3986 unreserved characters: letters, digits and "-", "_", ".", "~".
     */
    public static final BitSet UNRESERVED = new BitSet(256);

    static {
        // The set is indexed by byte value 0 to 255, so urlencode can test each encoded byte
        // directly.
        for (int c = 'a'; c <= 'z'; c++) {
            UNRESERVED.set(c);
        }
        for (int c = 'A'; c <= 'Z'; c++) {
            UNRESERVED.set(c);
        }
        for (int c = '0'; c <= '9'; c++) {
            UNRESERVED.set(c);
        }
        UNRESERVED.set('-');
        UNRESERVED.set('_');
        UNRESERVED.set('.');
        UNRESERVED.set('~');
    }

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The name/value pairs of the URL's query (the part after "?" and before "#"), in order.
     * Names and values are returned as they stand in the URL, not decoded; a pair without "="
     * gets the value "".
     */
    public static List<NameValuePair> parse(String url) {
        List<NameValuePair> result = new ArrayList<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return result;
        }
        int end = url.indexOf('#', start);
        // Everything between '?' and '#' is the query: "a?x=1&y&&z=a=b#f" gives x=1, y="" and
        // z="a=b", and the empty piece between "&&" is skipped.
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            // Only the first "=" splits, so a value may itself contain "=".
            int eq = pair.indexOf('=');
            if (eq < 0) {
                result.add(new BasicNameValuePair(pair, ""));
            } else {
                result.add(new BasicNameValuePair(pair.substring(0, eq), pair.substring(eq + 1)));
            }
        }
        return result;
    }

    /**
     * Percent-encodes content in the given charset: bytes in safechars stay as they are, a blank
     * becomes "+" when blankAsPlus is set, every other byte becomes "%XX". Null gives null.
     */
    public static String urlencode(String content, Charset charset, BitSet safechars, boolean blankAsPlus) {
        if (content == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        ByteBuffer bb = charset.encode(content);
        while (bb.hasRemaining()) {
            // Masking turns the signed byte into 0 to 255 so it can index the BitSet and HEX; byte
            // -28 becomes 228 and is written "%E4".
            int b = bb.get() & 0xff;
            if (safechars.get(b)) {
                buf.append((char) b);
            } else if (blankAsPlus && b == ' ') {
                buf.append('+');
            } else {
                buf.append('%');
                // The high nibble comes first, then the low nibble, both in upper case.
                buf.append(HEX[b >> 4]);
                buf.append(HEX[b & 0x0f]);
            }
        }
        return buf.toString();
    }
}
