/*
 * Wraps the Maps utility ClusterManager for the app's Marker items and lets one extra camera
 * listener see camera moves after clustering has handled them. The three-argument constructor
 * installs a grid-based algorithm behind a pre-caching decorator; the two-argument one keeps the
 * library's default algorithm.
 */
package me.norderex.norderex.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;

import me.norderex.norderex.entity.Marker;

public class LUClusterManager extends ClusterManager<Marker> {

    /**
     * Holds at most one extra listener; setting a new one replaces the old one.
     */
    private GoogleMap.OnCameraChangeListener onCameraChangeListener;

    public LUClusterManager (Context context, GoogleMap map) {
        super(context, map);
    }

    public LUClusterManager (Context context, GoogleMap map, MarkerManager markerManager) {
        super(context, map, markerManager);
        setAlgorithm(new PreCachingAlgorithmDecorator<Marker>(new GridBasedAlgorithm<Marker>()));
    }

    public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener onCameraChangeListener) {
        this.onCameraChangeListener = onCameraChangeListener;
    }

    public void removeOnCameraChangeListener() {
        this.onCameraChangeListener = null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The super call runs first, so clustering reacts to the new camera position before the
        // extra listener is told.
        super.onCameraChange(cameraPosition);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }
}
