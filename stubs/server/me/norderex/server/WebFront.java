package me.norderex.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Server replacement: the HTTP front. GET /photos/?hash=&photo=[&width=&height=] serves a stored photo (scaled
 * when asked), GET /json the IP location of the caller from the server's prefix table, /u/<web_id> and
 * /m/<web_id> a tiny share page. For tests and the start only: GET /test/code?email= the last recovery code mailed
 * to that address (the mail is a log line), GET /test/restart?down=<ms>[&version=<n>] see {@link Server#restart}.
 */
class WebFront {
    private final Server server;
    private HttpServer http;
    private ExecutorService executor;

    WebFront(Server server) {
        this.server = server;
    }

    void start(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        http.createContext("/photos/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                photo(ex);
            }
        });
        http.createContext("/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                location(ex);
            }
        });
        http.createContext("/u/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                userPage(ex);
            }
        });
        http.createContext("/m/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String webId = ex.getRequestURI().getPath().substring(3);
                page(ex, "Marker " + webId, "A marker shared from the map.");
            }
        });
        http.createContext("/test/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                testRoute(ex);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "server-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.start();
    }

    int port() {
        return http == null ? 0 : http.getAddress().getPort();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private void photo(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        byte[] bytes = server.photos().bytes(q.get("photo"));
        if (bytes == null) {
            bytes = server.photos().bytes(q.get("hash"));
        }
        if (bytes == null) {
            server.log("http " + ex.getRequestURI() + " -> 404");
            send(ex, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Photos.contentType(bytes);
        bytes = server.photos().scaled(bytes, number(q.get("width")), number(q.get("height")));
        send(ex, 200, type, bytes);
    }

    private void location(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String loc = server.locationOf(ip);
        JsonObject o = new JsonObject();
        o.addProperty("ip", ip);
        if (loc != null) {
            o.addProperty("loc", loc);
        }
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void userPage(HttpExchange ex) throws IOException {
        String webId = ex.getRequestURI().getPath().substring(3);
        String name;
        synchronized (server) {
            Accounts.Account a = server.accounts().byWebId(webId);
            name = a == null ? null : server.accounts().displayName(a.id);
        }
        if (name == null) {
            send(ex, 404, "text/plain", "no such user".getBytes(StandardCharsets.UTF_8));
            return;
        }
        page(ex, name, "A profile shared from the map.");
    }

    private void testRoute(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String path = ex.getRequestURI().getPath();
        if (path.equals("/test/code")) {
            String code = server.users().recoveryCode(q.get("email"));
            send(ex, code == null ? 404 : 200, "text/plain", String.valueOf(code).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/test/restart")) {
            int version = q.containsKey("version") ? number(q.get("version")) : Server.SERVER_VERSION;
            server.restart(number(q.get("down")), version);
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void page(HttpExchange ex, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
