package me.norderex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Server replacement: markers:* requests, likes and marker photos. */
public class MarkersHandler implements Handler {
    static final String[] TYPES = {"CHATTING", "TRANSPORT", "SPORT", "HELP", "OTHER"};
    static final String[] DURATIONS = {"ENDLESS", "TIMED"};
    static final String[] VISIBILITIES = {"ALL", "FRIENDS", "FRIENDS_AND_FOLLOWERS", "LIST_OF_FRIENDS"};
    static final int ALL = 0, FRIENDS = 1, FRIENDS_AND_FOLLOWERS = 2, LIST_OF_FRIENDS = 3;
    /** How long a TIMED marker lives. */
    static final long TIMED_SECONDS = 3 * 60 * 60;
    /** Radius of the nearby feed around the viewer's point, km. */
    static final double NEARBY_RADIUS_KM = 50;
    static final int PAGE = 20;
    static final int LIKERS_PAGE = 50;

    /** One stored marker. */
    static final class Marker {
        long id;
        long userId;
        double latitude;
        double longitude;
        String text = "";
        int type;
        int duration;
        int visibility;
        final Set<Long> visibleTo = new LinkedHashSet<>();
        String photo;
        String webId;
        long created;
        long updated;
        long destroyed;
        boolean deleted;
        boolean paid;
        final List<String> abuses = new ArrayList<>();
    }

    /** One like of a marker. */
    static final class Like {
        long id;
        long markerId;
        long userId;
        boolean seen;
        long created;
    }

    private final Server server;
    private final Map<Long, Marker> markers = new LinkedHashMap<>();
    private final Map<Long, Like> likes = new LinkedHashMap<>();
    /** The last point each user asked the nearby feed about (the older pages send none). */
    private final Map<Long, double[]> nearbyPoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextMarkerId = 1;
    private long nextLikeId = 1;

    public MarkersHandler(Server server) {
        this.server = server;
    }

    @Override
    public JsonObject handle(Session session, String type, JsonObject params) throws ServerError {
        long me = session.userId;
        switch (type) {
            case "markers:put":
                return put(me, params);
            case "markers:search":
                return search(me, params);
            case "markers:list:nearby":
                return nearby(me, params);
            case "markers:list:friends":
                return friendsFeed(me, params);
            case "markers:list:user":
                return userMarkers(me, params);
            case "markers:list:likes":
                return likesList(me, params);
            case "markers:get": {
                JsonObject reply = new JsonObject();
                reply.add("marker", markerJson(visibleMarker(me, params), me));
                return reply;
            }
            case "markers:like":
                return like(me, params);
            case "markers:unlike":
                return unlike(me, params);
            case "markers:likers":
                return likers(me, params);
            case "markers:pay": {
                Marker m = ownMarker(me, params);
                m.paid = true;
                m.updated = server.now();
                JsonObject reply = new JsonObject();
                reply.add("marker", markerJson(m, me));
                return reply;
            }
            case "markers:abuse": {
                Marker m = visibleMarker(me, params);
                String subject = Params.str(params, "subject");
                m.abuses.add(me + ": " + (subject == null ? "" : subject));
                server.log("abuse on marker " + m.id + " by user " + me + ": " + subject);
                JsonObject reply = new JsonObject();
                reply.addProperty("id", m.id);
                return reply;
            }
            case "markers:remove": {
                Marker m = ownMarker(me, params);
                long now = server.now();
                m.deleted = true;
                if (alive(m, now)) {
                    m.destroyed = now;
                }
                m.updated = now;
                JsonObject reply = new JsonObject();
                reply.addProperty("id", m.id);
                return reply;
            }
            default:
                throw new ServerError("error_invalid_behavior");
        }
    }

    /*
        Requests
     */

