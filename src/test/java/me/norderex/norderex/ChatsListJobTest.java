/*
 * Drives the messages screens of MainActivity against a running server. Test peers create a
 * private chat, a group chat and a marker chat through socket requests. The app user must be
 * signed in before the peers refer to its id. Because server pushes reach the app asynchronously,
 * every check polls through TestSupport.waitFor or follows an idle. The rows and row helpers force
 * a layout on the RecyclerView so that counts and bound child rows can be read.
 */
package me.norderex.norderex;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.enums.FriendshipState;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: the chats list and the marker discussions; search; delete or leave from the list. */
@RunWith(AppHost.Runner.class)
public class ChatsListJobTest {

    /** Makes the signed-in app user and the peer friends: the app asks, the peer approves. */
    static void befriend(final TestSupport.Peer peer) throws Exception {
        // The app sends the request through its socket client; the peer then reads the resulting
        // "friends:add" event to learn the request row id.
        FriendsClient.getInstance().addFriend(peer.id);
        long rowId = peer.next("friends:add").getJSONObject("request").getLong("id");
        // The peer answers with state 1, and the app learns of this only through a server push, so
        // the local database is polled until the row reads CONFIRMED.
        peer.request("friends:state", new JSONObject().put("id", rowId).put("state", 1));
        // Anonymous classes capture only final locals, hence the copy.
        final long id = rowId;
        TestSupport.waitFor("the confirmed friendship", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Friend friend = DB.getFriendDao().getFriendById(id);
                // The row is null until the push has been stored locally.
                return friend != null && friend.getState() == FriendshipState.CONFIRMED;
            }
        });
    }

    static TestSupport.Peer peer(String first, String last) throws Exception {
        // The e-mail comes from TestSupport.uniqueEmail seeded with the lowercased first name; the
        // password is the shared test one.
        return new TestSupport.Peer().signUp(TestSupport.uniqueEmail(first.toLowerCase()), "secret1", first, last);
    }

    static MainActivity openMessages(boolean markers) {
        // The extra chooses the list MainActivity opens: the test uses 5 for the chats list and 6
        // for the marker discussions.
        Intent intent = new Intent().putExtra("gcm_message_type", markers ? 6 : 5);
        // setup() runs the activity through its creation and resume, so the fragment holding the
        // list is attached before any lookup.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static int rows(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messages_list);
        // Measuring and laying the list out in a 1080 by 1920 frame makes it bind child rows, so
        // getChildAt can reach them; the count itself comes from the adapter, which reflects the
        // search filter.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter().getItemCount();
    }

    static android.view.View row(MainActivity activity, String title) {
        // Called only for its layout side effect.
        rows(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messages_list);
        // Only rows bound as children are searched, so a row lying outside the laid-out frame is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.chat_item_title)).getText().toString())) {
                // Returns the inner layout, which is the view the test long-presses to open the
                // chat dialog.
                return list.getChildAt(i).findViewById(R.id.chat_item_layout);
            }
        }
        throw new AssertionError("No chat row " + title);
    }

    @Test
    public void listsSearchesDeletesAndLeaves() throws Exception {
        String email = TestSupport.uniqueEmail("lena");
        // The app user is registered over a throwaway peer connection, which try-with-resources
        // closes before the app signs in with the same credentials.
        try (TestSupport.Peer signUp = new TestSupport.Peer()) {
            signUp.signUp(email, "secret1", "Lena", "Adler");
        }
        TestSupport.signIn(email, "secret1");
        TestSupport.Peer bob = peer("Bob", "Brown");
        TestSupport.Peer carl = peer("Carl", "Crane");
        long me = CurrentUser.getInstance().getId();

        // The private chat gets a message from bob, so it has a last message to sort by.
        long privateId = bob.request("chat:create:private", new JSONObject().put("id", me)).getJSONObject("chat").getLong("id");
        bob.request("chat:messages:send", new JSONObject().put("id", privateId).put("text", "hello from bob"));
        long groupId = carl.request("chat:create:group", new JSONObject()
                .put("id", new JSONArray().put(me).put(bob.id)).put("title", "Hiking club")).getJSONObject("chat").getLong("id");
        // Sent after bob's message, which makes the group chat the newest; the order asserted
        // below depends on this.
        carl.request("chat:messages:send", new JSONObject().put("id", groupId).put("text", "saturday?"));
        // The marker id is read from the first entry of the returned markers array.
        long markerId = bob.request("markers:put", new JSONObject().put("latitude", 55.7).put("longitude", 37.6)
                .put("text", "Coffee here").put("visibility", "ALL").put("friends", new JSONArray()))
                .getJSONArray("markers").getJSONObject(0).getLong("id");
        final long markerChatId = bob.request("chat:create:marker", new JSONObject().put("id", markerId)).getJSONObject("chat").getLong("id");
        // Both bob and the app create the chat for the same marker; the test then waits until that
        // chat id is stored locally.
        ChatClient.getInstance().createMarkerChat(markerId);
        TestSupport.waitFor("the marker chat", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DB.getChatDao().getChatById(markerChatId) != null;
            }
        });

        // The marker chat must stay out of the chats list, so the wait is for exactly two rows.
        final MainActivity chats = openMessages(false);
        TestSupport.waitFor("two chats", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(chats) == 2;
            }
        });
        // newest message first: the group chat, then the private chat named after Bob
        RecyclerView list = (RecyclerView) chats.findViewById(R.id.messages_list);
        assertEquals("Hiking club", ((TextView) list.getChildAt(0).findViewById(R.id.chat_item_title)).getText().toString());
        assertEquals("Bob Brown", ((TextView) list.getChildAt(1).findViewById(R.id.chat_item_title)).getText().toString());

        // search: by message text, and by a participant's name
        ((BaseFragment) chats.getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).setSearchFilter("saturday");
        // "saturday" matches only the group's message text.
        assertEquals(1, rows(chats));
        // a message that arrives meanwhile keeps the search
        final long newId = bob.request("chat:messages:send", new JSONObject().put("id", privateId).put("text", "still there?"))
                .getJSONArray("messages").getJSONObject(0).getLong("id");
        // After the pushed message is stored, a short idle lets the list react; the count must
        // still be 1, showing the refresh keeps the filter.
        TestSupport.waitFor("the new message", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DB.getChatMessageDao().getMessageById(newId) != null;
            }
        });
        TestSupport.idle(200);
        assertEquals(1, rows(chats));
        ((BaseFragment) chats.getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).setSearchFilter("brown");
        // "brown" matches a participant's surname in lowercase; bob takes part in both chats, so
        // both rows return.
        assertEquals(2, rows(chats));
        ((BaseFragment) chats.getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).setSearchFilter("");

        // delete the private chat from the list (long press, then the dialog's button)
        row(chats, "Bob Brown").performLongClick();
        TestSupport.idle(300);
        // The private chat's dialog offers the chat_dialog_private button, and clicking it deletes
        // the chat.
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_private).performClick();
        TestSupport.idle(300);
        TestSupport.waitFor("the private chat gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(chats) == 1;
            }
        });
        // leave the group chat
        row(chats, "Hiking club").performLongClick();
        TestSupport.idle(300);
        // A group chat's dialog must show the group action before it is clicked.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_group).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_group).performClick();
        TestSupport.idle(300);
        TestSupport.waitFor("the group chat left", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(chats) == 0;
            }
        });
        // The group's creator receives the removal event, and its first user id must be the app
        // user, which shows the leave reached the server.
        assertEquals(me, carl.next("chat:participants:remove").getJSONArray("user_ids").getLong(0));

        // the discussions list holds the marker chat
        final MainActivity discussions = openMessages(true);
        // The discussions list holds only the marker chat.
        TestSupport.waitFor("the marker discussion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(discussions) == 1;
            }
        });
        // titled by its marker, it offers only a marker chat's action
        row(discussions, "Coffee here").performLongClick();
        TestSupport.idle(300);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_marker).isShown());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_private).isShown());
        // Closes the peers' connections once every check has passed.
        bob.close();
        carl.close();
    }
}
