/*
 * Drives MainActivity's navigation drawer under Robolectric and checks which fragment and toolbar
 * title each drawer button produces. It then checks that the server's user:badge reaches both the
 * badge and the friends counter. No frames are drawn, so slide runs after every openDrawer and
 * every click to advance the main looper and call computeScroll by hand until the drawer's
 * animation ends. The profile case depends on order: messages is chosen first, and then the drawer
 * photo opens ProfileActivity for the signed-in id while the messages fragment and its floating
 * button stay in place.
 */
package me.norderex.norderex;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import me.norderex.host.AppHost;
import me.norderex.norderex.ui.activities.LaunchActivity;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.ui.activities.ProfileActivity;
import me.norderex.norderex.ui.fragments.FeedsFragment;
import me.norderex.norderex.ui.fragments.FriendsFragment;
import me.norderex.norderex.ui.fragments.LikesFragment;
import me.norderex.norderex.ui.fragments.LocationFragment;
import me.norderex.norderex.ui.fragments.MessagesFragment;
import me.norderex.norderex.ui.fragments.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the drawer opens each section; the badge and the drawer's counters come from user:badge. */
@RunWith(AppHost.Runner.class)
public class NavigationJobTest {

    /** Runs the drawer's slide to its end: the host draws no frames, which would step it. */
    private static void slide(DrawerLayout drawer) {
        // Fifty steps of 20 ms advance one second of main-looper time, and computeScroll after
        // each step moves the drawer's scroller along.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void theDrawerOpensEachSectionAndTheCountersFollowTheServer() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        String email = TestSupport.uniqueEmail("gus");
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", "Gus", "Gray");
        }
        // The returned account id is checked later in the profile intent and is the target of the
        // peer's friend request.
        long id = TestSupport.signIn(email, "secret1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
        // Each row holds a drawer button id, the fragment class expected in main_container and the
        // string resource expected as the toolbar title. Messages and discussions share
        // MessagesFragment and differ only by title.
        Object[][] sections = {
                {R.id.drawer_feeds_button, FeedsFragment.class, R.string.feed_markers_nearby},
                {R.id.drawer_likes_button, LikesFragment.class, R.string.likes_my_markers},
                {R.id.drawer_messages_button, MessagesFragment.class, R.string.fragment_messages},
                {R.id.drawer_discussions_button, MessagesFragment.class, R.string.fragment_discussions},
                {R.id.drawer_friends_button, FriendsFragment.class, R.string.fragment_friends},
                {R.id.drawer_settings_button, SettingsFragment.class, R.string.fragment_settings},
                {R.id.drawer_map_button, LocationFragment.class, R.string.fragment_map},
        };
        // Every row opens the drawer, lets it slide in, taps the button and lets it slide out
        // before checking.
        for (Object[] section : sections) {
            drawer.openDrawer(GravityCompat.START);
            slide(drawer);
            TestSupport.click(main, (Integer) section[0]);
            slide(drawer);
            // If the container holds no fragment, this line throws a NullPointerException before
            // the comparison.
            assertEquals(section[1], main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
            assertEquals(main.getString((Integer) section[2]), ((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle());
        }
        // the profile opened from the messages screen leaves it with its button for a new chat
        for (int button : new int[]{R.id.drawer_messages_button, R.id.drawer_photo}) {
            drawer.openDrawer(GravityCompat.START);
            slide(drawer);
            TestSupport.click(main, button);
            slide(drawer);
        }
        // The first intent left in the start queue must be the profile start.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id, profile.getLongExtra("id", 0));
        assertEquals(MessagesFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_fab).getVisibility());

        // a friend request arrives: the server's user:badge shows on the badge and the friends counter
        assertEquals(View.GONE, main.findViewById(R.id.main_badge_layout).getVisibility());
        try (TestSupport.Peer other = new TestSupport.Peer()) {
            other.signUp(TestSupport.uniqueEmail("hal"), "secret1", "Hal", "Hart");
            other.request("friends:add", new JSONObject().put("user_id", id));
            // The wait runs inside the try, while the requesting peer is still open.
            TestSupport.waitFor("the badge", () -> main.findViewById(R.id.main_badge_layout).getVisibility() == View.VISIBLE);
        }
        // One pending request gives the count 1 on both the badge and the drawer's friends
        // counter.
        assertEquals("1", ((TextView) main.findViewById(R.id.main_badge_text)).getText().toString());
        TextView friends = (TextView) main.findViewById(R.id.drawer_friends_count);
        assertEquals(View.VISIBLE, friends.getVisibility());
        assertEquals("1", friends.getText().toString());
    }
}
