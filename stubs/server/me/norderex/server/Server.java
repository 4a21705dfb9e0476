package me.norderex.server;

import com.google.gson.JsonObject;

import java.io.IOException;

/** Server replacement for the app's backend. (Skeleton: filled by its owner; public signatures fixed.) */
public class Server {
    private final Accounts accounts = new Accounts(this);
    private final Photos photos = new Photos(this);
    private final MarkersHandler markers = new MarkersHandler(this);
    private final ChatsHandler chats = new ChatsHandler(this);

    /** Starts the socket and HTTP listeners on 127.0.0.1; 0 picks a free port. */
    public void start(int socketPort, int httpPort) throws IOException {
    }

    public int socketPort() {
        return 0;
    }

    public int httpPort() {
        return 0;
    }

    public void stop() {
    }

    /** Epoch seconds. */
    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Sends a message (with "type") to every connected session of the user. */
    public void push(long userId, JsonObject message) {
    }

    public boolean isOnline(long userId) {
        return false;
    }

    /** Pushes user:badge with the user's current counters. */
    public void pushBadge(long userId) {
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
}
