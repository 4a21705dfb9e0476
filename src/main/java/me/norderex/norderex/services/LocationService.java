/*
 * Runs a started, unbound Android service that gets location fixes from the fused location
 * provider through a GoogleApiClient and passes each fix to Locations and to UserClient.
 * onStartCommand reads the mode extra and builds the client and the request. Updates are requested
 * only from onConnected, after the asynchronous connect succeeds. In once mode the first fix stops
 * the service; otherwise fixes keep coming at the requested five-second interval until the service
 * is stopped, and onDestroy then removes updates and disconnects.
 */
package me.norderex.norderex.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Locations;

public class LocationService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Intent extra key read in onStartCommand; only TYPE_ONCE is tested for, so any other non-null
     * value behaves like TYPE_REPEAT.
     */
    public static final String TYPE_KEY = "type";
    public static final String TYPE_REPEAT = "type_repeat";
    public static final String TYPE_ONCE = "type_once";

    /**
     * Requested update interval in milliseconds, passed to setInterval: 5000 ms is 5 s.
     */
    private static final long UPDATE_LOCATION_INTERVAL = 5000;

    /**
     * Overwritten by every start command, so a later TYPE_ONCE start makes a repeating service
     * stop at its next fix.
     */
    private String mType;

    private LocationRequest mLocationRequest = null;
    private GoogleApiClient mGoogleApiClient = null;

    public LocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound and is driven only by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mType = intent.getStringExtra(TYPE_KEY);

        // A start without the extra stops the service at once, before any client or request is
        // built.
        if (mType == null) {
            stopSelf();
        } else {
            // Both creators check for null first, so repeated start commands reuse the same client
            // and request instead of connecting twice.
            createApiClient();
            createLocationRequest();
        }

        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing updates before teardown keeps fixes from arriving after the service stops. Any
        // exception here is only logged. Disconnecting keeps a pending connection from requesting
        // updates after the service is gone.
        stopLocationUpdates();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        super.onDestroy();
    }

    private void createApiClient() {
        Log.e("LocationService", "createApiClient");

        try {
            if (mGoogleApiClient == null) {
                // connect() returns at once; the outcome arrives later in onConnected or
                // onConnectionFailed, both registered on this builder.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
                mGoogleApiClient.connect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createLocationRequest() {
        Log.e("LocationService", "createLocationRequest");

        try {
            if (mLocationRequest == null) {
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setInterval(UPDATE_LOCATION_INTERVAL);
                // High-accuracy priority favours precise fixes over battery use.
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startLocationUpdates() {
        Log.e("LocationService", "startLocationUpdates");

        try {
            // Reached only from onConnected, so the client is connected by the time updates are
            // requested.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopLocationUpdates() {
        Log.e("LocationService", "stopLocationUpdates");

        try {
            // Also runs from onDestroy when the client never connected; anything that throws is
            // caught and printed.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("LocationService", "onConnected");

        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension is only logged; updates are not requested again here.
        Log.e("LocationService", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("LocationService", "onConnectionFailed");

        int code = connectionResult.getErrorCode();
        // Only an out-of-date Play services failure is passed on to UserClient; any other code is
        // just logged, and the service keeps running without updates.
        if (code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            UserClient.getInstance().notifyGooglePlayServicesOutOfDate();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("LocationService", "onLocationChanged");

        Locations.setLastLocation(location);

        UserClient.getInstance().setLocation(location.getLatitude(), location.getLongitude());

        // After the first fix in once mode, stopSelf leads to onDestroy, which removes the
        // updates.
        if (mType.equals(TYPE_ONCE)) {
            stopSelf();
        }
    }

}
