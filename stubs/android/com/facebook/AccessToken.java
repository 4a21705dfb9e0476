// Stand-in for the Facebook SDK's AccessToken: the token of the stand-in login, made locally for the configured account.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AccessToken {

    private static volatile AccessToken sCurrent = null;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String userId, Collection<String> permissions) {
        this.token = UUID.randomUUID().toString();
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * The token lives only in this static field; the SDK's setter also stores it and broadcasts
     * the change, so here it is lost with the process.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " userId:" + userId + " permissions:" + permissions + "}";
    }
}
