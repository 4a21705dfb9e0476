package me.norderex.server;

import com.google.gson.JsonObject;

/** Server replacement: markers:* requests, likes and marker photos. (Skeleton: filled by its owner.) */
public class MarkersHandler implements Handler {
    private final Server server;

    public MarkersHandler(Server server) {
        this.server = server;
    }

    @Override
    public JsonObject handle(Session session, String type, JsonObject params) throws ServerError {
        return null;
    }

    /** Likes on the user's markers that the user has not seen. */
    public int unseenLikes(long userId) {
        return 0;
    }

    /** The user's live marker as the app's Marker JSON, or null (sign-in reply "marker"). */
    public JsonObject lastMarker(long userId) {
        return null;
    }

    /** Markers the user has put (profile counter markers_count). */
    public int markersCount(long userId) {
        return 0;
    }
}
