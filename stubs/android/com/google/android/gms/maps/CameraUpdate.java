// Stand-in for Google Play services' maps CameraUpdate: a new target and/or zoom for the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    /** target null keeps the camera's target; zoom NaN keeps its zoom. */
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera, float minZoom, float maxZoom) {
        LatLng newTarget = target != null ? target : camera.target;
        float newZoom = Float.isNaN(zoom) ? camera.zoom : Math.max(minZoom, Math.min(maxZoom, zoom));
        return new CameraPosition(newTarget, newZoom);
    }
}