    private JsonObject put(long me, JsonObject params) throws ServerError {
        if (!Params.has(params, "latitude") || !Params.has(params, "longitude")) {
            throw new ServerError("error_invalid_behavior");
        }
        long now = server.now();
        JsonArray list = new JsonArray();

        Marker previous = live(me, now);
        if (previous != null) {
            previous.destroyed = now;
            previous.updated = now;
            list.add(markerJson(previous, me));
        }

        Marker m = new Marker();
        m.id = nextMarkerId++;
        m.userId = me;
        m.latitude = params.get("latitude").getAsDouble();
        m.longitude = params.get("longitude").getAsDouble();
        String text = Params.str(params, "text");
        m.text = text == null ? "" : text;
        m.type = enumValue(params, "type", TYPES);
        m.duration = enumValue(params, "duration", DURATIONS);
        m.visibility = enumValue(params, "visibility", VISIBILITIES);
        for (String key : new String[]{"friends", "user_ids"}) {
            for (JsonElement e : Params.array(params, key)) {
                m.visibleTo.add(e.getAsLong());
            }
        }
        m.photo = server.photos().saveBase64(Params.str(params, "photo"));
        m.webId = Long.toString(m.id, 36) + Long.toString(Math.abs(random.nextLong()) % 1679616L, 36);
        m.created = now;
        m.updated = now;
        m.destroyed = m.duration == 1 ? now + TIMED_SECONDS : 0;
        markers.put(m.id, m);
        list.add(markerJson(m, me));

        // Friends who can see it and are connected hear of it at once.
        for (long friend : server.accounts().friendIds(me)) {
            if (visible(m, friend) && server.isOnline(friend)) {
                JsonObject push = new JsonObject();
                push.addProperty("type", "markers:new");
                push.add("marker", markerJson(m, friend));
                server.push(friend, push);
            }
        }

        JsonObject reply = new JsonObject();
        reply.add("markers", list);
        return reply;
    }

    private JsonObject search(long me, JsonObject params) {
        double minLat = dbl(params, "min_latitude", -90);
        double maxLat = dbl(params, "max_latitude", 90);
        double minLon = dbl(params, "min_longitude", -180);
        double maxLon = dbl(params, "max_longitude", 180);
        long since = Params.lng(params, "when_updated", 0);
        long now = server.now();

        JsonArray list = new JsonArray();
        for (Marker m : markers.values()) {
            if (m.latitude < minLat || m.latitude > maxLat || !inLongitudes(m.longitude, minLon, maxLon)) {
                continue;
            }
            // Every shown marker, since the app holds only some of those in view; with when_updated,
            // also what was deleted or expired since, so the app drops it.
            boolean shown = !m.deleted && alive(m, now) && visible(m, me);
            if (!shown && !(since > 0 && m.updated > since && visibleIgnoringDeletion(m, me))) {
                continue;
            }
            list.add(markerJson(m, me));
        }
        JsonObject reply = new JsonObject();
        reply.add("markers", list);
        return reply;
    }

    private JsonObject nearby(long me, JsonObject params) {
        if (Params.has(params, "latitude") && Params.has(params, "longitude")) {
            nearbyPoints.put(me, new double[]{dbl(params, "latitude", 0), dbl(params, "longitude", 0)});
        }
        final double[] point = nearbyPoints.get(me);
        long now = server.now();

        List<Marker> regular = new ArrayList<>();
        List<Marker> business = new ArrayList<>();
        for (Marker m : markers.values()) {
            if (m.deleted || !alive(m, now) || !visible(m, me)) {
                continue;
            }
            if (point != null && distanceKm(point[0], point[1], m.latitude, m.longitude) > NEARBY_RADIUS_KM) {
                continue;
            }
            if (isBusiness(m.userId)) {
                business.add(m);
            } else {
                regular.add(m);
            }
        }

        JsonObject reply = cursorPage(regular, Params.lng(params, "min_id", 0), me, point);
        JsonArray businessList = new JsonArray();
        for (Marker m : sortedByDistance(business, point)) {
            businessList.add(markerJson(m, me));
        }
        reply.add("business_markers", businessList);
        return reply;
    }

    /**
     * The feed shows only what its replies carry (a new screen starts empty), so a first page is the
     * newest page whatever when_updated the app sends; a delta would leave the feed empty and stop
     * its paging.
     */
    private JsonObject friendsFeed(long me, JsonObject params) {
        List<Marker> list = new ArrayList<>();
        for (Marker m : markers.values()) {
            if (m.deleted || m.userId == me || !follows(me, m.userId) || !visible(m, me)) {
                continue;
            }
            list.add(m);
        }
        return cursorPage(list, Params.lng(params, "min_id", 0), me, null);
    }

