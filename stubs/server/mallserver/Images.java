/*
 * Stand-in for the mall API server's image host: GET /img/<name>.png answers a 64x64 PNG of one
 * colour derived from the name, so different images look different.
 */
package mallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class Images implements HttpHandler {

    static final String PATH = "/img/";
    private static final int SIZE = 64;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        if (!"GET".equals(exchange.getRequestMethod()) || !name.matches("[A-Za-z0-9_.-]+\\.png")) {
            MallServer.reply(exchange, 404, "no such image");
            return;
        }
        MallServer.reply(exchange, 200, "image/png", png(name.substring(0, name.length() - 4)));
    }

    static byte[] png(String name) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.9f);
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
