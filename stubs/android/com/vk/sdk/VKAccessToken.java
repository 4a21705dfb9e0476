// Stand-in for the VK SDK's VKAccessToken: the token of the stand-in login, made locally for the configured account.
package com.vk.sdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class VKAccessToken {

    private static volatile VKAccessToken sCurrent = null;

    public String accessToken;
    public String userId;
    public final List<String> scope;

    VKAccessToken(String userId, String... scope) {
        this.accessToken = UUID.randomUUID().toString();
        this.userId = userId;
        this.scope = Collections.unmodifiableList(Arrays.asList(scope != null ? scope.clone() : new String[0]));
    }

    public static VKAccessToken currentToken() {
        return sCurrent;
    }

    /**
     * Replaces the current token and tells the tracking VKAccessTokenTrackers.
     */
    static void replaceToken(VKAccessToken newToken) {
        VKAccessToken oldToken = sCurrent;
        sCurrent = newToken;
        VKAccessTokenTracker.notifyChanged(oldToken, newToken);
    }

    @Override
    public String toString() {
        return "{VKAccessToken userId:" + userId + " scope:" + scope + "}";
    }
}
