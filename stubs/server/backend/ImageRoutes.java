/*
 * Serves a path only when the store's JSON text names it after "//" and the image host, a check
 * made under the BackendServer lock; any other path gets 404. The answer is a one-colour PNG, 90
 * pixels high and 90 or 160 wide, whose colour is hashed from the path and rounded to values that
 * RGB 565 keeps.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image host: the store names covers, banners, icons, live covers, teacher
 * photos and question pictures on it. Each path that the store names is a small PNG of one plain colour,
 * computed from the path, so that the pictures show and can be told apart. The app's image loader
 * (Volley) reaches it through the JVM's http.proxyHost, as every other host of BackendServer.
 */
public final class ImageRoutes {

    static final String HOST = "img.server.example";
    private static final int WIDTH = 160;
    private static final int HEIGHT = 90;

    private ImageRoutes() {
    }

    /** Answers a picture of the image host, or 404 when the store names no such picture. */
    static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean named;
        synchronized (BackendServer.class) {
            named = Pattern.compile("//" + Pattern.quote(HOST + path) + "(?![\\w./-])").matcher(BackendServer.store.toString()).find();
        }
        if (!named) {
            System.err.println("backend stand-in: no answer for " + HOST + path);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // icons, photos and QR codes are square, covers and banners wide
        byte[] body = png(colour(path), path.matches("/(icon|teacher|wx|qr|gzh)/.*") ? HEIGHT : WIDTH);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The colour (ARGB) of a path: a hue, saturation and brightness of its own, never too dark or too pale,
     * one that a 16-bit (RGB 565) bitmap holds unchanged, as Volley's image loader decodes pictures.
     */
    public static int colour(String path) {
        int h = path.hashCode();
        Color c = Color.getHSBColor((h & 0x3ff) / 1024f, 0.4f + ((h >>> 10) & 0x3f) / 160f, 0.7f + ((h >>> 16) & 0x3f) / 320f);
        int r = c.getRed() >> 3;
        int g = c.getGreen() >> 2;
        int b = c.getBlue() >> 3;
        return new Color(r << 3 | r >> 2, g << 2 | g >> 4, b << 3 | b >> 2).getRGB();
    }

    private static byte[] png(int colour, int width) throws IOException {
        BufferedImage image = new BufferedImage(width, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
