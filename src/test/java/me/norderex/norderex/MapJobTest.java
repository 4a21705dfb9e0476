/*
 * Tests of the map screen in MainActivity, plus package-private static helpers for tests in this
 * package. The usual order is: a Peer puts a marker on the server, signInNewUser signs the app in,
 * phoneAt grants location and sets the last GPS fix, and then MainActivity is built. waitRunning
 * then advances the main looper's clock until the camera or pins match. The GoogleMap is reached
 * through the LocationFragment in main_container and its child SupportMapFragment. The tests cover
 * centring on the fix at zoom 12, a tapped pin leading to the small list and a MarkerActivity
 * intent, the map/list toggle, Discuss, deleting the app user's own marker, and the IP fallback
 * when there is no fix.
 */
package me.norderex.norderex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.enums.MarkerDuration;
import me.norderex.norderex.enums.MarkerType;
import me.norderex.norderex.enums.MarkerVisibility;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.ui.activities.ChatActivity;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.ui.activities.MarkerActivity;
import me.norderex.norderex.ui.adapters.MarkersAdapter;
import me.norderex.norderex.ui.fragments.LocationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the map shows the markers in view as pins; my location, the IP fallback, a tapped pin, map/list. */
@RunWith(AppHost.Runner.class)
public class MapJobTest {

