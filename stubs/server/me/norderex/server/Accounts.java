package me.norderex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Server replacement: accounts, profiles, settings, guests, the friendship graph and the black list, in memory.
 * Callers hold the Server's lock.
 */
public class Accounts {
    /** Friendship states as the app numbers them. */
    public static final int PENDING = 0;
    public static final int CONFIRMED = 1;
    public static final int IGNORED = 2;

    /** The notification switches of the settings object (all on by default). */
    static final String[] NOTIFICATION_KEYS = {
            "receive_notifications",
            "receive_notifications_about_new_requests",
            "receive_notifications_about_confirmed_requests",
            "receive_notifications_about_new_messages",
            "receive_notifications_about_group_messages",
            "receive_notifications_about_likes",
            "receive_notifications_about_new_friends_markers",
            "receive_notifications_about_answers_in_markers"};
    static final String FRIENDSHIP_RULE = "friendship_rule";

    /** One account. */
    public static class Account {
        public long id;
        public String username;
        String password;
        public String firstName = "";
        public String lastName = "";
        public int gender = 2;
        public int deviceType = -1;
        public String birthdate;
        public String city;
        public String status;
        public String webId;
        public String photo = "";
        public String photoUrl = "";
        public String photoOriginal = "";
        public String photoOriginalUrl = "";
        public int photoOriginalWidth;
        public int photoOriginalHeight;
        public boolean business;
        public long lastOnline;
        public String gcmToken;
        public String language = "en";
        final JsonObject settings = new JsonObject();
    }

    /** One friendship row: a request from one user to another and its state. */
    public static class FriendRow {
        public long id;
        public long from;
        public long to;
        public int state;

        public long other(long userId) {
            return from == userId ? to : from;
        }

        public boolean involves(long userId) {
            return from == userId || to == userId;
        }
    }

    /** One guest: a user (guest) who viewed another's (owner's) profile. */
    public static class GuestRow {
        public long id;
        public long owner;
        public long guest;
        public long created;
        public long updated;
    }

    private final Server server;
    private final Map<Long, Account> users = new LinkedHashMap<>();
    private final Map<String, Long> byUsername = new HashMap<>();
    private final TreeMap<Long, FriendRow> rows = new TreeMap<>();
    private final TreeMap<Long, GuestRow> guests = new TreeMap<>();
    private final Map<Long, Set<Long>> blocked = new HashMap<>();
    private long nextUserId = 1;
    private long nextRowId = 1;
    private long nextGuestId = 1;

    public Accounts(Server server) {
        this.server = server;
    }

    // Accounts ---------------------------------------------------------------------------------

    public boolean exists(long id) {
        return users.containsKey(id);
    }

    public Account account(long id) {
        return users.get(id);
    }

    public Account byUsername(String username) {
        Long id = username == null ? null : byUsername.get(username.trim().toLowerCase(Locale.ROOT));
        return id == null ? null : users.get(id);
    }

    public Account byWebId(String webId) {
        for (Account a : users.values()) {
            if (a.webId.equals(webId)) {
                return a;
            }
        }
        return null;
    }

    public List<Account> all() {
        return new ArrayList<>(users.values());
    }

    /** A new account; throws error_user_exists for a taken username. */
    public Account create(String username, String password) throws ServerError {
        if (Params.empty(username) || Params.empty(password)) {
            throw new ServerError("error_invalid_behavior");
        }
        if (byUsername(username) != null) {
            throw new ServerError("error_user_exists");
        }
        Account a = new Account();
        a.id = nextUserId++;
        a.username = username.trim();
        a.password = password;
        a.webId = Long.toString(a.id, 36) + Photos.md5(a.username + a.id).substring(0, 6);
        a.lastOnline = server.now();
        for (String key : NOTIFICATION_KEYS) {
            a.settings.addProperty(key, true);
        }
        a.settings.addProperty(FRIENDSHIP_RULE, 0);
        users.put(a.id, a);
        byUsername.put(a.username.toLowerCase(Locale.ROOT), a.id);
        return a;
    }

    public boolean checkPassword(Account a, String password) {
        return a != null && password != null && password.equals(a.password);
    }

    public void setPassword(Account a, String password) {
        a.password = password;
    }

    /** First and last name. */
    public String displayName(long id) {
        Account a = users.get(id);
        if (a == null) {
            return "";
        }
        return (a.firstName + " " + a.lastName).trim();
    }

