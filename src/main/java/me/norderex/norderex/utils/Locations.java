package me.norderex.norderex.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import me.norderex.norderex.R;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.services.LocationService;

/**
 * The device's last known position. LocationService reports every fix here; it is kept in Prefs
 * so that a restart still has one, and forgotten on sign-out.
 */
public class Locations {

    private static final String KEY_LATITUDE = "last_location_latitude";
    private static final String KEY_LONGITUDE = "last_location_longitude";

    private static Location sLocation = null;

    /**
     * type is LocationService.TYPE_ONCE ("type_once") or TYPE_REPEAT.
     */
    public static void startLocationService(Context context, String type) {
        Intent intent = new Intent(context, LocationService.class);
        intent.putExtra(LocationService.TYPE_KEY, type);
        context.startService(intent);
    }

    public static synchronized void setLastLocation(Location location) {
        if (location == null) return;
        sLocation = new Location(location);
        Prefs.putLong(KEY_LATITUDE, Double.doubleToLongBits(location.getLatitude()));
        Prefs.putLong(KEY_LONGITUDE, Double.doubleToLongBits(location.getLongitude()));
    }

    /**
     * Null until a first fix has been reported.
     */
    public static synchronized Location getLocation() {
        if (sLocation == null && Prefs.contains(KEY_LATITUDE) && Prefs.contains(KEY_LONGITUDE)) {
            sLocation = new Location("");
            sLocation.setLatitude(Double.longBitsToDouble(Prefs.getLong(KEY_LATITUDE, 0)));
            sLocation.setLongitude(Double.longBitsToDouble(Prefs.getLong(KEY_LONGITUDE, 0)));
        }
        return sLocation == null ? null : new Location(sLocation);
    }

    /**
     * Distance from the last known position to the marker: metres below 1 km, else kilometres
     * with one decimal. Empty when the position is unknown.
     */
    public static String getDistanceString(Context context, Marker marker) {
        Location location = getLocation();
        if (location == null || marker == null) return "";

        float meters = location.distanceTo(marker.getLocation());
        if (meters < 1000) {
            return context.getString(R.string.location_distance_m, Math.round(meters));
        }
        return context.getString(R.string.location_distance_km, meters / 1000f);
    }

    public static synchronized void clear() {
        sLocation = null;
        Prefs.remove(KEY_LATITUDE, KEY_LONGITUDE);
    }
}
