/*
 * Obtains a Google Cloud Messaging registration token in the background and hands it on. start
 * checks Google Play services from an activity and only then launches this IntentService.
 * onHandleIntent fetches the token for the sender id, stores it with Settings.setGCMToken and
 * passes it to UserClient. GCMTokenRefresh also starts this service when the token is refreshed.
 */
package me.norderex.norderex.notifications;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Settings;

public class GCMRegister extends IntentService {
    private static final String TAG = "GCMRegister";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public GCMRegister() {
        super(TAG);
    }

    /**
     * When Play services are unavailable nothing runs beyond the check, so no token is fetched.
     */
    public static void start(Activity context) {
        if (checkPlayServices(context)) {
            Intent intent = new Intent(context, GCMRegister.class);
            context.startService(intent);
        }
    }


    /**
     * Returns true only on SUCCESS. A user-recoverable error shows the Play services dialog over
     * the activity with request code 9000, and any other error is only logged.
     */
    private static boolean checkPlayServices(Activity context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            else
                Log.e(TAG, "This device is not supported.");
            return false;
        }
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Locking on the TAG string constant lets only one token fetch and hand-off run at a
            // time within the process.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                sendRegistrationToServer(token);
            }
        } catch (Exception e) {
            // A failed fetch or hand-off is only logged, and no retry is scheduled.
            Log.e(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        Settings.setGCMToken(token);
        UserClient.getInstance().notifyTokenRefresh(token);
    }
}