    public long lastOnline(long id) {
        Account a = users.get(id);
        if (a == null) {
            return 0;
        }
        return server.isOnline(id) ? 0 : a.lastOnline;
    }

    // Settings ---------------------------------------------------------------------------------

    public JsonObject settings(long id) {
        Account a = users.get(id);
        return a == null ? new JsonObject() : a.settings;
    }

    /** Takes the known keys of a settings object (notification switches, friendship_rule, default_radius). */
    public void updateSettings(long id, JsonObject given) {
        Account a = users.get(id);
        if (a == null || given == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : given.entrySet()) {
            String key = e.getKey();
            if (e.getValue().isJsonNull() || !e.getValue().isJsonPrimitive()) {
                continue;
            }
            boolean known = key.equals(FRIENDSHIP_RULE) || key.equals("default_radius");
            for (String k : NOTIFICATION_KEYS) {
                known |= k.equals(key);
            }
            if (known) {
                a.settings.add(key, e.getValue());
            }
        }
        if (Params.has(given, "gcm_token")) {
            a.gcmToken = Params.str(given, "gcm_token");
        }
    }

    /** 0 everyone may send a friend request, 1 friends of friends, 2 nobody. */
    public int friendshipRule(long id) {
        return Params.integer(settings(id), FRIENDSHIP_RULE, 0);
    }

    public boolean notificationOn(long id, String key) {
        JsonObject s = settings(id);
        return !Params.has(s, key) || s.get(key).getAsBoolean();
    }

    // Friendship ---------------------------------------------------------------------------------

    public FriendRow row(long rowId) {
        return rows.get(rowId);
    }

    /** The row between two users (either direction), or null. */
    public FriendRow rowBetween(long a, long b) {
        for (FriendRow r : rows.values()) {
            if ((r.from == a && r.to == b) || (r.from == b && r.to == a)) {
                return r;
            }
        }
        return null;
    }

    public FriendRow addRow(long from, long to, int state) {
        FriendRow r = new FriendRow();
        r.id = nextRowId++;
        r.from = from;
        r.to = to;
        r.state = state;
        rows.put(r.id, r);
        return r;
    }

    public void removeRow(long rowId) {
        rows.remove(rowId);
    }

    /** Rows in ascending id order. */
    public List<FriendRow> rows() {
        return new ArrayList<>(rows.values());
    }

    /** Confirmed friends. */
    public Set<Long> friendIds(long id) {
        Set<Long> ids = new LinkedHashSet<>();
        for (FriendRow r : rows.values()) {
            if (r.state == CONFIRMED && r.involves(id)) {
                ids.add(r.other(id));
            }
        }
        return ids;
    }

    /** Users whose friend request to id is pending or ignored. */
    public Set<Long> followerIds(long id) {
        Set<Long> ids = new LinkedHashSet<>();
        for (FriendRow r : rows.values()) {
            if (r.state != CONFIRMED && r.to == id) {
                ids.add(r.from);
            }
        }
        return ids;
    }

    /** Users to whom id's friend request is pending or ignored. */
    public Set<Long> followingIds(long id) {
        Set<Long> ids = new LinkedHashSet<>();
        for (FriendRow r : rows.values()) {
            if (r.state != CONFIRMED && r.from == id) {
                ids.add(r.to);
            }
        }
        return ids;
    }

    /** Pending requests to id (the badge's incoming_requests). */
    public int incomingRequests(long id) {
        int n = 0;
        for (FriendRow r : rows.values()) {
            if (r.state == PENDING && r.to == id) {
                n++;
            }
        }
        return n;
    }

