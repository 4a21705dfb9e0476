// Stand-in for Google Play services' InstanceIDListenerService: a plain Service; a start with the
// com.google.android.gms.iid.InstanceID action (as the manifest declares) means the token changed: InstanceID
// answers a new one from then on, and onTokenRefresh() is called.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    private static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            InstanceID.getInstance(this).renew();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
