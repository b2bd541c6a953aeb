/*
 * Stand-in for the PhantomJS headless browser and its server script (outside programs, not served
 * here), run by bin/phantomjs as `phantomjs <script> <server url>`: it listens on the server url's
 * host and port and answers GET /phantomjs?url=&width=&height= with a white PNG of width x height
 * showing the url. No page is fetched or rendered; the script argument is not read. It ends with
 * the program that started it.
 */
package phantomjs.bin;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class PhantomjsStandIn {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        URI uri = URI.create(args[args.length - 1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/phantomjs", exchange -> {
            Map<String, String> q = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String p : query == null ? new String[0] : query.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
            BufferedImage image = new BufferedImage(Integer.parseInt(q.getOrDefault("width", "400")),
                Integer.parseInt(q.getOrDefault("height", "380")), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.BLACK);
            g.drawString(q.getOrDefault("url", ""), 4, 16);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        System.out.println("phantomjs stand-in listening on " + uri);
        ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
    }
}
