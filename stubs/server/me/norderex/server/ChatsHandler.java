package me.norderex.server;

import com.google.gson.JsonObject;

/** Server replacement: chat:* requests and their pushes. (Skeleton: filled by its owner.) */
public class ChatsHandler implements Handler {
    private final Server server;

    public ChatsHandler(Server server) {
        this.server = server;
    }

    @Override
    public JsonObject handle(Session session, String type, JsonObject params) throws ServerError {
        return null;
    }

    /** Unread messages of others in the user's private and group chats. */
    public int unreadMessages(long userId) {
        return 0;
    }

    /** Unread messages of others in the marker discussions the user takes part in. */
    public int unreadDiscussions(long userId) {
        return 0;
    }
}