    /** Whether from may send a new friend request to to: neither blocks the other and to's rule allows it. */
    public boolean mayRequest(long from, long to) {
        if (from == to || !exists(from) || !exists(to) || isBlocked(to, from) || isBlocked(from, to)) {
            return false;
        }
        switch (friendshipRule(to)) {
            case 0:
                return true;
            case 1:
                Set<Long> mine = friendIds(from);
                for (Long f : friendIds(to)) {
                    if (mine.contains(f)) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    // Black list ---------------------------------------------------------------------------------

    public boolean isBlocked(long by, long whom) {
        Set<Long> s = blocked.get(by);
        return s != null && s.contains(whom);
    }

    public void block(long by, long whom) {
        Set<Long> s = blocked.get(by);
        if (s == null) {
            s = new LinkedHashSet<>();
            blocked.put(by, s);
        }
        s.add(whom);
    }

    public void unblock(long by, long whom) {
        Set<Long> s = blocked.get(by);
        if (s != null) {
            s.remove(whom);
        }
    }

    public Set<Long> blockedBy(long by) {
        Set<Long> s = blocked.get(by);
        return s == null ? new HashSet<Long>() : new LinkedHashSet<>(s);
    }

    // Guests -------------------------------------------------------------------------------------

    /** Records that guest viewed owner's profile (one row per pair, its when_updated renewed). */
    public void recordGuest(long owner, long guest) {
        if (owner == guest || !exists(owner) || !exists(guest)) {
            return;
        }
        long now = server.now();
        for (GuestRow g : guests.values()) {
            if (g.owner == owner && g.guest == guest) {
                g.updated = now;
                return;
            }
        }
        GuestRow g = new GuestRow();
        g.id = nextGuestId++;
        g.owner = owner;
        g.guest = guest;
        g.created = now;
        g.updated = now;
        guests.put(g.id, g);
    }

    /** Guest rows of owner, ascending id. */
    public List<GuestRow> guestsOf(long owner) {
        List<GuestRow> list = new ArrayList<>();
        for (GuestRow g : guests.values()) {
            if (g.owner == owner) {
                list.add(g);
            }
        }
        return list;
    }

    // JSON ---------------------------------------------------------------------------------------

    /** The app's User JSON (protocol section 7) of user id as seen by viewerId. */
    public JsonObject userJson(long id, long viewerId) {
        JsonObject o = new JsonObject();
        Account a = users.get(id);
        if (a == null) {
            o.addProperty("id", id);
            return o;
        }
        o.addProperty("id", a.id);
        o.addProperty("web_id", a.webId);
        o.addProperty("username", a.username);
        // names are "" while unset: the app filters lists by them as strings
        o.addProperty("first_name", a.firstName == null ? "" : a.firstName);
        o.addProperty("last_name", a.lastName == null ? "" : a.lastName);
        o.addProperty("gender", a.gender);
        o.addProperty("device_type", a.deviceType);
        o.addProperty("last_online", lastOnline(id));
        // birthdate and status are "" while unset: the app compares and edits them as strings
        o.addProperty("birthdate", a.birthdate == null ? "" : a.birthdate);
        if (a.city != null) {
            o.addProperty("city", a.city);
        }
        o.addProperty("status", a.status == null ? "" : a.status);
        o.addProperty("photo", a.photo);
        o.addProperty("photo_url", a.photoUrl);
        o.addProperty("photo_original", a.photoOriginal);
        o.addProperty("photo_original_url", a.photoOriginalUrl);
        o.addProperty("photo_original_width", a.photoOriginalWidth);
        o.addProperty("photo_original_height", a.photoOriginalHeight);
        o.addProperty("is_business", a.business);
        o.addProperty("friendship_available", viewerId != id && viewerId > 0 && mayRequest(viewerId, id));
        o.addProperty("guests_count", guestsOf(id).size());
        o.addProperty("markers_count", server.markers().markersCount(id));
        o.addProperty("friends_count", friendIds(id).size());
        o.addProperty("followers_count", followerIds(id).size());
        o.addProperty("followings_count", followingIds(id).size());
        if (viewerId > 0 && viewerId != id) {
            o.addProperty("black_listed", isBlocked(viewerId, id));
            o.addProperty("black_listed_from", isBlocked(id, viewerId));
            FriendRow r = rowBetween(viewerId, id);
            if (r != null) {
                o.add("request", rowJson(r));
            }
        }
        return o;
    }

    /** Friend JSON without the nested user: id, from_user_id, to_user_id, state. */
    public JsonObject rowJson(FriendRow r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("from_user_id", r.from);
        o.addProperty("to_user_id", r.to);
        o.addProperty("state", r.state);
        return o;
    }

    /** Friend JSON with "user" = the side of the row other than sideOf, seen by viewerId. */
    public JsonObject friendJson(FriendRow r, long sideOf, long viewerId) {
        JsonObject o = rowJson(r);
        o.add("user", userJson(r.other(sideOf), viewerId));
        return o;
    }
}
