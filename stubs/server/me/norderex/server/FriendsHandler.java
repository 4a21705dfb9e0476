package me.norderex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Server replacement: friends:* requests (requests, confirmations, removal, black list, search) and their pushes to
 * the other user, as decided in the project's friends protocol.
 */
public class FriendsHandler implements Handler {
    /** Most users one search answers. */
    static final int SEARCH_LIMIT = 100;

    private final Server server;
    private final Accounts accounts;

    public FriendsHandler(Server server) {
        this.server = server;
        this.accounts = server.accounts();
    }

    @Override
    public JsonObject handle(Session session, String type, JsonObject params) throws ServerError {
        long me = session.userId;
        switch (type) {
            case "friends:confirmed":
                return confirmed(me, Params.lng(params, "user_id", me));
            case "friends:requests":
                return requests(me);
            case "friends:blacklist":
                return blackList(me);
            case "friends:add":
                return add(me, Params.lng(params, "user_id", 0));
            case "friends:remove":
                return remove(me, Params.lng(params, "id", 0));
            case "friends:state":
                return changeState(me, Params.lng(params, "id", 0), Params.integer(params, "state", -1));
            case "friends:blacklist:add":
                return block(me, Params.lng(params, "user_id", 0), true);
            case "friends:blacklist:remove":
                return block(me, Params.lng(params, "user_id", 0), false);
            case "friends:search":
                return search(me, Params.str(params, "string"));
            default:
                throw new ServerError("error_invalid_behavior");
        }
    }

    private JsonObject confirmed(long me, long userId) {
        JsonArray list = new JsonArray();
        for (Accounts.FriendRow row : accounts.rows()) {
            if (row.state == Accounts.CONFIRMED && row.involves(userId)) {
                list.add(accounts.friendJson(row, userId, me));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("user_id", userId);
        r.add("friends", list);
        return r;
    }

    private JsonObject requests(long me) {
        JsonArray list = new JsonArray();
        for (Accounts.FriendRow row : accounts.rows()) {
            if (row.state != Accounts.CONFIRMED && row.involves(me)) {
                list.add(accounts.friendJson(row, me, me));
            }
        }
        JsonObject r = new JsonObject();
        r.add("requests", list);
        return r;
    }

    private JsonObject blackList(long me) {
        JsonArray list = new JsonArray();
        for (Long id : accounts.blockedBy(me)) {
            list.add(accounts.userJson(id, me));
        }
        JsonObject r = new JsonObject();
        r.add("users", list);
        return r;
    }

    private JsonObject add(long me, long userId) throws ServerError {
        if (!accounts.exists(userId) || userId == me || accounts.isBlocked(userId, me) || accounts.isBlocked(me, userId)) {
            throw new ServerError("error_invalid_behavior");
        }
        Accounts.FriendRow row = accounts.rowBetween(me, userId);
        boolean changed = true;
        if (row == null) {
            if (!accounts.mayRequest(me, userId)) {
                throw new ServerError("error_invalid_behavior");
            }
            row = accounts.addRow(me, userId, Accounts.PENDING);
            server.log("friend request " + row.id + ": " + me + " -> " + userId);
        } else if (row.to == me && row.state != Accounts.CONFIRMED) {
            // they had asked me: adding them confirms it
            row.state = Accounts.CONFIRMED;
            server.log("friend request " + row.id + " confirmed by " + me);
        } else {
            changed = false;
        }
        if (changed) {
            JsonObject push = new JsonObject();
            push.addProperty("type", "friends:add");
            push.add("request", accounts.friendJson(row, userId, userId));
            server.push(userId, push);
            server.pushBadge(userId);
            server.pushBadge(me);
        }
        JsonObject r = new JsonObject();
        r.add("request", accounts.friendJson(row, me, me));
        return r;
    }

    private JsonObject remove(long me, long rowId) throws ServerError {
        Accounts.FriendRow row = accounts.row(rowId);
        if (row == null || !row.involves(me)) {
            throw new ServerError("error_invalid_behavior");
        }
        accounts.removeRow(rowId);
        long other = row.other(me);
        server.log("friend row " + rowId + " removed by " + me);
        JsonObject push = new JsonObject();
        push.addProperty("type", "friends:remove");
        push.addProperty("id", rowId);
        server.push(other, push);
        server.pushBadge(other);
        server.pushBadge(me);
        JsonObject r = new JsonObject();
        r.addProperty("id", rowId);
        return r;
    }

    /**
     * The receiver of a request confirms (1) or ignores (2) it; either side of a friendship ends it with 2, which
     * leaves the other side as a follower of the one who ended it.
     */
    private JsonObject changeState(long me, long rowId, int state) throws ServerError {
        Accounts.FriendRow row = accounts.row(rowId);
        if (row == null || !row.involves(me)) {
            throw new ServerError("error_invalid_behavior");
        }
        long other = row.other(me);
        if (state == Accounts.CONFIRMED && row.to == me) {
            if (accounts.isBlocked(me, other) || accounts.isBlocked(other, me)) {
                throw new ServerError("error_invalid_behavior");
            }
            row.state = Accounts.CONFIRMED;
        } else if (state == Accounts.IGNORED && row.to == me) {
            row.state = Accounts.IGNORED;
        } else if (state == Accounts.IGNORED && row.state == Accounts.CONFIRMED) {
            row.from = other;
            row.to = me;
            row.state = Accounts.IGNORED;
        } else if (state != row.state) {
            throw new ServerError("error_invalid_behavior");
        }
        server.log("friend row " + rowId + " state " + row.state + " by " + me);
        JsonObject push = new JsonObject();
        push.addProperty("type", "friends:state");
        push.add("request", accounts.friendJson(row, other, other));
        server.push(other, push);
        server.pushBadge(other);
        server.pushBadge(me);
        JsonObject r = new JsonObject();
        r.add("request", accounts.friendJson(row, me, me));
        return r;
    }

    private JsonObject block(long me, long userId, boolean add) throws ServerError {
        if (!accounts.exists(userId) || userId == me) {
            throw new ServerError("error_invalid_behavior");
        }
        if (add) {
            accounts.block(me, userId);
        } else {
            accounts.unblock(me, userId);
        }
        server.log("user " + me + (add ? " blocked " : " unblocked ") + userId);
        JsonObject r = new JsonObject();
        r.addProperty("user_id", userId);
        return r;
    }

    /** Users (not me) whose name, username or city holds every word of the text; all users for an empty one. */
    private JsonObject search(long me, String text) {
        String[] words = text == null || text.trim().isEmpty() ? new String[0]
                : text.trim().toLowerCase(Locale.ROOT).split("\\s+");
        JsonArray list = new JsonArray();
        for (Accounts.Account a : accounts.all()) {
            if (a.id == me || list.size() >= SEARCH_LIMIT) {
                continue;
            }
            String hay = (a.firstName + " " + a.lastName + " " + a.username + " " + (a.city == null ? "" : a.city))
                    .toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String w : words) {
                match &= hay.contains(w);
            }
            if (match) {
                list.add(accounts.userJson(a.id, me));
            }
        }
        JsonObject r = new JsonObject();
        r.add("users", list);
        return r;
    }
}