    /**
     * A feed page, newest id first. A request min_id is the cursor of the previous reply: the page
     * starts at that id. The reply's min_id is the next cursor, the id just below the page, while
     * older markers remain, and the page's lowest id once none remain (the app then stops asking).
     */
    private JsonObject cursorPage(List<Marker> candidates, long cursor, long me, double[] point) {
        List<Marker> sorted = new ArrayList<>(candidates);
        sorted.sort(Comparator.comparingLong((Marker m) -> m.id).reversed());
        List<Marker> page = new ArrayList<>();
        long next = 0;
        for (Marker m : sorted) {
            if (cursor > 0 && m.id > cursor) {
                continue;
            }
            if (page.size() == PAGE) {
                next = m.id;
                break;
            }
            page.add(m);
        }
        JsonArray list = new JsonArray();
        for (Marker m : sortedByDistance(page, point)) {
            list.add(markerJson(m, me));
        }
        JsonObject reply = new JsonObject();
        reply.add("markers", list);
        if (!page.isEmpty()) {
            reply.addProperty("min_id", next > 0 ? next : page.get(page.size() - 1).id);
        }
        if (point != null) {
            reply.addProperty("latitude", point[0]);
            reply.addProperty("longitude", point[1]);
        }
        return reply;
    }

    private JsonObject userMarkers(long me, JsonObject params) throws ServerError {
        long userId = Params.lng(params, "id", me);
        if (!server.accounts().exists(userId)) {
            throw new ServerError("error_invalid_behavior");
        }
        long since = Params.lng(params, "when_updated", 0);
        long below = Params.lng(params, "min_id", 0);
        List<Marker> all = new ArrayList<>();
        for (Marker m : markers.values()) {
            if (m.userId == userId && !m.deleted && visible(m, me)) {
                all.add(m);
            }
        }
        all.sort(Comparator.comparingLong((Marker m) -> m.id).reversed());
        JsonArray list = new JsonArray();
        int count = 0;
        for (Marker m : all) {
            if ((below > 0 && m.id >= below) || (below <= 0 && since > 0 && m.updated <= since)) {
                continue;
            }
            if (count++ == PAGE) {
                break;
            }
            list.add(markerJson(m, me));
        }
        JsonObject reply = new JsonObject();
        reply.add("markers", list);
        reply.add("user", server.accounts().userJson(userId, me));
        if (!all.isEmpty()) {
            reply.addProperty("min_id", all.get(all.size() - 1).id);
        }
        return reply;
    }

