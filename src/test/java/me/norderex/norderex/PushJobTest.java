/*
 * Tests push handling by driving the GCM services under Robolectric. A token refresh starts
 * registration, and the token it stores must appear in the sign-in log. Made-up GCM receive
 * intents are fed to the listener, and the posted notification's text and its pending intents are
 * checked. The helper push clears all notifications, delivers one message, keeps the first shown
 * notification in the static field last, and returns the intents saved in its content intent.
 * assertOpens then reads last, so it must follow the push whose intents it checks. Some tests open
 * the target activity with the returned intent and wait for server data to appear.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.notifications.GCMListener;
import me.norderex.norderex.notifications.GCMRegister;
import me.norderex.norderex.notifications.GCMTokenRefresh;
import me.norderex.norderex.ui.activities.ChatActivity;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.ui.activities.MarkerActivity;
import me.norderex.norderex.ui.activities.ProfileActivity;
import me.norderex.norderex.ui.activities.SupportListActivity;
import me.norderex.norderex.ui.activities.SupportTicketActivity;
import me.norderex.norderex.utils.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: push registration and notifications. */
@RunWith(AppHost.Runner.class)
public class PushJobTest {

    @Test
    public void registrationTokenIsSentAtSignIn() throws Exception {
        // a token refresh starts the registration again
        Robolectric.buildService(GCMTokenRefresh.class).create().get().onTokenRefresh();
        // onTokenRefresh is expected to start GCMRegister. The application shadow records that
        // intent as the next started service, and the test then runs it itself with startCommand.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMRegister.class.getName(), register.getComponent().getClassName());
        Robolectric.buildService(GCMRegister.class, register).create().startCommand(0, 1);
        // Registration is not assumed to finish at once, so the test polls until Settings reports
        // a stored token.
        TestSupport.waitFor("the token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Settings.isGCMTokenExists();
            }
        });

        String email = TestSupport.uniqueEmail("gina");
        // The account is made through a separate Peer that is closed before the app signs in with
        // the same credentials.
        new TestSupport.Peer().signUp(email, "secret1", "Gina", "Post").close();
        CurrentUser.getInstance().init(RuntimeEnvironment.getApplication()); // as the start does
        // System.out is swapped for an auto-flushing buffer only around signIn. The finally block
        // restores it even when signIn throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            TestSupport.signIn(email, "secret1");
        } finally {
            System.setOut(out);
        }
        // The expected line embeds the token read back from Settings, which ties the registered
        // token to the sign-in message.
        assertTrue(log.toString().contains("signed in as " + email + " (push token " + Settings.getGCMToken() + ")"));
    }

    @Test
    public void eachKindOpensItsScreen() throws Exception {
        // Each call checks the notification text, the activity on top of the stack and one numeric
        // extra. For example, a friendship request with id 11 must open ProfileActivity with extra
        // "id" equal to 11.
        assertOpens(push("notification_friendship_request", 11, "Ann"), "Ann wants to be your friend",
                ProfileActivity.class, "id", 11);
        assertOpens(push("notification_friend_marker", 12, "Ann"), "Ann posted a new marker",
                MarkerActivity.class, "marker_id", 12);
        assertOpens(push("notification_group_message", 13, "Ann", "Hi"), "New group message from Ann",
                ChatActivity.class, ChatActivity.KEY_CHAT_ID, 13);
        // A marker like takes its second argument as the marker title and opens MainActivity with
        // gcm_message_type 3, not a marker screen.
        assertOpens(push("notification_marker_like", 14, "Ann", "Coffee"), "Ann liked your marker \"Coffee\"",
                MainActivity.class, "gcm_message_type", 3);
        Intent[] support = assertOpens(push("notification_support_message", 15, "Sam"),
                "Support replied to your appeal: Sam", SupportTicketActivity.class, "support_ticket_id", 15);
        // The support stack has SupportListActivity second, under the ticket screen, with
        // MainActivity at index 0 as assertOpens requires.
        assertEquals(SupportListActivity.class.getName(), support[1].getComponent().getClassName());
        // too few arguments show nothing
        assertEquals(null, push("notification_marker_like", 16, "Ann"));

        // a group message after a private one: the older notification still opens its own chat
        push("notification_new_message", 17, "Ann");
        // The next push overwrites last and cancels all notifications, so the earlier notification
        // object is captured here first.
        Notification older = last;
        push("notification_group_message", 18, "Bob");
        Intent[] olderOpens = shadowOf(older.contentIntent).getSavedIntents();
        // The older notification's top intent must still carry chat id 17, not the 18 of the group
        // message posted after it.
        assertEquals(17, olderOpens[olderOpens.length - 1].getLongExtra(ChatActivity.KEY_CHAT_ID, 0));
    }

    @Test
    public void supportPushOpensTheTicketWithItsReply() throws Exception {
        String email = TestSupport.uniqueEmail("sam");
        long ticketId;
        try (TestSupport.Peer sameUser = new TestSupport.Peer().signUp(email, "secret1", "Sam", "Ask")) {
            // The server's reply holds the new ticket under "ticket"; its id later serves as the
            // push id.
            ticketId = sameUser.request("tickets:add", new JSONObject().put("id", 2).put("title", "Pins")
                    .put("text", "Where are they?").put("attachments", new JSONArray())).getJSONObject("ticket").getLong("id");
            // The peer is closed when the try block ends, once the ticket exists and the reply has
            // arrived. Only then does the app sign in as the same user.
            sameUser.next("tickets:add:message"); // the staff reply
        }
        CurrentUser.getInstance().init(RuntimeEnvironment.getApplication()); // as the start does
        TestSupport.signIn(email, "secret1");
        // The ticket id travels in custom_data.id, and the support notification must place it in
        // support_ticket_id.
        Intent[] opened = push("notification_support_message", ticketId, "Support");
        // The last intent of the stack is the ticket screen, so building the activity from it
        // gives it the same extras a tap would.
        final Activity ticket = Robolectric.buildActivity(SupportTicketActivity.class, opened[opened.length - 1]).setup().get();
        TestSupport.waitFor("the ticket's messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) ticket.findViewById(R.id.support_list);
                // At least two items are expected: the user's own message and the reply waited for
                // with next.
                return list.getVisibility() == android.view.View.VISIBLE && list.getAdapter().getItemCount() >= 2;
            }
        });
        // getLatestDialog gives the most recent dialog, which must be closed once the messages
        // have loaded.
        assertFalse("the updating dialog is closed", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void friendMarkerPushShowsTheMarkerOnceItArrives() throws Exception {
        // Another user creates the marker before a new user signs in, so the marker screen has to
        // fetch it after the push opens it.
        long id = MapJobTest.peerMarker(55.7, 37.6, "Bonfire tonight");
        MarkerActionsJobTest.signInNewUser("mark");
        Intent[] opened = push("notification_friend_marker", id, "Petr");
        final Activity marker = Robolectric.buildActivity(MarkerActivity.class, opened[opened.length - 1]).setup().get();
        TestSupport.waitFor("the marker card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.view.View text = marker.findViewById(R.id.marker_text);
                // The wait ends only when the text view exists, is shown and holds the marker's
                // text.
                return text != null && text.isShown() && "Bonfire tonight".equals(((TextView) text).getText().toString());
            }
        });
    }

    /** Delivers a push as GCM does; returns the intents its notification opens (null when none is shown). */
    private static Intent[] push(String key, long id, String... args) throws Exception {
        // The intent mimics a GCM delivery. body_loc_key picks the message kind, body_loc_args is
        // a JSON array of its format arguments, and custom_data is a JSON object carrying the id.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the list read after delivery holds only what this push produced, so
        // an empty list means nothing was shown.
        manager.cancelAll();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("custom_data", new JSONObject().put("id", id).toString());
        intent.putExtra("body_loc_key", key);
        intent.putExtra("body_loc_args", new JSONArray(java.util.Arrays.asList(args)).toString());
        Robolectric.buildService(GCMListener.class, intent).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        if (shown.isEmpty()) {
            return null;
        }
        // Only the first shown notification is kept. last is shared with assertOpens and with
        // eachKindOpensItsScreen.
        last = shown.get(0);
        // getSavedIntents returns the intents behind the PendingIntent in stack order: index 0 is
        // the bottom screen and the last entry is the screen that opens.
        return shadowOf(last.contentIntent).getSavedIntents();
    }

    /**
     * Holds the notification from the latest push that showed one. A push that shows nothing
     * leaves it unchanged.
     */
    private static Notification last;

    /**
     * The text is checked against last, not against intents, so this is only meaningful right
     * after the matching push.
     */
    private static Intent[] assertOpens(Intent[] intents, String text, Class<?> screen, String extra, long value) {
        assertNotNull(intents);
        assertEquals(text, String.valueOf(shadowOf(last).getContentText()));
        Intent top = intents[intents.length - 1];
        assertEquals(screen.getName(), top.getComponent().getClassName());
        Bundle extras = top.getExtras();
        // The extra is read as a Number and widened to long, so int and long extras compare alike.
        // For example, gcm_message_type 3 passes either way.
        assertEquals(value, ((Number) extras.get(extra)).longValue());
        assertEquals(MainActivity.class.getName(), intents[0].getComponent().getClassName());
        return intents;
    }
}
