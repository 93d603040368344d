/*
 * Stand-in for the image upload service (MKUrl.URL_POST_IMG, reached through the HTTP proxy setting of
 * the runs and tests, so served here by its path /service.php): a multipart/form-data POST's "file"
 * part is stored in memory and answered {"code":10000,"data":{"url":"<base>/upload/<name>"}}; a GET of
 * that URL serves the stored bytes with the part's content type. A POST without a file part answers
 * code 30001.
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ImageUpload implements HttpHandler {

    static final String POST_PATH = "/service.php";
    static final String PATH = "/upload/";

    private static final Pattern FILE_PART =
            Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"\r\n(?:Content-Type: ([^\r]*)\r\n)?\r\n");

    private final String baseUrl;
    /** name → {content type, bytes} */
    private final Map<String, Object[]> stored = new ConcurrentHashMap<>();
    private final AtomicLong names = new AtomicLong();

    ImageUpload(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(PATH) && stored.containsKey(path.substring(PATH.length()))) {
            Object[] image = stored.get(path.substring(PATH.length()));
            MallServer.reply(exchange, 200, (String) image[0], (byte[]) image[1]);
        } else if ("POST".equals(exchange.getRequestMethod()) && path.equals(POST_PATH)) {
            try {
                byte[] reply = store(exchange).toString().getBytes(StandardCharsets.UTF_8);
                MallServer.reply(exchange, 200, "application/json; charset=utf-8", reply);
            } catch (JSONException e) {
                MallServer.reply(exchange, 500, e.toString());
            }
        } else {
            MallServer.reply(exchange, 404, "no such image");
        }
    }

    private JSONObject store(HttpExchange exchange) throws IOException, JSONException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = exchange.getRequestBody().readAllBytes();
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher part = FILE_PART.matcher(text);
        int end = at < 0 || !part.find() ? -1 : text.indexOf("\r\n--" + type.substring(at + 9), part.end());
        if (end <= part.end()) {
            return new JSONObject().put("code", 30001).put("msg", "没有上传的图片");
        }
        String name = "u" + names.incrementAndGet() + "-" + part.group(1).replaceAll("[^A-Za-z0-9_.-]", "_");
        String contentType = part.group(2) == null ? "application/octet-stream" : part.group(2);
        stored.put(name, new Object[]{contentType, Arrays.copyOfRange(body, part.end(), end)});
        return new JSONObject().put("code", 10000).put("msg", "成功").put("data", new JSONObject().put("url", baseUrl + PATH + name));
    }
}
