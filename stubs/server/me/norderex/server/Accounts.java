package me.norderex.server;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Set;

/** Server replacement: accounts, profiles and the friendship graph. (Skeleton: filled by its owner; public signatures fixed.) */
public class Accounts {
    private final Server server;

    public Accounts(Server server) {
        this.server = server;
    }

    public boolean exists(long id) {
        return false;
    }

    /** The app's User JSON (protocol section 7) of user id as seen by viewerId. */
    public JsonObject userJson(long id, long viewerId) {
        return new JsonObject();
    }

    /** First and last name. */
    public String displayName(long id) {
        return "";
    }

    /** Confirmed friends. */
    public Set<Long> friendIds(long id) {
        return Collections.emptySet();
    }

    /** Users whose friend request to id is pending or ignored. */
    public Set<Long> followerIds(long id) {
        return Collections.emptySet();
    }

    public boolean isBlocked(long by, long whom) {
        return false;
    }
}
