/*
 * Stand-in for the outside servers the app talks to: the mall's HTTP API, its update and image upload
 * services and the device-fingerprint service of cn.com.dorrario. A small JDK HTTP server on 127.0.0.1, run by the tests and the start.
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MallServer {

    private final HttpServer server;

    private MallServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public static MallServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MallServer mall = new MallServer(http);
        http.createContext(FingerprintService.PATH, new FingerprintService());
        http.createContext(Images.PATH, new Images());
        MallData data = MallData.load(mall.baseUrl());
        http.createContext(VersionService.PATH, new VersionService(data));
        ImageUpload upload = new ImageUpload(mall.baseUrl());
        http.createContext(ImageUpload.POST_PATH, upload);
        http.createContext(ImageUpload.PATH, upload);
        http.createContext("/", new MallApi(data));
        http.start();
        return mall;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        reply(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