    /** A second person puts a marker at the given point; returns its id. */
    static long peerMarker(double latitude, double longitude, String text) throws Exception {
        // The peer closes on return. The marker is always SPORT, ENDLESS and visible to ALL, and
        // its id is read from the first entry of the reply's markers array.
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(TestSupport.uniqueEmail("peer"), "secret1", "Petr", "Petrov");
            JSONObject reply = peer.request("markers:put", new JSONObject().put("latitude", latitude)
                    .put("longitude", longitude).put("text", text).put("type", "SPORT")
                    .put("duration", "ENDLESS").put("visibility", "ALL"));
            return reply.getJSONArray("markers").getJSONObject(0).getLong("id");
        }
    }

    /** Makes the app hold the marker in its DB, as the map does for the markers it shows. */
    static Marker fetched(final long id) {
        // The marker arrives asynchronously, so its DB row is polled for before it is read.
        me.norderex.norderex.socket.MarkersClient.getInstance().getMarker(id);
        TestSupport.waitFor("the marker in the DB", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return me.norderex.norderex.db.DB.getMarkerDao().getMarkerById(id) != null;
            }
        });
        // Any exception from the second DAO read becomes an AssertionError, so the helper declares
        // none.
        try {
            return me.norderex.norderex.db.DB.getMarkerDao().getMarkerById(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens MarkerActivity for the marker and waits for its detail card. */
    static MarkerActivity openMarker(long id) {
        // The marker is passed in the marker_id extra. The card counts as ready once its like
        // button is shown.
        final MarkerActivity activity = Robolectric.buildActivity(MarkerActivity.class,
                new android.content.Intent().putExtra("marker_id", id)).setup().get();
        TestSupport.waitFor("the marker card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View like = activity.findViewById(R.id.marker_like_button);
                return like != null && like.isShown();
            }
        });
        return activity;
    }

    /** Signs up a new user and signs the app in as that user. */
    static void signInNewUser(String name) throws Exception {
        String email = TestSupport.uniqueEmail(name);
        // The peer only creates the account and closes; the app then signs in with the same
        // credentials.
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", name, "Test");
        }
        TestSupport.signIn(email, "secret1");
    }

    /** Like TestSupport.waitFor, but lets the main looper's clock run, so delayed tasks (the map's debounce) fire. */
    static void waitRunning(String what, Callable<Boolean> condition) throws Exception {
        // Uses a 10-second wall-clock deadline. Each round moves the looper clock 50 ms and sleeps
        // 20 ms so background replies can arrive. A task posted with a 300 ms delay fires after
        // six rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static LocationFragment locationFragment(FragmentActivity activity) {
        // Throws ClassCastException if main_container holds another fragment, for example after
        // switching drawer items.
        return (LocationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static GoogleMap map(LocationFragment fragment) {
        return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.location_map)).getMap();
    }

    static void grantLocation() {
        // Grants both fine and coarse location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The app may use the location, and the phone's last GPS fix is at the point. */
    static void phoneAt(double latitude, double longitude) {
        grantLocation();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider gets a last known location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void pinInViewIsShownAndTappedAndListed() throws Exception {
        // The marker sits close to the phone's fix below, so it lies in the first camera view.
        final long id = peerMarker(55.7560, 37.6180, "Football at six");
        signInNewUser("mira");
        phoneAt(55.7558, 37.6173);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LocationFragment fragment = locationFragment(activity);
        final GoogleMap map = map(fragment);
        // my location: the camera centres on the fix
        waitRunning("the camera on my location", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fix's latitude, within 1e-6, marks the camera as centred.
                return Math.abs(map.getCameraPosition().target.latitude - 55.7558) < 1e-6;
            }
        });
        assertEquals(12f, map.getCameraPosition().zoom, 0.01f);
        // the server's marker in view becomes a pin
        waitRunning("the pin", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls, because pins appear only after the debounced search and the server's
                // reply.
                return map.getMarkers().size() == 1;
            }
        });
        assertEquals(55.7560, map.getMarkers().get(0).getPosition().latitude, 1e-6);

        // tapping the pin shows the marker in the small list; tapping it there opens the marker
        map.performMarkerClick(map.getMarkers().get(0));
        RecyclerView small = (RecyclerView) activity.findViewById(R.id.location_markers_small);
        assertEquals(View.VISIBLE, small.getVisibility());
        Marker shown = ((MarkersAdapter) small.getAdapter()).getData().get(0);
        assertEquals(id, shown.getId());
        // Without measuring and laying out, the RecyclerView creates no child views and
        // getChildAt(0) would be null.
        small.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        small.layout(0, 0, 480, 800);
        small.getChildAt(0).findViewById(R.id.marker_layout).performClick();
        // The tap starts MarkerActivity with the marker's id as its marker_id extra.
        android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarkerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getLongExtra("marker_id", 0));

        // map/list toggle
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.main_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_location_list, 0);
        // List mode hides the map container, and the full list holds the one marker in view.
        assertEquals(View.GONE, activity.findViewById(R.id.location_map_container).getVisibility());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.location_markers);
        assertEquals(1, list.getAdapter().getItemCount());
        toolbar.getMenu().performIdentifierAction(R.id.menu_location_map, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_map_container).getVisibility());
    }

    /** The full list's row that shows the marker. */
    private static View listRow(RecyclerView list, long markerId) {
        // A 4000-pixel height gives every row of these short lists a view holder.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. The method
        // fails if the marker is not in the adapter's data.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        List<Marker> shown = ((MarkersAdapter) list.getAdapter()).getData();
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getId() == markerId) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("No row for marker " + markerId);
    }

    @Test
    public void theListDiscussesAMarkerAndDeletingMineLeavesTheOthers() throws Exception {
        final long id = peerMarker(59.9390, 30.3160, "Rowing on the river");
        signInNewUser("lev");
        // The app puts its own marker near the peer's, so the search around the fix below finds
        // two pins.
        MarkersClient.getInstance().putMarker(new LatLng(59.9385, 30.3150), "Chess in the park", MarkerType.HELP,
                MarkerDuration.ENDLESS, MarkerVisibility.ALL, new ArrayList<Long>(), "");
        phoneAt(59.9386, 30.3141);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GoogleMap map = map(locationFragment(activity));
        waitRunning("both pins", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMarkers().size() == 2;
            }
        });
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.main_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_location_list, 0);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.location_markers);

        // Discuss on a card opens that marker's discussion
        listRow(list, id).findViewById(R.id.marker_chat_button).performClick();
        waitRunning("the discussion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent it returns, so each poll checks the
                // next one until ChatActivity appears.
                android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
                return opened != null && opened.getComponent() != null
                        && opened.getComponent().getClassName().equals(ChatActivity.class.getName());
            }
        });

        // deleting my marker from the list leaves the other one listed
        long mine = DB.getMarkerDao().getLastUserMarker(CurrentUser.getInstance().getId()).getId();
        // The more button opens an actions dialog; delete opens a confirmation, and OK confirms
        // it. The idles let each dialog show before getLatestDialog reads it.
        listRow(list, mine).findViewById(R.id.marker_more).performClick();
        TestSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.marker_actions_delete).performClick();
        TestSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        waitRunning("my marker gone from the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the adapter's data shrinks to the one marker left after the delete.
                return ((MarkersAdapter) list.getAdapter()).getData().size() == 1;
            }
        });
        TestSupport.idle(300);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(id, ((MarkersAdapter) list.getAdapter()).getData().get(0).getId());
        // The list stays in list mode after the delete.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_markers_container).getVisibility());
    }

    @Test
    public void withoutAFixTheIpLocationCentresTheMap() throws Exception {
        // No phoneAt call means no permission and no last fix, so the map falls back to the IP
        // location.
        signInNewUser("ivo");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GoogleMap map = map(locationFragment((FragmentActivity) activity));
        // the server replacement places 127.* at 55.7558,37.6173
        waitRunning("the camera on the IP location", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(map.getCameraPosition().target.longitude - 37.6173) < 1e-6;
            }
        });
        // Zoom only needs to be at least 12 here.
        assertTrue(map.getCameraPosition().zoom >= 12f);
    }
}
