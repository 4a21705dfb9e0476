/*
 * Walks the marker creation screens under Robolectric and checks what the server stored by
 * searching as peer accounts. The first test makes the app's account and one peer friends, signs
 * the app in and waits for that friend in the local store. It then fills MarkerCreateActivity and
 * steps through the visibility and users screens by taking each started intent, building that
 * screen and handing its result back to the caller by hand. Finally it posts the marker and
 * searches the area as the friend and as a stranger. The second test pauses the creation screen
 * right after posting and resumes it once the marker is stored, and expects it to finish then.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.ui.activities.MarkerCreateActivity;
import me.norderex.norderex.ui.activities.MarkerCreateUsersActivity;
import me.norderex.norderex.ui.activities.MarkerCreateVisibilityActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: a marker with text, type, duration and a chosen list of friends is posted; the chosen friend sees it. */
@RunWith(AppHost.Runner.class)
public class MarkerCreateJobTest {

    /** The latest start of that screen from the activity. */
    private static Intent started(Activity from, Class<?> screen) {
        // Drains the started-activity queue in order and returns the first intent whose component
        // class matches. Skipped intents are consumed, so later getNextStartedActivity calls will
        // not see them.
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        // Reached when the queue runs empty without a match, which includes the case where nothing
        // was started.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    @Test
    public void markerForAChosenFriendIsPostedAndSeenOnlyByThatFriend() throws Exception {
        String email = TestSupport.uniqueEmail("olga");
        // These two peers are not in the try below, because friend and stranger must still query
        // the server at the end of the test.
        TestSupport.Peer friend = new TestSupport.Peer().signUp(TestSupport.uniqueEmail("fred"), "secret1", "Fred", "Friend");
        TestSupport.Peer stranger = new TestSupport.Peer().signUp(TestSupport.uniqueEmail("sam"), "secret1", "Sam", "Stranger");
        try (TestSupport.Peer me = new TestSupport.Peer()) {
            me.signUp(email, "secret1", "Olga", "Test");
            // Each side adds the other; the app then asks for its confirmed friends.
            me.request("friends:add", new JSONObject().put("user_id", friend.id));
            friend.request("friends:add", new JSONObject().put("user_id", me.id));
        }
        TestSupport.signIn(email, "secret1");
        FriendsClient.getInstance().getConfirmed();
        // Polls the friend DAO until a row whose opponent id is the friend's id appears.
        TestSupport.waitFor("my friends", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (Friend row : DB.getFriendDao().queryForAll()) {
                    if (row.getOpponentUserId() == friend.id) {
                        return true;
                    }
                }
                return false;
            }
        });

        // The provider name is empty, and the coordinates fall inside the 48..49 by 2..3 search
        // box used at the end.
        Location here = new Location("");
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        Intent start = new Intent().putExtra(MarkerCreateActivity.LOCATION, here);
        // setup runs the activity through create, start and resume, so its views can be typed into
        // and clicked.
        final Activity create = Robolectric.buildActivity(MarkerCreateActivity.class, start).setup().get();
        TestSupport.type(create, R.id.marker_text, "Tennis partner wanted");
        // In this flow marker_bicycle gives the type the server reports as 2, and
        // marker_options_hours the duration reported as 1.
        TestSupport.click(create, R.id.marker_bicycle);
        TestSupport.idle(100);
        TestSupport.click(create, R.id.marker_options_hours);
        TestSupport.idle(100);

