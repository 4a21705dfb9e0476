/*
 * When the instance ID token is refreshed, starts GCMRegister so that a new token is fetched,
 * stored and passed to UserClient.
 */
package me.norderex.norderex.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenRefresh extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMRegister.class);
        startService(intent);
    }
}
