/*
 * Stand-in for the device-fingerprint service that cn.com.dorrario's FingerPrintRequester calls.
 * The request path carries the device entries, shuffled, each as a 3-digit code, one random digit
 * and 16 hex chars of an MD5. The fingerprint is a hash of the entries sorted by code with the
 * random digit dropped, so one device always gets the same one. Reply: fingerprint("CODE").
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;

class FingerprintService implements HttpHandler {

    static final String PATH = "/frms-fingerprint-service/rest/fingerprint/getfingerprintformobile/";
    private static final int ENTRY = 3 + 1 + 16;
    private static final String EMULATOR_CODE = "158";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String signature = exchange.getRequestURI().getPath().substring(PATH.length());
        if (signature.isEmpty() || signature.length() % ENTRY != 0) {
            MallServer.reply(exchange, 400, "bad signature");
            return;
        }
        TreeMap<String, String> entries = new TreeMap<>();
        for (int i = 0; i < signature.length(); i += ENTRY) {
            String code = signature.substring(i, i + 3);
            String hash = signature.substring(i + 4, i + ENTRY);
            // the emulator entry hashes a random digit on an emulator: keep only whether it is one
            entries.put(code, code.equals(EMULATOR_CODE) ? String.valueOf(!hash.equals("0000000000000000")) : hash);
        }
        MallServer.reply(exchange, 200, "fingerprint(\"" + sha256(entries.toString()) + "\")");
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
