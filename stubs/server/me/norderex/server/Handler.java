package me.norderex.server;

import com.google.gson.JsonObject;

/** Server replacement: answers the requests of one type prefix ("user", "friends", "markers", ...). */
public interface Handler {
    /**
     * @return the reply's keys (the server adds "type"), or null to send no reply
     * @throws ServerError to answer {"type": type, "error": key}
     */
    JsonObject handle(Session session, String type, JsonObject params) throws ServerError;
}
