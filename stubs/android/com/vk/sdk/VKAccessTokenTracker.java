// Stand-in for the VK SDK's VKAccessTokenTracker: tracking trackers hear of every token a stand-in login sets or clears.
package com.vk.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class VKAccessTokenTracker {

    private static final List<VKAccessTokenTracker> sTracking = new ArrayList<>();

    private boolean tracking = false;

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public boolean isTracking() {
        return tracking;
    }

    /**
     * Unlike the VK SDK's tracker, this one has no stopTracking, so a started tracker stays
     * registered.
     */
    public void startTracking() {
        synchronized (sTracking) {
            if (!tracking) {
                tracking = true;
                sTracking.add(this);
            }
        }
    }

    static void notifyChanged(VKAccessToken oldToken, VKAccessToken newToken) {
        List<VKAccessTokenTracker> trackers;
        synchronized (sTracking) {
            trackers = new ArrayList<>(sTracking);
        }
        for (VKAccessTokenTracker tracker : trackers) {
            tracker.onVKAccessTokenChanged(oldToken, newToken);
        }
    }
}
