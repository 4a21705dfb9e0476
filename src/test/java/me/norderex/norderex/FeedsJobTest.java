/*
 * Tests the feed screen with a friend who has 25 markers. The nearby feed shows one marker, and
 * the friends' feed loads a first page of 20, then 25 after a scroll to the end. A 26th marker
 * appears after a pull to refresh. Helpers poll for an adapter count with retries, read a row's
 * texts, and fake a finger drag at the list's end. Another helper calls SwipeRefreshLayout's
 * listener directly.
 */
package me.norderex.norderex;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: feeds of nearby and friends' markers, older pages, pull to refresh. */
@RunWith(AppHost.Runner.class)
public class FeedsJobTest {

    @Test
    public void friendsFeedShowsNewestFirstLoadsOlderPagesAndRefreshes() throws Exception {
        String password = "secret1";
        String email = TestSupport.uniqueEmail("feeds");
        // Stays open beyond the try block because it puts a 26th marker later; the other peer is
        // closed once setup is done.
        TestSupport.Peer friend = new TestSupport.Peer();
        try (TestSupport.Peer me = new TestSupport.Peer()) {
            me.signUp(email, password, "Fedor", "Feeds");
            friend.signUp(TestSupport.uniqueEmail("friend"), password, "Olga", "Friend");
            me.request("friends:add", new JSONObject().put("user_id", friend.id));
            // 25 markers, five more than the first page of 20 the test expects.
            for (int i = 1; i <= 25; i++) {
                putMarker(friend, "friend " + i);
            }
        }
        TestSupport.signIn(email, password);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer position 2 opens the feed; the lookups of feed_list below depend on it.
        activity.onNavigationDrawerItemSelected(2);
        // nearby: the friend's one live marker (each put replaces the last)
        waitForRows(activity, "nearby marker", 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_list);
        assertTrue(rowText(list, 0).contains("friend 25"));

        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_feed_friends_markers));
        waitForRows(activity, "first page of friends' markers", 20);
        assertTrue(rowText(list, 0).contains("friend 25"));

        scrollToEnd(list);
        waitForRows(activity, "older friends' markers", 25);
        list.scrollToPosition(0);
        TestSupport.idle(200);
        assertTrue(rowText(list, 0).contains("friend 25"));
        list.scrollToPosition(24);
        TestSupport.idle(200);
        // The trailing "|" separator stops "friend 10" to "friend 19" from matching "friend 1".
        assertTrue(rowText(list, 24).contains("friend 1|"));
        // at the end nothing more is asked and nothing stays loading
        scrollToEnd(list);
        TestSupport.idle(500);
        // After the last page, the loading indicator must be GONE even though another scroll to
        // the end took place.
        assertEquals(View.GONE, activity.findViewById(R.id.feed_loading).getVisibility());

        putMarker(friend, "friend 26");
        friend.close();
        list.scrollToPosition(0);
        // The refresh is started from the top, after the 26th marker exists on the server.
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.feed_refresh));
        waitForRows(activity, "the refreshed feed", 26);
        list.scrollToPosition(0);
        TestSupport.idle(200);
        assertTrue(rowText(list, 0).contains("friend 26"));
    }

    static void putMarker(TestSupport.Peer peer, String text) throws Exception {
        peer.request("markers:put", new JSONObject().put("latitude", 55.75).put("longitude", 37.6)
                .put("text", text).put("type", "OTHER").put("duration", "ENDLESS").put("visibility", "ALL"));
    }

    private static void waitForRows(final MainActivity activity, String what, final int count) {
        await(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_list);
                // The list is null until the feed fragment has created its view.
                return list != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** TestSupport.waitFor, with three times its time: a loaded machine answers slowly. */
    static void await(String what, Callable<Boolean> condition) {
        // Up to three attempts, for i of 0, 1 and 2; the third failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                TestSupport.waitFor(what, condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }

    /** The texts of the row at this adapter position, joined by "|". */
    static String rowText(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Gives "" when the position is not laid out, so contains checks fail instead of throwing.
        return holder == null ? "" : texts(holder.itemView);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Leaves end in "|" and the walk is depth-first, so TextViews "a" then "b" give
            // "a|b|".
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Scrolls to the last row and drags the list a little there, as a finger does: the scroll stops on the last row. */
    static void scrollToEnd(RecyclerView list) {
        // The jump alone leaves the list still; the drag that follows sends DOWN, two MOVEs 60
        // pixels up from the middle and UP, all sharing start time t.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.idle(200);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, x, y - 60, 0));
        TestSupport.idle(200);
    }

    /** What the refresh gesture ends in: the layout's refresh listener. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The support library keeps the listener in the private field mListener, so reflection
        // reads it; setRefreshing(true) first puts the layout in the state a real gesture leaves
        // it in.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
    }
}
