/*
 * Checks MarkerActivity for a marker owned by a peer account, as seen by a freshly signed-in app
 * user. The first test waits for the card to fill, then toggles the like button and polls its
 * label as the count. It long-presses the button to check the likers intent, builds that
 * UsersActivity to see the user listed, and checks that discuss and the photo start ChatActivity
 * and GalleryActivity. The second test opens the marker without first waiting for it to be
 * fetched, and passes once the owner's name shows.
 */
package me.norderex.norderex;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.ui.activities.ChatActivity;
import me.norderex.norderex.ui.activities.GalleryActivity;
import me.norderex.norderex.ui.activities.MarkerActivity;
import me.norderex.norderex.ui.activities.UsersActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: MarkerActivity shows a marker; like and unlike change the count; likers; discuss; the photo. */
@RunWith(AppHost.Runner.class)
public class MarkerDetailJobTest {

    /**
     * The like button's label is the count as text, so comparisons use strings such as "0" and
     * "1".
     */
    private static String likeCount(MarkerActivity activity) {
        return ((Button) activity.findViewById(R.id.marker_like_button)).getText().toString();
    }

    @Test
    public void likeUnlikeLikersDiscussAndPhoto() throws Exception {
        // The peer's marker exists before the app user signs in.
        final long id = MapJobTest.peerMarker(55.75, 37.61, "Lost a red umbrella");
        MarkerActionsJobTest.signInNewUser("lena");
        MapJobTest.fetched(id);
        final MarkerActivity activity = MarkerActionsJobTest.openFilled(id, "Petr Petrov");
        assertEquals("0", likeCount(activity));

        TestSupport.click(activity, R.id.marker_like_button);
        // The label may change only after the app handles the server's reply, so the test polls
        // instead of asserting at once.
        TestSupport.waitFor("one like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return likeCount(activity).equals("1");
            }
        });
        // the likers list
        activity.findViewById(R.id.marker_like_button).performLongClick();
        // The long press's start is read straight from the queue, without waiting.
        Intent likers = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsersActivity.class.getName(), likers.getComponent().getClassName());
        assertEquals(UsersActivity.ACTION_SHOW_LIKES, likers.getIntExtra("type", -1));
        assertEquals(id, likers.getLongExtra("marker_id", 0));
        final UsersActivity users = Robolectric.buildActivity(UsersActivity.class, likers).setup().get();
        TestSupport.waitFor("lena among the likers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) users.findViewById(R.id.users_list);
                // Requires exactly one laid-out row, so a second liker would fail the check.
                return list.getChildCount() == 1 && ((TextView) list.getChildAt(0)
                        .findViewById(R.id.user_friend_name)).getText().toString().equals("lena Test");
            }
        });

        TestSupport.click(activity, R.id.marker_like_button);
        TestSupport.waitFor("no like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return likeCount(activity).equals("0");
            }
        });

        // discuss opens the marker's chat
        TestSupport.click(activity, R.id.marker_chat_button);
        // A one-element array lets the anonymous Callable pass the found intent out, because
        // captured locals must be effectively final.
        final Intent[] chat = new Intent[1];
        TestSupport.waitFor("the marker chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next started intent; the wait stops at the first non-null
                // one, which must be the chat.
                chat[0] = shadowOf(activity).getNextStartedActivity();
                return chat[0] != null;
            }
        });
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());

        // its photo opens in the gallery
        TestSupport.click(activity, R.id.marker_photo_view);
        // The gallery start is read immediately, without waiting.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(id, gallery.getLongExtra(GalleryActivity.MARKER_ID_KEY, 0));
    }

    @Test
    public void aMarkerNotYetOnThePhoneIsShownOnceTheServerSendsIt() throws Exception {
        long id = MapJobTest.peerMarker(55.76, 37.62, "Found a blue scarf");
        MarkerActionsJobTest.signInNewUser("mira");
        // MapJobTest.fetched is not called here, so openFilled's wait also covers the marker
        // arriving from the server after the screen opened.
        MarkerActionsJobTest.openFilled(id, "Petr Petrov");
    }
}
