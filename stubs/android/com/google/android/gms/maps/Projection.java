// Stand-in for Google Play services' maps Projection: a snapshot of the camera and the map view's size, with
// Web-Mercator-like math: the view's width spans 360 / 2^zoom degrees of longitude around the camera target, and
// latitude follows the Mercator curve at the same scale.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double MAX_MERCATOR_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double span = 360.0 / Math.pow(2.0, camera.zoom);
        LatLng southwest = fromScreen(0, height);
        LatLng northeast = fromScreen(width, 0);
        if (span >= 360.0) {
            southwest = new LatLng(southwest.latitude, -180.0);
            northeast = new LatLng(northeast.latitude, Math.nextAfter(180.0, 0.0));
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** The pixel of the map view where the point shows. */
    public Point toScreenLocation(LatLng location) {
        double degreesPerPixel = 360.0 / Math.pow(2.0, camera.zoom) / width;
        double longitude = ((location.longitude - camera.target.longitude) % 360.0 + 540.0) % 360.0 - 180.0;
        double y = (mercatorY(camera.target.latitude) - mercatorY(location.latitude)) / degreesPerPixel;
        return new Point((int) Math.round(width / 2.0 + longitude / degreesPerPixel), (int) Math.round(height / 2.0 + y));
    }

    private LatLng fromScreen(double x, double y) {
        double degreesPerPixel = 360.0 / Math.pow(2.0, camera.zoom) / width;
        double longitude = camera.target.longitude + (x - width / 2.0) * degreesPerPixel;
        double mercatorY = mercatorY(camera.target.latitude) - (y - height / 2.0) * degreesPerPixel;
        return new LatLng(latitude(mercatorY), longitude);
    }

    /** Mercator y of a latitude, in degree units (equal to longitude degrees at the equator). */
    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude)));
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0)));
    }

    private static double latitude(double mercatorY) {
        double lat = Math.toDegrees(2.0 * Math.atan(Math.exp(Math.toRadians(mercatorY))) - Math.PI / 2.0);
        return Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, lat));
    }
}
