package me.norderex.norderex;

import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.utils.Badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13: likes on my markers and markers I liked, older pages; seen likes clear the badge. */
@RunWith(AppHost.Runner.class)
public class LikesJobTest {

    @Test
    public void likesShowBothWaysLoadOlderPagesAndSeenOnesClearTheBadge() throws Exception {
        String password = "secret1";
        String email = TestSupport.uniqueEmail("likes");
        // Declared outside the try so Nina's like later in the test can target the same marker.
        final long myMarkerId;
        try (TestSupport.Peer me = new TestSupport.Peer(); TestSupport.Peer other = new TestSupport.Peer()) {
            me.signUp(email, password, "Lida", "Likes");
            other.signUp(TestSupport.uniqueEmail("liker"), password, "Pavel", "Liker");
            FeedsJobTest.putMarker(me, "my marker");
            // Makes 25 likes, more than one 20-like page, so the markers-I-liked list needs the
            // older page. Each like takes entry 0 of the other user's list as the marker just put.
            for (int i = 1; i <= 25; i++) {
                FeedsJobTest.putMarker(other, "his " + i);
                JSONArray his = other.request("markers:list:user", new JSONObject().put("id", other.id)).getJSONArray("markers");
                me.request("markers:like", new JSONObject().put("id", his.getJSONObject(0).getLong("id")));
            }
            JSONArray mine = me.request("markers:list:user", new JSONObject().put("id", me.id)).getJSONArray("markers");
            myMarkerId = mine.getJSONObject(0).getLong("id");
            // Exactly one like lands on my marker, so after sign-in the unseen-likes badge should
            // read 1.
            other.request("markers:like", new JSONObject().put("id", myMarkerId));
        }
        TestSupport.signIn(email, password);
        FeedsJobTest.await("the badge with the unseen like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Badge.getUnseenLikes() == 1;
            }
        });
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen opens on likes on my markers, whose single row must name the liker.
        activity.onNavigationDrawerItemSelected(3);
        waitForRows(activity, "the like on my marker", 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.likes_list);
        assertTrue(FeedsJobTest.rowText(list, 0), FeedsJobTest.rowText(list, 0).contains("Pavel"));
        // Showing that like marks it seen, which drops the badge to 0.
        FeedsJobTest.await("the badge cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Badge.getUnseenLikes() == 0;
            }
        });

        // a page holds 20 likes; binding a list's last row asks for the older page (the lone row above may already have)
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_likes_i_liked));
        // Binding the last row requests the second page: 20 + 5 = 25 rows.
        FeedsJobTest.scrollToEnd(list);
        waitForRows(activity, "my likes with the older page", 25);
        list.scrollToPosition(0);
        // Idling lets the list bind rows at the new scroll position before their text is read.
        TestSupport.idle(200);
        // Newest like first: row 0 is the 25th marker and row 24 is the 1st. The | after the
        // number keeps "his 1" from also matching "his 10" to "his 19".
        assertTrue(FeedsJobTest.rowText(list, 0), FeedsJobTest.rowText(list, 0).contains("his 25|"));
        list.scrollToPosition(24);
        TestSupport.idle(200);
        assertTrue(FeedsJobTest.rowText(list, 24), FeedsJobTest.rowText(list, 24).contains("his 1|"));

        // a like pushed while I am online stores its person; back on my markers' likes, the
        // recycled rows show no text of the markers I liked
        try (TestSupport.Peer nina = new TestSupport.Peer()) {
            // Nina likes the marker while the app is signed in, so her like arrives as a push. The
            // wait ends when her user row is in the DB.
            final long ninaId = nina.signUp(TestSupport.uniqueEmail("nina"), password, "Nina", "Newcomer").id;
            nina.request("markers:like", new JSONObject().put("id", myMarkerId));
            FeedsJobTest.await("the pushed like's person", new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return DB.getUserDao().getUserById(ninaId) != null;
                }
            });
        }
        // Pavel's and Nina's likes give two rows, with Nina's at row 0.
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_likes_my_markers));
        waitForRows(activity, "both likes on my marker", 2);
        list.scrollToPosition(0);
        TestSupport.idle(200);
        assertTrue(FeedsJobTest.rowText(list, 0), FeedsJobTest.rowText(list, 0).contains("Nina"));
        // Rows reused from the markers-I-liked list must not keep its "his " text.
        for (int i = 0; i < 2; i++) {
            assertFalse(FeedsJobTest.rowText(list, i), FeedsJobTest.rowText(list, i).contains("his "));
        }
    }

    @Test
    public void aLikedMarkerDeletedMeanwhileLeavesTheList() throws Exception {
        String email = TestSupport.uniqueEmail("likes");
        try (TestSupport.Peer owner = new TestSupport.Peer()) {
            owner.signUp(TestSupport.uniqueEmail("owner"), "secret1", "Oleg", "Owner");
            FeedsJobTest.putMarker(owner, "gone soon");
            final long markerId = owner.request("markers:list:user", new JSONObject().put("id", owner.id))
                    .getJSONArray("markers").getJSONObject(0).getLong("id");
            try (TestSupport.Peer me = new TestSupport.Peer()) {
                me.signUp(email, "secret1", "Lida", "Likes");
                me.request("markers:like", new JSONObject().put("id", markerId));
            }
            TestSupport.signIn(email, "secret1");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.onNavigationDrawerItemSelected(3);
            // Opening the likes screen ends with the liked marker held in the local DB.
            await(markerId, true);

            // while the likes on my markers show, its owner deletes it and the map's next search
            // drops it from the phone; the markers I liked then leave it out
            owner.request("markers:remove", new JSONObject().put("id", markerId));
            // This search's reply no longer includes the deleted marker, which removes it from the
            // DB. The wait below checks that.
            MarkersClient.getInstance().searchMarkers(new LatLngBounds(new LatLng(55, 37), new LatLng(56, 38)), 1);
            await(markerId, false);
            activity.onMenuItemClick(new RoboMenuItem(R.id.menu_likes_i_liked));
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.likes_list);
            // Forcing a layout makes the list bind rows from the DB right away. A count of 0 then
            // shows that the deleted marker never reappears.
            list.measure(0, 0); // drawn before the server answers
            list.layout(0, 0, 1080, 1920);
            waitForRows(activity, "no row", 0);
        }
    }

    /**
     * Polls until the marker's presence in the DB equals the stored flag. The true case waits for
     * arrival, the false case for removal.
     */
    private static void await(final long markerId, final boolean stored) {
        FeedsJobTest.await("the marker stored: " + stored, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (DB.getMarkerDao().getMarkerById(markerId) != null) == stored;
            }
        });
    }

    /**
     * Waits for the adapter to hold exactly count rows. The null check covers the time before the
     * likes fragment's view exists, and any other count keeps waiting until the timeout.
     */
    private static void waitForRows(final MainActivity activity, String what, final int count) {
        FeedsJobTest.await(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.likes_list);
                return list != null && list.getAdapter().getItemCount() == count;
            }
        });
    }
}
