/*
 * Exercises ProfileActivity against the server in three cases: another user's profile, a profile
 * opened from a notification intent, and editing one's own status. Peers prepare server state
 * first (a city, an accepted friendship, two markers). signedIn then creates and signs in the
 * app's account, and open asks UserClient for the profile and waits until the user is in the local
 * store before building the activity. Checks read views by id through text, follow started intents
 * into UsersActivity or ChatActivity, and confirm server-side effects by querying as a peer or by
 * capturing standard output. In anotherUsersProfile both peers stay open for the whole test, so
 * the bruno peer can receive the friend request the app sends.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.activities.ChatActivity;
import me.norderex.norderex.ui.activities.ProfileActivity;
import me.norderex.norderex.ui.activities.UsersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 and 20: another user's profile, and my own profile's status edited in place. */
@RunWith(AppHost.Runner.class)
public class ProfileJobTest {

    @Test
    public void anotherUsersProfile() throws Exception {
        try (TestSupport.Peer bruno = new TestSupport.Peer(); TestSupport.Peer carl = new TestSupport.Peer()) {
            bruno.signUp(TestSupport.uniqueEmail("bruno"), "secret1", "Bruno", "Zarkov");
            carl.signUp(TestSupport.uniqueEmail("carl"), "secret1", "Carl", "Quill");
            // The city is set before the app opens the profile, and the profile_age view shows it.
            bruno.request("user:profile:edit", new JSONObject().put("city", "Riga"));
            // The friends:add reply carries the new request row; friends:state sets that row's id
            // to state 1, which gives the bruno peer one friend.
            long rowId = carl.request("friends:add", new JSONObject().put("user_id", bruno.id))
                    .getJSONObject("request").getLong("id");
            bruno.request("friends:state", new JSONObject().put("id", rowId).put("state", 1));
            for (String text : new String[] {"Coffee?", "Tea?"}) {
                // Two markers with visibility ALL, so the app user can see both in the profile's
                // list.
                bruno.request("markers:put", new JSONObject().put("latitude", 55.75).put("longitude", 37.61)
                        .put("text", text).put("visibility", "ALL").put("friends", new JSONArray()).put("photo", ""));
            }
            // The app's account is created and signed in only after the peers' data exists.
            final long anna = signedIn("Anna", "Berg");
            final ProfileActivity profile = open(bruno.id);

            // the profile, its markers and counters
            TestSupport.waitFor("Bruno's profile and marker", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Polls on three conditions together: the name, two markers in the adapter,
                    // and a friends label starting with 1.
                    return text(profile, R.id.profile_name).equals("Bruno Zarkov")
                            && ((RecyclerView) profile.findViewById(R.id.profile_list_view)).getAdapter().getItemCount() == 2
                            && text(profile, R.id.profile_friends_button).startsWith("1");
                }
            });
            // every marker is a row of the list, which grows inside the profile's scroll view (the screen shows its top)
            View screen = profile.getWindow().getDecorView();
            // Without this layout pass at 320 by 640 the RecyclerView would have no child views to
            // count.
            screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 320, 640);
            assertEquals(2, ((RecyclerView) profile.findViewById(R.id.profile_list_view)).getChildCount());
            assertTrue(text(profile, R.id.profile_guests_button).startsWith("1"));
            assertEquals("Riga", text(profile, R.id.profile_age));
            // Each counter must open a UsersActivity that lists exactly one user.
            assertUsers(profile, R.id.profile_friends_button);
            assertUsers(profile, R.id.profile_guests_button);

            // friendship: the actions button sends the request
            TestSupport.click(profile, R.id.profile_actions_button);
            // The request that reaches the bruno peer names the app user as its sender.
            assertEquals(anna, bruno.next("friends:add").getJSONObject("request").getLong("from_user_id"));
            TestSupport.waitFor("the outbox label", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text(profile, R.id.profile_actions_button).equals(profile.getString(R.string.friends_action_in_outbox));
                }
            });

            // complain: the reason goes to the server, and its answer reaches the app's listeners
            final long[] abused = new long[1];
            me.norderex.norderex.base.Base listener = new me.norderex.norderex.base.Base() {
                @Override
                public void onUserAbused(me.norderex.norderex.entity.User user) {
                    abused[0] = user.getId();
                }
            };
            // The listener is registered before the complaint is sent, so it is in place when the
            // answer arrives.
            UserClient.getInstance().addListener(listener);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream console = System.out;
            // Standard output is captured only around the complaint, with autoflush, and restored
            // in finally.
            System.setOut(new PrintStream(out, true));
            try {
                ((Toolbar) profile.findViewById(R.id.profile_toolbar)).getMenu()
                        .performIdentifierAction(R.id.menu_profile_abuse, 0);
                TestSupport.idle(200);
                android.app.Dialog alert = ShadowDialog.getLatestDialog();
                // The reason field is found by walking the dialog's view tree.
                EditText reason = findEditText(alert.getWindow().getDecorView());
                reason.setText("spam");
                // android.R.id.button1 is the alert's positive button.
                alert.findViewById(android.R.id.button1).performClick();
                TestSupport.idle(1000);
            } finally {
                System.setOut(console);
            }
            // The captured text is the failure message, so a mismatch shows what was actually
            // printed.
            assertTrue(out.toString(), out.toString().contains("abuse from user " + anna + " about user " + bruno.id + ": spam"));
            UserClient.getInstance().removeListener(listener);
            // The listener received the bruno peer's id in onUserAbused.
            assertEquals(bruno.id, abused[0]);

            // write a message: the private chat opens
            TestSupport.click(profile, R.id.profile_message_button);
            TestSupport.waitFor("the chat screen", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // peekNextStartedActivity leaves the intent in the queue, unlike
                    // getNextStartedActivity.
                    Intent next = shadowOf(profile).peekNextStartedActivity();
                    return next != null && next.getComponent().getClassName().equals(ChatActivity.class.getName());
                }
            });
        }
    }

    @Test
    public void profileOpenedFromAPushAnswersTapsOnceUpdated() throws Exception {
        try (TestSupport.Peer bruno = new TestSupport.Peer()) {
            bruno.signUp(TestSupport.uniqueEmail("bruno"), "secret1", "Bruno", "Zarkov");
            signedIn("Anna", "Berg");
            TestSupport.forgetCurrentUser(); // the notification starts the app's process: it signs in again
            // The intent carries the profile id and a gcm_message_type extra, as a notification
            // would.
            Intent intent = new Intent().putExtra("id", bruno.id).putExtra("gcm_message_type", 4);
            final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
            TestSupport.waitFor("Bruno's profile, updated", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Also waits until the latest dialog is hidden; the check dereferences
                    // getLatestDialog, so it expects the screen to have shown a dialog.
                    return text(profile, R.id.profile_name).equals("Bruno Zarkov") && !ShadowDialog.getLatestDialog().isShowing();
                }
            });
            TestSupport.idle(500);
            TestSupport.click(profile, R.id.profile_friends_button);
            TestSupport.idle(100);
            // A null intent is turned into a null class name, so the assertion reports a missing
            // start instead of throwing.
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertEquals(UsersActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void myStatusEditedInPlace() throws Exception {
        long me = signedIn("Dora", "Quill");
        final ProfileActivity profile = open(me);
        // Tapping the status button shows an edit field in place.
        TestSupport.click(profile, R.id.profile_status_button);
        TestSupport.idle(200);
        TextView status = (TextView) profile.findViewById(R.id.profile_status_edit_text);
        status.setText("Out for a walk");
        // IME_ACTION_DONE submits the text the way the keyboard's done key would.
        status.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The button shows the new status at once, before CurrentUser catches up, hence the wait
        // below.
        assertEquals("Out for a walk", text(profile, R.id.profile_status_button));
        TestSupport.waitFor("my status in the app", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Out for a walk".equals(CurrentUser.getInstance().getStatus());
            }
        });
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(TestSupport.uniqueEmail("erik"), "secret1", "Erik", "Moss");
            // A separate viewer confirms that the server stored the status.
            JSONObject dora = peer.request("user:profile:show", new JSONObject().put("id", new JSONArray().put(me)))
                    .getJSONArray("profiles").getJSONObject(0);
            assertEquals("Out for a walk", dora.getString("status"));
        }
    }

    /** Signs up an account (as a peer would) and signs the app in with it; returns its id. */
    private static long signedIn(String first, String last) throws Exception {
        // The email comes from the lower-cased first name through uniqueEmail. The peer only signs
        // up and is closed before the app signs in with the same credentials.
        String email = TestSupport.uniqueEmail(first.toLowerCase());
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", first, last);
        }
        return TestSupport.signIn(email, "secret1");
    }

    /** Opens the profile as a list would: the user is known to the app first. */
    private static ProfileActivity open(final long id) {
        // showProfile fills the local store, and the activity is built only once the user row
        // exists.
        UserClient.getInstance().showProfile(id);
        TestSupport.waitFor("the user in the app's store", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DB.getUserDao().getUserById(id) != null;
            }
        });
        Intent intent = new Intent().putExtra("id", id);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        // 500 ms of idling after setup lets the screen load before it is returned.
        TestSupport.idle(500);
        return controller.get();
    }

    /** Taps a counter and checks that the UsersActivity it opens lists one user. */
    private static void assertUsers(Activity profile, int counter) {
        TestSupport.click(profile, counter);
        // The counter tap must start UsersActivity right away.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(UsersActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UsersActivity> controller = Robolectric.buildActivity(UsersActivity.class, intent).setup();
        final Activity users = controller.get();
        final RecyclerView list = (RecyclerView) users.findViewById(R.id.users_list);
        TestSupport.waitFor("one user listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be unset at first, hence the null check before counting.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        // The screen is paused, stopped and destroyed before the helper returns.
        controller.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        // Works for buttons too, because Button is a subclass of TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns null when no
     * EditText exists.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
