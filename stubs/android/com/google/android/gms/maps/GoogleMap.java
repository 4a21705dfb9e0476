// Stand-in for Google Play services' GoogleMap: a map kept in memory behind a plain view. It keeps the markers
// added to it and the camera; camera moves apply at once and report the new position to the OnCameraChangeListener
// from the main looper (several moves in one main-looper task report once, like a frame). The visible region is
// computed by Projection from the camera and the view's size. The my-location layer takes its fixes from the fused
// location stand-in (that is, from Android's LocationManager). getMarkers() and performMarkerClick(Marker) are the
// stand-in's own hooks for tests and the start.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final long MY_LOCATION_INTERVAL = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private View view;

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean cameraChangePending;
    private boolean indoorEnabled = true;

    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private GoogleApiClient locationClient;
    private LocationListener myLocationListener;
    private Location myLocation;

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    void setView(View view) {
        this.view = view;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition, MIN_ZOOM, MAX_ZOOM);
        reportCameraChange();
    }

    /** Moves at once: the stand-in does not animate. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void reportCameraChange() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        });
    }

    public final Projection getProjection() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new Projection(cameraPosition, width, height);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** Stand-in's own hook: the markers now on the map. */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Stand-in's own hook: a tap on a marker. The OnMarkerClickListener gets it; when there is none or it returns
     * false, the camera centres on the marker, as the real map does.
     */
    public final boolean performMarkerClick(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return consumed;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /**
     * The stand-in draws nothing, so the map counts as loaded on the next pass of the main looper once its view has
     * its size (after the view's layout, as the real map loads).
     */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        final Runnable loaded = new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        };
        final View mapView = view;
        if (mapView == null || mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            mainHandler.post(loaded);
            return;
        }
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mainHandler.post(loaded);
                }
            }
        });
    }

    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled == (myLocationListener != null)) {
            return;
        }
        if (locationClient == null) {
            locationClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        }
        if (enabled) {
            myLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    if (onMyLocationChangeListener != null) {
                        onMyLocationChangeListener.onMyLocationChange(location);
                    }
                }
            };
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient,
                    LocationRequest.create().setInterval(MY_LOCATION_INTERVAL), myLocationListener);
        } else {
            LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, myLocationListener);
            myLocationListener = null;
            myLocation = null;
        }
    }

    /** The last fix of the my-location layer, null while the layer is off or has none yet. */
    public final Location getMyLocation() {
        return myLocation;
    }
}
