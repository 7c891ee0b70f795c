// Stand-in for the app catalog ("appcrawlr") API server, which can't be had here. It serves, from
// the data file beside it (catalog.json), the two GETs the app makes:
//   /<base path>/apps/<package>?platform=android           -> {"name", "icon", "rating": {"score"}}
//   /<base path>/apps/<package>/comments?platform=android  -> {"comments": [...]}
// and the icons the data names under /<base path>/icons/<file>; 404 for a package it does not
// hold. It listens on a free loopback port, and start() points the JVM's standard HTTP proxy
// setting at it, so the app's requests to the catalog's host reach it unchanged.
package catalog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public final class CatalogServer {

    private static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final String mBasePath;
    private final JsonObject mApps;

    private CatalogServer(String basePath) throws IOException {
        mBasePath = "/" + basePath + "/";
        try (InputStream in = CatalogServer.class.getResourceAsStream("catalog.json")) {
            mApps = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class)
                    .getAsJsonObject("apps");
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(mBasePath, this::handle);
        mServer.start();
    }

    /** Starts the catalog under the given base path and sends the JVM's HTTP traffic to it. */
    public static CatalogServer start(String basePath) throws IOException {
        CatalogServer server = new CatalogServer(basePath);
        System.setProperty("http.proxyHost", server.mServer.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.mServer.getAddress().getPort()));
        return server;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String[] path = uri.getPath().substring(mBasePath.length()).split("/");
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only");
            } else if (path.length == 2 && path[0].equals("icons")) {
                sendIcon(exchange, path[1]);
            } else if (path[0].equals("apps") && (path.length == 2 || path.length == 3 && path[2].equals("comments"))) {
                JsonObject app = mApps.getAsJsonObject(path[1]);
                if (!"platform=android".equals(uri.getQuery())) {
                    send(exchange, 400, "text/plain", "platform=android is required");
                } else if (app == null) {
                    send(exchange, 404, "text/plain", "unknown package " + path[1]);
                } else if (path.length == 3) {
                    JsonObject comments = new JsonObject();
                    comments.add("comments", app.has("comments") ? app.get("comments") : new JsonArray());
                    send(exchange, 200, "application/json", GSON.toJson(comments));
                } else {
                    send(exchange, 200, "application/json", GSON.toJson(basicInfo(exchange, app)));
                }
            } else {
                send(exchange, 404, "text/plain", "no such resource");
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject basicInfo(HttpExchange exchange, JsonObject app) {
        // A proxied request carries the absolute URI; a direct one names its host in the header.
        URI uri = exchange.getRequestURI();
        String origin = uri.isAbsolute() ? uri.getScheme() + "://" + uri.getRawAuthority()
                : "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonObject rating = new JsonObject();
        rating.add("score", app.get("score"));
        JsonObject info = new JsonObject();
        info.add("name", app.get("name"));
        info.addProperty("icon", origin + mBasePath + "icons/" + app.get("icon").getAsString());
        info.add("rating", rating);
        return info;
    }

    private void sendIcon(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = CatalogServer.class.getResourceAsStream("icons/" + name)) {
            if (in == null) {
                send(exchange, 404, "text/plain", "no icon " + name);
            } else {
                byte[] body = in.readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
