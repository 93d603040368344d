/*
 * Stand-in for the mall's update service (string url_update, GET /app/version/get, reached through
 * the HTTP proxy setting of the runs and tests): answers the "app_version" entry of the data file,
 * per platform ({"android": {version, url, description}}), in the envelope UpdateService parses.
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class VersionService implements HttpHandler {

    static final String PATH = "/app/version/get";

    private final MallData data;

    VersionService(MallData data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject reply = MallApi.ok(data.part("app_version"));
            MallServer.reply(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            MallServer.reply(exchange, 500, e.toString());
        }
    }
}
