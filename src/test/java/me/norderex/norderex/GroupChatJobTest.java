/*
 * Covers chat creation and management from the app with three befriended peers. ChatCreateActivity
 * makes a private chat for one chosen friend and a named group for two. ChatEditActivity then
 * renames the group, removes one member, opens ChatAddActivity to add another, and finally leaves.
 * Each app action is confirmed by reading the event a peer receives, and local results are checked
 * in the app's DB or on the open screens. The helpers lay lists out at a fixed size so rows exist
 * as child views, find rows by name text, trigger toolbar items directly and wait for activities
 * to finish.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.ui.activities.ChatActivity;
import me.norderex.norderex.ui.activities.ChatAddActivity;
import me.norderex.norderex.ui.activities.ChatCreateActivity;
import me.norderex.norderex.ui.activities.ChatEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: create a private or group chat, rename it, remove and add people, leave. */
@RunWith(AppHost.Runner.class)
public class GroupChatJobTest {

    /**
     * Exact specs of 1080 by 5000 give the RecyclerView room for every row used here, so its
     * children cover the whole adapter without scrolling.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The row of the user whose name holds this text. */
    private static View row(Activity activity, int listId, String name) {
        RecyclerView list = list(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.chat_user_item_name)).getText().toString().contains(name)) {
                return child;
            }
        }
        throw new AssertionError("No row for " + name);
    }

    private static void menu(Activity activity, int toolbarId, int itemId) {
        ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
    }

    private static void waitFinishing(final Activity activity) {
        TestSupport.waitFor(activity.getClass().getSimpleName() + " closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Creates a chat with these friends on ChatCreateActivity; returns the id the opened chat shows. */
    private static long create(String title, String... names) {
        ActivityController<ChatCreateActivity> controller = Robolectric.buildActivity(ChatCreateActivity.class).setup();
        ChatCreateActivity create = controller.get();
        // Three rows are expected, one for each friend the test befriends before calling create.
        assertEquals(3, list(create, R.id.chat_create_list).getAdapter().getItemCount());
        for (String name : names) {
            row(create, R.id.chat_create_list, name).findViewById(R.id.chat_user_item_layout).performClick();
            TestSupport.idle(300);
        }
        // The name field is expected only when more than one friend is chosen: one name gives
        // false and two give true.
        assertEquals(names.length > 1, create.findViewById(R.id.chat_create_name).getVisibility() == View.VISIBLE);
        if (title != null) {
            TestSupport.type(create, R.id.chat_create_name, title);
        }
        menu(create, R.id.chat_create_toolbar, R.id.menu_chat_create_done);
        waitFinishing(create);
        // Running the rest of the lifecycle ends this screen before the next create call builds a
        // new one.
        controller.pause().stop().destroy();
        // Finishing the screen starts ChatActivity; the chat id extra falls back to 0 when absent,
        // which the callers' later lookups would not match.
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat.getLongExtra(ChatActivity.KEY_CHAT_ID, 0);
    }

    @Test
    public void createEditAddLeave() throws Exception {
        String email = TestSupport.uniqueEmail("olga");
        try (TestSupport.Peer signUp = new TestSupport.Peer()) {
            signUp.signUp(email, "secret1", "Olga", "Adler");
        }
        final long me = TestSupport.signIn(email, "secret1");
        // Bob, Carl and Dan stay connected through the test so that the events they receive can be
        // read.
        TestSupport.Peer bob = ChatsListJobTest.peer("Bob", "Brown");
        TestSupport.Peer carl = ChatsListJobTest.peer("Carl", "Crane");
        TestSupport.Peer dan = ChatsListJobTest.peer("Dan", "Dorn");
        for (TestSupport.Peer peer : new TestSupport.Peer[]{bob, carl, dan}) {
            ChatsListJobTest.befriend(peer);
        }

        // one friend: a private chat
        Chat privateChat = DB.getChatDao().getChatById(create(null, "Bob"));
        assertTrue(privateChat.isPrivate());
        assertTrue(privateChat.getUsersIds().contains(bob.id));

        // two friends and a name: a group chat
        final long groupId = create("Trip", "Bob", "Carl");
        // Bob receives the group-creation event, and its title proves the typed name was sent.
        assertEquals("Trip", bob.next("chat:create:group").getJSONObject("chat").getString("title"));

        // rename
        Intent editIntent = new Intent().putExtra("chat_id", groupId);
        final ChatEditActivity edit = Robolectric.buildActivity(ChatEditActivity.class, editIntent).setup().get();
        TestSupport.type(edit, R.id.chat_edit_name, "Trip 2");
        menu(edit, R.id.chat_edit_toolbar, R.id.menu_chat_edit_save);
        assertEquals("Trip 2", bob.next("chat:title").getString("title"));
        TestSupport.waitFor("the new title stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "Trip 2".equals(DB.getChatDao().getChatById(groupId).getTitle());
            }
        });

        // remove Carl
        assertEquals(3, list(edit, R.id.chat_user_list).getAdapter().getItemCount());
        row(edit, R.id.chat_user_list, "Carl").findViewById(R.id.chat_user_item_delete).performClick();
        TestSupport.idle(300);
        // Removing a member asks for confirmation in a custom dialog; its OK button sends the
        // removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        TestSupport.idle(300);
        assertEquals(carl.id, bob.next("chat:participants:remove").getJSONArray("user_ids").getLong(0));
        // Carl, once removed, receives a chat deletion for the group.
        assertEquals(groupId, carl.next("chat:delete").getLong("id"));
        TestSupport.waitFor("Carl gone from the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(edit, R.id.chat_user_list).getAdapter().getItemCount() == 2;
            }
        });

        // add Dan
        TestSupport.click(edit, R.id.chat_edit_add_participants);
        TestSupport.idle(300);
        // The add screen is built from the intent the edit screen started, so it works on the same
        // chat.
        Intent addIntent = shadowOf(edit).getNextStartedActivity();
        ChatAddActivity add = Robolectric.buildActivity(ChatAddActivity.class, addIntent).setup().get();
        TestSupport.idle(300);
        row(add, R.id.chat_add_list, "Dan").findViewById(R.id.chat_user_item_layout).performClick();
        TestSupport.idle(300);
        menu(add, R.id.chat_add_toolbar, R.id.menu_chat_add);
        // a network error closes the progress before the server's confirmation comes, which still closes the screen
        GlobalClient.getInstance().notifyClientError("error_no_connection", "error_no_connection", null);
        // Bob's participants-add event lists the new users, and Dan must be the first.
        assertEquals(dan.id, bob.next("chat:participants:add").getJSONArray("users").getJSONObject(0).getLong("id"));
        waitFinishing(add);
        // Dan's next received message belongs to the group chat, showing he was added.
        assertEquals(groupId, dan.next("chat:messages:send").getJSONArray("messages").getJSONObject(0).getLong("chat_id"));

        // leave
        TestSupport.click(edit, R.id.chat_edit_exit);
        TestSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        TestSupport.idle(300);
        assertEquals(me, bob.next("chat:participants:remove").getJSONArray("user_ids").getLong(0));
        assertTrue(edit.isFinishing());
        // The edit screen closes with RESULT_OK, and the current user is unchanged, so leaving
        // ends only the membership, not the session.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(me, CurrentUser.getInstance().getId());
        bob.close();
        carl.close();
        dan.close();
    }

    @Test
    public void aFriendWithoutALastNameIsListed() throws Exception {
        String email = TestSupport.uniqueEmail("vera");
        try (TestSupport.Peer signUp = new TestSupport.Peer()) {
            signUp.signUp(email, "secret1", "Vera", "Vogel");
        }
        long me = TestSupport.signIn(email, "secret1");
        TestSupport.Peer bob = ChatsListJobTest.peer("Bob", "Brown");
        // Eve signs up with an empty last name, the case this test covers.
        TestSupport.Peer eve = ChatsListJobTest.peer("Eve", "");
        ChatsListJobTest.befriend(bob);
        ChatsListJobTest.befriend(eve);

        ActivityController<ChatCreateActivity> controller = Robolectric.buildActivity(ChatCreateActivity.class).setup();
        // row throws an AssertionError if no child holds "Eve", so this call alone is the check on
        // the create list.
        row(controller.get(), R.id.chat_create_list, "Eve");
        controller.pause().stop().destroy();

        final long chatId = bob.request("chat:create:private", new JSONObject().put("id", me)).getJSONObject("chat").getLong("id");
        // The test expects the app's own call for the same pair to store the chat Bob already
        // created, under that chat's id.
        ChatClient.getInstance().createPrivateChat(bob.id);
        TestSupport.waitFor("the chat with Bob stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DB.getChatDao().getChatById(chatId) != null;
            }
        });
        Intent addIntent = new Intent().putExtra("chat_id", chatId);
        ChatAddActivity add = Robolectric.buildActivity(ChatAddActivity.class, addIntent).setup().get();
        // The add list for the private chat with Bob must also list Eve.
        row(add, R.id.chat_add_list, "Eve");
        bob.close();
        eve.close();
    }
}