        // visibility: a chosen list, picked on the users screen
        TestSupport.click(create, R.id.marker_visibility);
        TestSupport.idle(100);
        // Robolectric records the start but does not launch the screen, so the test builds it from
        // the recorded intent.
        Intent toVisibility = started(create, MarkerCreateVisibilityActivity.class);
        Activity visibility = Robolectric.buildActivity(MarkerCreateVisibilityActivity.class, toVisibility).setup().get();
        TestSupport.click(visibility, R.id.marker_create_visibility_list);
        TestSupport.idle(100);
        Intent toUsers = started(visibility, MarkerCreateUsersActivity.class);
        Activity users = Robolectric.buildActivity(MarkerCreateUsersActivity.class, toUsers).setup().get();
        // Measuring and laying out the list at 480 by 800 makes the RecyclerView create its child
        // views; without a layout pass, getChildAt(0) would be null.
        RecyclerView list = (RecyclerView) users.findViewById(R.id.marker_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only the one confirmed friend is offered for selection.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.chat_user_item_layout).performClick();
        users.onBackPressed();
        // Back press sets the users screen's result, and receiveResult delivers that code and
        // intent to the visibility screen as the answer to toUsers.
        shadowOf(visibility).receiveResult(toUsers, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        visibility.onBackPressed();
        // The same hand-off one level up: the visibility result goes back to the creation screen
        // as the answer to toVisibility.
        shadowOf(create).receiveResult(toVisibility, shadowOf(visibility).getResultCode(), shadowOf(visibility).getResultIntent());

        ((Toolbar) create.findViewById(R.id.marker_toolbar)).getMenu().performIdentifierAction(R.id.menu_marker_done, 0);
        // Posting finishes the creation activity, so isFinishing shows that the post went through.
        TestSupport.waitFor("the posted marker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });

        // The box surrounds the posted point at 48.8566, 2.3522.
        JSONObject bounds = new JSONObject().put("min_latitude", 48).put("max_latitude", 49)
                .put("min_longitude", 2).put("max_longitude", 3);
        JSONArray seen = friend.request("markers:search", bounds).getJSONArray("markers");
        assertEquals(1, seen.length());
        JSONObject marker = seen.getJSONObject(0);
        assertEquals("Tennis partner wanted", marker.getString("text"));
        assertEquals(2, marker.getInt("type"));        // SPORT
        assertEquals(1, marker.getInt("duration"));    // TIMED
        assertEquals(3, marker.getInt("visibility"));  // LIST_OF_FRIENDS
        assertEquals(CurrentUser.getInstance().getId(), marker.getLong("user_id"));
        // A timed marker has a positive when_destroyed.
        assertTrue(marker.getLong("when_destroyed") > 0);
        // The stranger's search over the same box returns nothing, because only the chosen list
        // may see the marker.
        assertEquals(0, stranger.request("markers:search", bounds).getJSONArray("markers").length());
        friend.close();
        stranger.close();
    }

    @Test
    public void theAnswerToAMarkerPostedBeforeTheScreenIsLeftClosesIt() throws Exception {
        String email = TestSupport.uniqueEmail("pia");
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", "Pia", "Paus");
        }
        // signIn returns the app user's id, which is used below to count that user's markers in
        // the local store.
        final long me = TestSupport.signIn(email, "secret1");
        Location here = new Location("");
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        // The controller is kept so the test can pause and resume the same activity instance.
        ActivityController<MarkerCreateActivity> controller = Robolectric.buildActivity(MarkerCreateActivity.class,
                new Intent().putExtra(MarkerCreateActivity.LOCATION, here)).setup();
        Activity create = controller.get();
        TestSupport.type(create, R.id.marker_text, "Back in five");
        TestSupport.click(create, R.id.marker_tea);
        TestSupport.click(create, R.id.marker_options_endless);
        ((Toolbar) create.findViewById(R.id.marker_toolbar)).getMenu().performIdentifierAction(R.id.menu_marker_done, 0);
        // the user leaves the screen while the marker is posted, and comes back once the server has answered
        controller.pause();
        // While the screen is paused, waits until exactly one marker of this user is stored
        // locally, meaning the server's answer has arrived.
        TestSupport.waitFor("the posted marker", () -> DB.getMarkerDao().getMarkersByUserId(me).size() == 1);
        TestSupport.idle(300);
        controller.resume();
        // After resume the activity must finish on its own, acting on the answer that arrived
        // while it was paused.
        assertTrue(create.isFinishing());
    }
}
