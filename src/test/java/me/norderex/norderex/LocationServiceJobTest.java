/*
 * Drives LocationService under Robolectric. start() takes the intent that
 * Locations.startLocationService records, builds the service from it, delivers a start command and
 * runs the main looper. Each test then feeds fixes through the shadow LocationManager and reads
 * the app's position back through Locations.getLocation. The TYPE_REPEAT service keeps running
 * across fixes, TYPE_ONCE stops itself after the first, and a service destroyed before its start
 * work runs must not record a later fix.
 */
package me.norderex.norderex;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import me.norderex.host.AppHost;
import me.norderex.norderex.services.LocationService;
import me.norderex.norderex.utils.Locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: LocationService reports position updates to the app; the one-shot kind stops after the first. */
@RunWith(AppHost.Runner.class)
public class LocationServiceJobTest {

    /**
     * Builds a GPS fix with current wall-clock and elapsed-realtime timestamps, as a real fix
     * carries.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static ServiceController<LocationService> start(String type) {
        Locations.startLocationService(RuntimeEnvironment.getApplication(), type);
        // Robolectric does not start the service; the recorded intent carries the type, so the
        // service built from it sees the same extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, intent).create();
        // Start flags 0 and start id 1.
        service.startCommand(0, 1);
        // Runs work the service posted on the main looper while starting, before any fix is fed.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void repeatingServiceReportsEachFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ServiceController<LocationService> service = start(LocationService.TYPE_REPEAT);
        shadowOf(manager).simulateLocation(fix(52.52, 13.40));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(52.52, Locations.getLocation().getLatitude(), 1e-9);
        // Moves the looper clock 6 seconds on, so the second fix comes later in time than the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        shadowOf(manager).simulateLocation(fix(52.53, 13.41));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(52.53, Locations.getLocation().getLatitude(), 1e-9);
        // After two fixes the repeating service has not stopped itself.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void oneShotServiceStopsAfterTheFirstFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ServiceController<LocationService> service = start(LocationService.TYPE_ONCE);
        shadowOf(manager).simulateLocation(fix(40.41, -3.70));
        shadowOf(Looper.getMainLooper()).idle();
        // The one-shot fix's longitude reached the app before the service stopped.
        assertEquals(-3.70, Locations.getLocation().getLongitude(), 1e-9);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void serviceStoppedBeforeItConnectsTakesNoFixes() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Locations.startLocationService(RuntimeEnvironment.getApplication(), LocationService.TYPE_REPEAT);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, intent).create();
        // onStartCommand is called directly with no looper idle, so work it posts has not run
        // before destroy.
        service.get().onStartCommand(intent, 0, 1); // the connection is still pending
        service.destroy();
        shadowOf(manager).simulateLocation(fix(33.33, 44.44));
        shadowOf(Looper.getMainLooper()).idle();
        Location last = Locations.getLocation();
        // Passes if no position is held or the held one is not this fix. An exact comparison works
        // because the same literal was set.
        assertTrue(last == null || last.getLatitude() != 33.33);
    }
}