    /** Likes on my markers and likes I gave, newest first; showing them marks the incoming ones seen. */
    private JsonObject likesList(long me, JsonObject params) {
        long below = Params.lng(params, "min_id", 0);
        List<Like> all = new ArrayList<>();
        for (Like like : likes.values()) {
            Marker m = markers.get(like.markerId);
            if (m == null || m.deleted) {
                continue;
            }
            if (m.userId == me || like.userId == me) {
                all.add(like);
            }
        }
        all.sort(Comparator.comparingLong((Like l) -> l.id).reversed());
        JsonArray list = new JsonArray();
        List<Like> shown = new ArrayList<>();
        for (Like like : all) {
            if (below > 0 && like.id >= below) {
                continue;
            }
            if (shown.size() == PAGE) {
                break;
            }
            shown.add(like);
            list.add(likeJson(like, me, true));
        }
        for (Like like : shown) {
            if (like.userId != me) {
                like.seen = true;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("likes", list);
        if (!all.isEmpty()) {
            reply.addProperty("min_id", all.get(all.size() - 1).id);
        }
        return reply;
    }

    private JsonObject like(long me, JsonObject params) throws ServerError {
        Marker m = visibleMarker(me, params);
        if (m.deleted) {
            throw new ServerError("error_invalid_behavior");
        }
        Like like = findLike(m.id, me);
        if (like == null) {
            like = new Like();
            like.id = nextLikeId++;
            like.markerId = m.id;
            like.userId = me;
            like.seen = m.userId == me;
            like.created = server.now();
            likes.put(like.id, like);
            m.updated = like.created;
            tellOwner("markers:like", like, m, me);
        }
        JsonObject reply = new JsonObject();
        reply.add("like", likeJson(like, me, true));
        return reply;
    }

    private JsonObject unlike(long me, JsonObject params) throws ServerError {
        Marker m = visibleMarker(me, params);
        Like like = findLike(m.id, me);
        if (like == null) {
            throw new ServerError("error_invalid_behavior");
        }
        likes.remove(like.id);
        m.updated = server.now();
        tellOwner("markers:unlike", like, m, me);
        JsonObject reply = new JsonObject();
        reply.add("like", likeJson(like, me, true));
        return reply;
    }

    /** Pushes a like or unlike by someone else to the marker's owner, then the owner's badge. */
    private void tellOwner(String type, Like like, Marker m, long me) {
        if (m.userId != me) {
            JsonObject push = new JsonObject();
            push.addProperty("type", type);
            push.add("like", likeJson(like, m.userId, true));
            server.push(m.userId, push);
            server.pushBadge(m.userId);
        }
    }

    private JsonObject likers(long me, JsonObject params) throws ServerError {
        Marker m = visibleMarker(me, params);
        long below = Params.lng(params, "min_id", 0);
        List<Like> all = new ArrayList<>();
        for (Like like : likes.values()) {
            if (like.markerId == m.id) {
                all.add(like);
            }
        }
        all.sort(Comparator.comparingLong((Like l) -> l.id).reversed());
        JsonArray list = new JsonArray();
        int count = 0;
        for (Like like : all) {
            if (below > 0 && like.id >= below) {
                continue;
            }
            if (count++ == LIKERS_PAGE) {
                break;
            }
            list.add(likeJson(like, me, false));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("marker_id", m.id);
        reply.add("likes", list);
        if (!all.isEmpty()) {
            reply.addProperty("min_id", all.get(all.size() - 1).id);
        }
        return reply;
    }

    /*
        Counters asked by the server core
     */

    /** Likes on the user's markers that the user has not seen. */
    public int unseenLikes(long userId) {
        int count = 0;
        for (Like like : likes.values()) {
            Marker m = markers.get(like.markerId);
            if (m != null && !m.deleted && m.userId == userId && like.userId != userId && !like.seen) {
                count++;
            }
        }
        return count;
    }

    /** The user's live marker as the app's Marker JSON, or null (sign-in reply "marker"). */
    public JsonObject lastMarker(long userId) {
        Marker m = live(userId, server.now());
        return m == null ? null : markerJson(m, userId);
    }

    /** Markers the user has put (profile counter markers_count). */
    public int markersCount(long userId) {
        int count = 0;
        for (Marker m : markers.values()) {
            if (m.userId == userId && !m.deleted) {
                count++;
            }
        }
        return count;
    }

    /*
        Used by the chats (marker discussions)
     */

    /** The marker's owner, or 0 if there is no such marker. */
    long ownerOf(long markerId) {
        Marker m = markers.get(markerId);
        return m == null ? 0 : m.userId;
    }

    /** Whether the viewer may see (and discuss) the marker. */
    boolean canSee(long markerId, long viewerId) {
        Marker m = markers.get(markerId);
        return m != null && !m.deleted && visible(m, viewerId);
    }

    /** The marker's JSON for the viewer, or null if there is no such marker. */
    JsonObject markerJson(long markerId, long viewerId) {
        Marker m = markers.get(markerId);
        return m == null ? null : markerJson(m, viewerId);
    }

    /*
        Helpers
     */

    JsonObject markerJson(Marker m, long viewerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("user_id", m.userId);
        o.addProperty("latitude", m.latitude);
        o.addProperty("longitude", m.longitude);
        o.addProperty("text", m.text);
        o.addProperty("type", m.type);
        o.addProperty("duration", m.duration);
        o.addProperty("visibility", m.visibility);
        if (m.photo != null) {
            int[] size = server.photos().size(m.photo);
            o.addProperty("photo", m.photo);
            o.addProperty("photo_url", server.photos().url(m.photo));
            o.addProperty("photo_width", size[0]);
            o.addProperty("photo_height", size[1]);
        } else {
            o.addProperty("photo_width", 0);
            o.addProperty("photo_height", 0);
        }
        o.addProperty("web_id", m.webId);
        o.addProperty("when_created", m.created);
        o.addProperty("when_updated", m.updated);
        o.addProperty("when_destroyed", m.destroyed);
        o.addProperty("is_deleted", m.deleted);
        o.addProperty("is_paid", m.paid);
        o.addProperty("is_business", isBusiness(m.userId));
        o.addProperty("likes_count", likesCount(m.id));
        o.add("user", server.accounts().userJson(m.userId, viewerId));
        return o;
    }

    private JsonObject likeJson(Like like, long viewerId, boolean fullMarker) {
        JsonObject o = new JsonObject();
        o.addProperty("id", like.id);
        Marker m = markers.get(like.markerId);
        if (fullMarker) {
            o.add("marker", markerJson(m, viewerId));
        } else {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", like.markerId);
            o.add("marker", ref);
        }
        o.add("user", server.accounts().userJson(like.userId, viewerId));
        o.addProperty("is_seen", like.seen);
        o.addProperty("when_created", like.created);
        return o;
    }

    private int likesCount(long markerId) {
        int count = 0;
        for (Like like : likes.values()) {
            if (like.markerId == markerId) {
                count++;
            }
        }
        return count;
    }

    private Like findLike(long markerId, long userId) {
        for (Like like : likes.values()) {
            if (like.markerId == markerId && like.userId == userId) {
                return like;
            }
        }
        return null;
    }

    private Marker live(long userId, long now) {
        Marker found = null;
        for (Marker m : markers.values()) {
            if (m.userId == userId && !m.deleted && alive(m, now)) {
                found = m;
            }
        }
        return found;
    }

    private static boolean alive(Marker m, long now) {
        return m.destroyed == 0 || m.destroyed > now;
    }

    private Marker visibleMarker(long me, JsonObject params) throws ServerError {
        Marker m = markers.get(Params.lng(params, "id", 0));
        if (m == null || !visibleIgnoringDeletion(m, me)) {
            throw new ServerError("error_invalid_behavior");
        }
        return m;
    }

    private Marker ownMarker(long me, JsonObject params) throws ServerError {
        Marker m = markers.get(Params.lng(params, "id", 0));
        if (m == null || m.userId != me || m.deleted) {
            throw new ServerError("error_invalid_behavior");
        }
        return m;
    }

    private boolean visible(Marker m, long viewerId) {
        return !m.deleted && visibleIgnoringDeletion(m, viewerId);
    }

    private boolean visibleIgnoringDeletion(Marker m, long viewerId) {
        if (m.userId == viewerId) {
            return true;
        }
        Accounts accounts = server.accounts();
        if (accounts.isBlocked(m.userId, viewerId)) {
            return false;
        }
        switch (m.visibility) {
            case FRIENDS:
                return accounts.friendIds(m.userId).contains(viewerId);
            case FRIENDS_AND_FOLLOWERS:
                return accounts.friendIds(m.userId).contains(viewerId)
                        || accounts.followerIds(m.userId).contains(viewerId);
            case LIST_OF_FRIENDS:
                return m.visibleTo.contains(viewerId);
            default:
                return true;
        }
    }

    /** Whether viewer follows owner: a friend, or a pending request from viewer to owner. */
    private boolean follows(long viewer, long owner) {
        return server.accounts().friendIds(viewer).contains(owner)
                || server.accounts().followerIds(owner).contains(viewer);
    }

    private boolean isBusiness(long userId) {
        JsonObject user = server.accounts().userJson(userId, userId);
        return user != null && Params.has(user, "is_business") && user.get("is_business").getAsBoolean();
    }

    private List<Marker> sortedByDistance(List<Marker> list, final double[] point) {
        List<Marker> sorted = new ArrayList<>(list);
        if (point != null) {
            sorted.sort(Comparator.comparingDouble((Marker m) -> distanceKm(point[0], point[1], m.latitude, m.longitude)));
        }
        return sorted;
    }

    /** An enum sent by name ("TIMED") or as its int; absent or unknown reads as the first value. */
    private static int enumValue(JsonObject params, String key, String[] names) {
        String value = Params.str(params, key);
        if (value == null) {
            return 0;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(value.trim())) {
                return i;
            }
        }
        try {
            int i = Integer.parseInt(value.trim());
            return i >= 0 && i < names.length ? i : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(JsonObject params, String key, double def) {
        if (!Params.has(params, key)) {
            return def;
        }
        try {
            return params.get(key).getAsDouble();
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Bounds that cross the 180th meridian have min > max. */
    private static boolean inLongitudes(double lon, double min, double max) {
        return min <= max ? lon >= min && lon <= max : lon >= min || lon <= max;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
