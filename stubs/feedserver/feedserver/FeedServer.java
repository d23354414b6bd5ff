package feedserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the feed server, which can't be had here. It answers the app's POST to
 * /api/status/by/random/video/<page>/<key>/no/ with that page's items of feed.json (three a page, then an
 * empty array) and serves the files of media/ that the items point at. It listens on 127.0.0.1; a hosts file
 * given to the JVM (stubs/hosts) points the feed's host name there.
 */
public class FeedServer {
    private static final int PAGE_SIZE = 3;
    private static final Pattern PAGE = Pattern.compile("/api/status/by/random/video/(\\d+)/[^/]+/no/?");
    private final HttpServer server;

    public FeedServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/status/by/random/video/", exchange -> {
            Matcher matcher = PAGE.matcher(exchange.getRequestURI().getPath());
            if (!matcher.matches()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            String feed = new String(Files.readAllBytes(new File(folder, "feed.json").toPath()), StandardCharsets.UTF_8);
            JsonArray items = JsonParser.parseString(feed).getAsJsonArray();
            JsonArray page = new JsonArray();
            for (int i = Integer.parseInt(matcher.group(1)) * PAGE_SIZE; page.size() < PAGE_SIZE && i < items.size(); i++) {
                page.add(items.get(i));
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, page.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/media/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(new File(folder, "media"), path.substring(path.lastIndexOf('/') + 1));
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
