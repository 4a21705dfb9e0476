package me.norderex.server;

import com.google.gson.JsonObject;

/** Server replacement: one connected client. userId is 0 until it signs in. */
public abstract class Session {
    public volatile long userId;

    /** Writes one message (a flat JSON object with "type") to this client. */
    public abstract void send(JsonObject message);
}
