package me.norderex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Server replacement for the app's backend (the real one can't be had): a TCP socket speaking one JSON object per
 * line (UTF-8), plus an HTTP front for photos, IP location and share pages. In memory; requests are handled one at
 * a time while synchronized on this instance. Start in-process with {@code new Server().start(0, 0)} or by
 * {@link #main(String[])}.
 */
public class Server {
    /** The protocol version sent in global:settings (the app's SERVER_VERSION). */
    public static final int SERVER_VERSION = 1;
    /** Request types answered before sign-in. */
    private static final List<String> OPEN_TYPES = Arrays.asList("user:sign:in", "user:sign:up", "user:sncheck");

    private final Accounts accounts = new Accounts(this);
    private final Photos photos = new Photos(this);
    private final MarkersHandler markers = new MarkersHandler(this);
    private final ChatsHandler chats = new ChatsHandler(this);
    private final UsersHandler usersHandler = new UsersHandler(this);
    private final FriendsHandler friendsHandler = new FriendsHandler(this);
    private final TicketsHandler ticketsHandler = new TicketsHandler(this);
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Conn> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, String> ipLocations = new LinkedHashMap<>();
    private final WebFront web = new WebFront(this);
    private ServerSocket serverSocket;
    private ScheduledExecutorService timer;
    private volatile boolean running;
    private volatile int announcedVersion = SERVER_VERSION;

    public Server() {
        handlers.put("user", usersHandler);
        handlers.put("friends", friendsHandler);
        handlers.put("tickets", ticketsHandler);
        handlers.put("markers", markers);
        handlers.put("chat", chats);
        ipLocations.put("127.", "55.7558,37.6173");
    }

    /** IP location table for GET /json: address prefix ("10.0.", "127.") to "lat,lon"; the longest prefix wins. */
    public void setIpLocations(Map<String, String> table) {
        synchronized (ipLocations) {
            ipLocations.putAll(table);
        }
    }

    /** "lat,lon" for an address, or null when no prefix matches. */
    String locationOf(String address) {
        String best = null;
        int bestLength = -1;
        synchronized (ipLocations) {
            for (Map.Entry<String, String> e : ipLocations.entrySet()) {
                if (address.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
        }
        return best;
    }

    /** Starts the socket and HTTP listeners on 127.0.0.1; 0 picks a free port. */
    public void start(int socketPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        web.start(new InetSocketAddress(loopback, httpPort));
        timer = Executors.newSingleThreadScheduledExecutor(daemon("server-timer"));
        running = true;
        listen(socketPort);
        log("listening: socket 127.0.0.1:" + socketPort() + ", http 127.0.0.1:" + httpPort());
    }

    private void listen(int port) throws IOException {
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = socket;
        daemon("server-accept").newThread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(socket);
            }
        }).start();
    }

    /**
     * For the connection job: drops every connection and refuses new ones for downMs, then listens on the same port
     * again, announcing version in global:settings from then on (GET /test/restart on the HTTP front).
     */
    public void restart(long downMs, final int version) throws IOException {
        final int port = socketPort();
        serverSocket.close();
        for (Conn c : sessions) {
            c.close();
        }
        log("down for " + downMs + " ms");
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                announcedVersion = version;
                // the old listener's port is freed once its accept thread has left
                for (int attempt = 1; ; attempt++) {
                    try {
                        listen(port);
                        log("back on port " + port + ", version " + version);
                        return;
                    } catch (IOException e) {
                        if (attempt == 50) {
                            log("could not listen again: " + e);
                            return;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, downMs, TimeUnit.MILLISECONDS);
    }

    public int socketPort() {
        return serverSocket == null ? 0 : serverSocket.getLocalPort();
    }

    public int httpPort() {
        return web.port();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Conn c : sessions) {
            c.close();
        }
        web.stop();
        if (timer != null) {
            timer.shutdownNow();
        }
        log("stopped");
    }

    /** Epoch seconds. */
    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Sends a message (with "type") to every connected session of the user. */
    public void push(long userId, JsonObject message) {
        if (userId <= 0) {
            return;
        }
        for (Conn c : sessions) {
            if (c.userId == userId) {
                c.send(message);
            }
        }
    }

    public boolean isOnline(long userId) {
        if (userId <= 0) {
            return false;
        }
        for (Conn c : sessions) {
            if (c.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** The user:badge "badge" object: the counters and badge_number, their sum. */
    public JsonObject badge(long userId) {
        int requests = accounts.incomingRequests(userId);
        int messages = chats.unreadMessages(userId);
        int discussions = chats.unreadDiscussions(userId);
        int likes = markers.unseenLikes(userId);
        JsonObject b = new JsonObject();
        b.addProperty("badge_number", requests + messages + discussions + likes);
        b.addProperty("incoming_requests", requests);
        b.addProperty("unread_messages", messages);
        b.addProperty("unread_discussions", discussions);
        b.addProperty("unseen_likes", likes);
        return b;
    }

    /** Pushes user:badge with the user's current counters. */
    public void pushBadge(long userId) {
        if (!isOnline(userId)) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("type", "user:badge");
        m.add("badge", badge(userId));
        push(userId, m);
    }

    /** Runs a task after delayMs while synchronized on this server (e.g. a staff reply arriving later). */
    public void later(final Runnable task, long delayMs) {
        if (timer == null || timer.isShutdown()) {
            return;
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (Server.this) {
                        task.run();
                    }
                } catch (RuntimeException e) {
                    log("timer task failed: " + e);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public void log(String line) {
        System.out.println("[server] " + line);
    }

    public Accounts accounts() {
        return accounts;
    }

    public Photos photos() {
        return photos;
    }

    public MarkersHandler markers() {
        return markers;
    }

    public ChatsHandler chats() {
        return chats;
    }

    public UsersHandler users() {
        return usersHandler;
    }

    public FriendsHandler friends() {
        return friendsHandler;
    }

    public TicketsHandler tickets() {
        return ticketsHandler;
    }

    /** Called when a session signs out or disconnects: the user's last_online becomes now if no session is left. */
    void wentAway(long userId) {
        if (userId > 0 && !isOnline(userId)) {
            Accounts.Account a = accounts.account(userId);
            if (a != null) {
                a.lastOnline = now();
            }
        }
    }

    // Socket -------------------------------------------------------------------------------------

    private void acceptLoop(ServerSocket serverSocket) {
        while (running && !serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                final Conn conn = new Conn(socket);
                sessions.add(conn);
                daemon("server-conn").newThread(new Runnable() {
                    @Override
                    public void run() {
                        conn.readLoop();
                    }
                }).start();
            } catch (IOException e) {
                if (running && !serverSocket.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    /** Handles one request line of a session; the reply is sent while still holding the lock. */
    void handleLine(Session session, String line) {
        JsonObject request;
        try {
            JsonElement e = new JsonParser().parse(line);
            if (!e.isJsonObject()) {
                log("not a JSON object: " + shorten(line));
                return;
            }
            request = e.getAsJsonObject();
        } catch (RuntimeException e) {
            log("unreadable request: " + shorten(line));
            return;
        }
        String type = Params.str(request, "type");
        if (type == null) {
            log("request without type: " + shorten(line));
            return;
        }
        JsonObject params = request.has("params") && request.get("params").isJsonObject()
                ? request.getAsJsonObject("params") : new JsonObject();
        synchronized (this) {
            JsonObject reply = dispatch(session, type, params);
            if (reply != null) {
                session.send(reply);
            }
        }
    }

    /** The reply to one request (with "type"), or null for none. Called synchronized on this server. */
    JsonObject dispatch(Session session, String type, JsonObject params) {
        int colon = type.indexOf(':');
        String prefix = colon < 0 ? type : type.substring(0, colon);
        log("<- " + type + " (user " + session.userId + ")");
        if (prefix.equals("global")) {
            return null;
        }
        JsonObject reply;
        try {
            if (session.userId == 0 && !OPEN_TYPES.contains(type) && !type.startsWith("user:passwordrecovery:")) {
                throw new ServerError("error_auth");
            }
            Handler handler = handlers.get(prefix);
            if (handler == null) {
                throw new ServerError("error_invalid_behavior");
            }
            reply = handler.handle(session, type, params);
            if (reply == null) {
                return null;
            }
        } catch (ServerError e) {
            log("-> " + type + " error " + e.key);
            reply = new JsonObject();
            reply.addProperty("error", e.key);
        } catch (RuntimeException e) {
            log("-> " + type + " failed: " + e);
            e.printStackTrace(System.out);
            reply = new JsonObject();
            reply.addProperty("error", "error_invalid_behavior");
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        for (Map.Entry<String, JsonElement> e : reply.entrySet()) {
            if (!e.getKey().equals("type")) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static String shorten(String s) {
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** One connected client. */
    private class Conn extends Session {
        private final Socket socket;
        private Writer out;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        @Override
        public void send(JsonObject message) {
            String line = message.toString();
            boolean failed = false;
            synchronized (this) {
                try {
                    out.write(line);
                    out.write('\n');
                    out.flush();
                } catch (IOException e) {
                    failed = true;
                }
            }
            if (failed) {
                close();
            }
        }

        void readLoop() {
            log("connected " + socket.getRemoteSocketAddress());
            JsonObject hello = new JsonObject();
            hello.addProperty("type", "global:settings");
            hello.addProperty("server_version", announcedVersion);
            send(hello);
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        handleLine(this, line);
                    }
                }
            } catch (IOException e) {
                // connection lost
            } finally {
                close();
            }
        }

        void close() {
            boolean removed = sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            if (removed) {
                log("disconnected " + socket.getRemoteSocketAddress() + " (user " + userId + ")");
                synchronized (Server.this) {
                    wentAway(userId);
                }
            }
        }
    }

    /** Starts the server: args socket port and HTTP port (defaults 8080 and 8081). */
    public static void main(String[] args) throws Exception {
        int socketPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        Server server = new Server();
        server.start(socketPort, httpPort);
        new CountDownLatch(1).await();
    }
}
