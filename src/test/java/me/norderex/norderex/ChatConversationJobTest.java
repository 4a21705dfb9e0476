/*
 * Runs ChatActivity against the server, with TestSupport.Peer connections acting as the other
 * participants. Peers create chats and send messages by request, and the checks read both what the
 * app stores in DB and what the peers receive. Helpers open a chat the way the chats screen would,
 * lay the message list out tall enough that every row is a child, and find a row by its visible
 * text. Tests cover paging, typing, text and photo sending, read marks, deleting, banning,
 * blocking, catching up after missed messages, attachment order, and opening edge cases.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.enums.MessageType;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.activities.ChatActivity;
import me.norderex.norderex.ui.adapters.AttachmentsSmallAdapter;
import me.norderex.norderex.utils.Images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: a chat conversation. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatConversationJobTest {

    /**
     * Signs the account up through a peer that is closed at once, then signs in as that account in
     * the app. It returns the id that TestSupport.signIn gives back, which the tests use as the
     * user's id.
     */
    private static long signInNew(String first) throws Exception {
        String email = TestSupport.uniqueEmail(first.toLowerCase());
        try (TestSupport.Peer signUp = new TestSupport.Peer()) {
            signUp.signUp(email, "secret1", first, "Adler");
        }
        CurrentUser.getInstance().init(RuntimeEnvironment.getApplication()); // as the start does
        return TestSupport.signIn(email, "secret1");
    }

    /** Fetches the chat list as the chats screen does, then opens the chat. */
    private static ChatActivity open(final long chatId) {
        // Fetching the chat list stores the chat locally, and the activity is built only once the
        // chat is in DB.
        ChatClient.getInstance().getChatList(false);
        TestSupport.waitFor("the chat stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DB.getChatDao().getChatById(chatId) != null;
            }
        });
        Intent intent = new Intent().putExtra(ChatActivity.KEY_CHAT_ID, chatId);
        // setup takes the activity through create, start, resume and visible, so its screen is
        // live when returned.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static int stored(long chatId) throws Exception {
        return DB.getChatMessageDao().getMessagesByChatId(chatId).size();
    }

    /**
     * Measuring exactly 1080 by 100000 and laying out at that size makes room for every message,
     * so each row becomes a child of the RecyclerView. row depends on this, since it searches only
     * the current children.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.chat_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    /** The row showing this text, own, other or a status line; null when none does. */
    private static View row(Activity activity, String text) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Every row layout must contain all three ids, or findViewById returns null and
            // isShown throws. Only the one that is shown is matched against the text.
            for (int id : new int[]{R.id.message_text_own, R.id.message_text_other, R.id.message_text_type}) {
                TextView view = (TextView) child.findViewById(id);
                if (view.isShown() && text.equals(view.getText().toString())) {
                    return child;
                }
            }
        }
        return null;
    }

    private static void waitForStored(final long chatId, final int count) {
        TestSupport.waitFor(count + " messages", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The test needs equality, so a count that overshoots keeps the wait polling
                // instead of passing.
                return stored(chatId) == count;
            }
        });
    }

    @Test
    public void conversation() throws Exception {
        // My id from signInNew is the one Bob adds to the chat and later blocks.
        final long me = signInNew("Mia");
        final TestSupport.Peer bob = new TestSupport.Peer().signUp(TestSupport.uniqueEmail("bob"), "secret1", "Bob", "Brown");
        TestSupport.Peer carl = new TestSupport.Peer().signUp(TestSupport.uniqueEmail("carl"), "secret1", "Carl", "Crane");
        // a group chat with 35 messages before Bob adds me
        final long chatId = bob.request("chat:create:group", new JSONObject().put("id", new JSONArray().put(carl.id))
                .put("title", "Book club")).getJSONObject("chat").getLong("id");
        // Thirty-five messages plus the join line make 36 stored in total. The first page keeps
        // 30, and scrolling to the oldest row loads the other 6.
        for (int i = 1; i <= 35; i++) {
            bob.request("chat:messages:send", new JSONObject().put("id", chatId).put("text", "m" + i));
        }
        bob.request("chat:participants:add", new JSONObject().put("id", chatId).put("user_ids", new JSONArray().put(me)));
        // Takes the join line's push off Bob's connection, so the next send event Bob reads is one
        // that my actions cause.
        bob.next("chat:messages:send"); // the join line
        final ChatActivity chat = open(chatId);
        // After opening, exactly the newest 30 of the 36 are stored.
        waitForStored(chatId, 30);
        // what is shown is marked read, and Bob gets the read marks
        assertTrue(bob.next("chat:messages:read").getJSONArray("messages").length() > 0);

        // older page: scrolled to the oldest row
        list(chat);
        // setScrollState is private in RecyclerView, so reflection moves the list from dragging to
        // idle, as a finger scroll would. The tall layout before it keeps the oldest row in view
        // when the list settles.
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(chat.findViewById(R.id.chat_list), RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(chat.findViewById(R.id.chat_list), RecyclerView.SCROLL_STATE_IDLE);
        waitForStored(chatId, 36);

        // typing, both ways
        TestSupport.sendOnly(bob, "chat:messages:typing", new JSONObject().put("id", chatId));
        // Bob's typing event shows up as a status row with the typing text.
        TestSupport.waitFor("Bob typing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(chat, chat.getString(R.string.chat_message_user_typing)) != null;
            }
        });
        // Typing in the input sends a typing event, and Bob receives it with my user id.
        TestSupport.type(chat, R.id.chat_edit_text, "Hi Bob");
        assertEquals(me, bob.next("chat:messages:typing").getLong("user_id"));

        // send text
        TestSupport.click(chat, R.id.chat_send_button);
        TestSupport.idle(300);
        // The sent text reaches Bob as the first message of the event.
        assertEquals("Hi Bob", bob.next("chat:messages:send").getJSONArray("messages").getJSONObject(0).getString("text"));
        // The input is emptied once the message is sent.
        assertEquals("", ((TextView) chat.findViewById(R.id.chat_edit_text)).getText().toString());
        // Thirty-six plus my text gives 37.
        waitForStored(chatId, 37);

        // Bob reads it: the read mark reaches my message
        bob.request("chat:messages:read", new JSONObject().put("id", chatId));
        // The read mark is checked on the stored copy of my message, so it has to arrive and be
        // saved.
        TestSupport.waitFor("my message read", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (ChatMessage m : DB.getChatMessageDao().getMessagesByChatId(chatId)) {
                    if ("Hi Bob".equals(m.getText())) {
                        return m.isRead();
                    }
                }
                return false;
            }
        });

        // send a photo: attach from the gallery, then send; the progress ends at 1.0 and hides
        TestSupport.pickFromGallery(chat, R.id.chat_attachments_button, 40, 30);
        // The picked 40 by 30 photo is saved under the first temporary attachment name before it
        // can be sent.
        TestSupport.waitFor("the attachment saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Images.isFileExists("temp_attachment_1");
            }
        });
        // The input is emptied, so the photo goes out without text.
        TestSupport.type(chat, R.id.chat_edit_text, "");
        TestSupport.click(chat, R.id.chat_send_button);
        TestSupport.idle(300);
        JSONArray attachments = bob.next("chat:messages:send").getJSONArray("messages").getJSONObject(0).getJSONArray("attachments");
        assertEquals(1, attachments.length());
        // The width Bob receives equals the width of the picked photo, which shows that the
        // photo's sizes travel with the message.
        assertEquals(40, attachments.getJSONObject(0).getInt("width"));
        TestSupport.waitFor("the progress hidden", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.findViewById(R.id.chat_send_progress).getVisibility() == View.GONE;
            }
        });
        // Thirty-seven plus the photo message gives 38.
        waitForStored(chatId, 38);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (ChatMessage m : DB.getChatMessageDao().getMessagesByChatId(chatId)) {
            ids.add(m.getId());
        }
        // Exactly one attachment is stored across all of the chat's messages.
        assertEquals(1, DB.getAttachmentDao().getAttachmentsByChatMessagesId(ids).size());

        // delete my message
        row(chat, "Hi Bob").performLongClick();
        // A long press on my row opens the message dialog, and getLatestDialog then reaches its
        // delete button.
        TestSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_message_dialog_delete).performClick();
        TestSupport.idle(300);
        bob.next("chat:messages:delete");
        // Deleting my text brings the count back from 38 to 37.
        waitForStored(chatId, 37);

        // in a group chat I created, ban Bob from his message
        ChatClient.getInstance().createGroupChat(java.util.Arrays.asList(bob.id, carl.id), "Team");
        // createGroupChat returns nothing here, so the new chat's id is read from the create event
        // Bob receives as a participant.
        final long groupId = bob.next("chat:create:group").getJSONObject("chat").getLong("id");
        bob.request("chat:messages:send", new JSONObject().put("id", groupId).put("text", "spam"));
        final ChatActivity group = open(groupId);
        waitForStored(groupId, 1);
        row(group, "spam").performLongClick();
        TestSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_ban).performClick();
        TestSupport.idle(300);
        // Banning from Bob's message sends a ban event that names Bob.
        assertEquals(bob.id, bob.next("chat:participants:ban").getLong("user_id"));
        // Bob's only message is replaced by a single ban line, so the stored count stays at 1.
        TestSupport.waitFor("the ban line instead of Bob's message", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                java.util.List<ChatMessage> messages = DB.getChatMessageDao().getMessagesByChatId(groupId);
                return messages.size() == 1 && messages.get(0).getType() == MessageType.BAN;
            }
        });
        // Carl, the other participant, gets the same ban event.
        assertEquals(bob.id, carl.next("chat:participants:ban").getLong("user_id"));
        // After the ban, the server answers Bob's send with an error.
        assertTrue(bob.request("chat:messages:send", new JSONObject().put("id", groupId).put("text", "again")).has("error"));

        // in a private chat, block Bob from his message
        final long privateId = bob.request("chat:create:private", new JSONObject().put("id", me)).getJSONObject("chat").getLong("id");
        bob.request("chat:messages:send", new JSONObject().put("id", privateId).put("text", "hey"));
        final ChatActivity conversation = open(privateId);
        waitForStored(privateId, 1);
        row(conversation, "hey").performLongClick();
        TestSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_add_to_black_list).performClick();
        TestSupport.idle(300);
        TestSupport.waitFor("Bob blocked", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Blocking stores a black-list row for the pair, with me as the first id and Bob
                // as the second.
                return DB.getBlackListDao().getBlackListByBoth(me, bob.id) != null;
            }
        });
        // Once blocked, Bob's send into the private chat gets an error.
        assertTrue(bob.request("chat:messages:send", new JSONObject().put("id", privateId).put("text", "still there?")).has("error"));
        bob.close();
        carl.close();
    }

    @Test
    public void messagesMissedWhileAwayLeaveOlderPagesToLoad() throws Exception {
        String email = TestSupport.uniqueEmail("gia");
        long me;
        try (TestSupport.Peer signUp = new TestSupport.Peer()) {
            me = signUp.signUp(email, "secret1", "Gia", "Adler").id;
        }
        CurrentUser.getInstance().init(RuntimeEnvironment.getApplication()); // as the start does
        TestSupport.signIn(email, "secret1");
        final TestSupport.Peer bob = new TestSupport.Peer().signUp(TestSupport.uniqueEmail("bob"), "secret1", "Bob", "Brown");
        final long chatId = bob.request("chat:create:private", new JSONObject().put("id", me)).getJSONObject("chat").getLong("id");
        long[] ids = new long[44];
        for (int i = 1; i <= 43; i++) {
            if (i == 4) { // the phone has the first three, then is signed out while Bob writes on
                // Before Bob's fourth message, the app loads the first three and signs out. The
                // later wait polls Bob's view of my profile until last_online is non-zero, which
                // shows the sign-out reached the server.
                ChatClient.getInstance().getChatMessages(chatId, -1564, -1564);
                waitForStored(chatId, 3);
                UserClient.getInstance().signOut();
                TestSupport.waitFor("signed out", () -> bob.request("user:profile:show", new JSONObject().put("id",
                        new JSONArray().put(me))).getJSONArray("profiles").getJSONObject(0).getLong("last_online") != 0);
            }
            // Each message id is kept by its number, so ids[14] and ids[1] can be compared with
            // the stored window.
            ids[i] = bob.request("chat:messages:send", new JSONObject().put("id", chatId).put("text", "m" + i))
                    .getJSONArray("messages").getJSONObject(0).getLong("id");
        }
        TestSupport.signIn(email, "secret1");
        // the newest page (m14..m43) replaces the stored three, and the older ones are still to load
        ChatClient.getInstance().getChatMessages(chatId, -1564, -1564);
        // Forty-three minus thirteen older messages leaves the newest 30, m14 to m43, and the
        // oldest stored id becomes ids[14].
        waitForStored(chatId, 30);
        assertEquals(ids[14], DB.getChatDao().getChatById(chatId).getLocalMinMessageId());
        // Loading below ids[14] adds m1 to m13, so 30 plus 13 gives 43.
        ChatClient.getInstance().getChatMessages(chatId, ids[14], -1564);
        waitForStored(chatId, 43);
        // an empty page below the first message keeps the window
        ChatClient.getInstance().getChatMessages(chatId, ids[1], -1564);
        TestSupport.idle(1000);
        // Nothing exists below m1, so the empty answer leaves the oldest stored id at ids[1].
        assertEquals(ids[1], DB.getChatDao().getChatById(chatId).getLocalMinMessageId());

        // messages sent one right after another reach Bob in that order
        for (int i = 1; i <= 50; i++) {
            ChatClient.getInstance().sendMessage(DB.getChatDao().getChatById(chatId), "n" + i, new java.util.ArrayList<String>(), null);
        }
        // The 50 sends are queued without waiting, and Bob must read them in the order they were
        // issued, n1 to n50.
        for (int i = 1; i <= 50; i++) {
            assertEquals("n" + i, bob.next("chat:messages:send").getJSONArray("messages").getJSONObject(0).getString("text"));
        }
        bob.close();
    }

    /** Picks a photo of this width for the chat and waits until it is saved under the last attachment's name. */
    private static void attach(final ChatActivity chat, final int width) throws Exception {
        // The wait passes only when the newest name in the adapter holds a saved image of the
        // picked width. This tells the three photos apart by width.
        TestSupport.pickFromGallery(chat, R.id.chat_attachments_button, width, 30);
        TestSupport.waitFor("the attachment saved", () -> {
            java.util.List<String> names = attachments(chat).getContent();
            android.graphics.Bitmap saved = Images.getImage(names.get(names.size() - 1));
            return saved != null && saved.getWidth() == width;
        });
    }

    private static AttachmentsSmallAdapter attachments(ChatActivity chat) {
        return (AttachmentsSmallAdapter) ((RecyclerView) chat.findViewById(R.id.chat_attachments)).getAdapter();
    }

    @Test
    public void aPhotoAddedAfterARemovedOneIsSentBesideTheOtherAndTheTextIsCleared() throws Exception {
        long me = signInNew("Lea");
        TestSupport.Peer bob = new TestSupport.Peer().signUp(TestSupport.uniqueEmail("bob"), "secret1", "Bob", "Brown");
        ChatActivity chat = open(bob.request("chat:create:private", new JSONObject().put("id", me)).getJSONObject("chat").getLong("id"));
        attach(chat, 40);
        attach(chat, 50);
        // the first one taken off, as its remove label does
        attachments(chat).removeAttachment(attachments(chat).getContent().get(0));
        // After the 40 px photo is removed, the 60 px one joins the 50 px one.
        attach(chat, 60);
        TestSupport.type(chat, R.id.chat_edit_text, "Two of three");
        TestSupport.click(chat, R.id.chat_send_button);
        // The input is cleared as soon as send is clicked, before the photos finish uploading.
        assertEquals("", ((TextView) chat.findViewById(R.id.chat_edit_text)).getText().toString());
        // The adapter empties once both photos have been sent.
        TestSupport.waitFor("the photos sent", () -> attachments(chat).getItemCount() == 0);
        JSONObject sent = bob.next("chat:messages:send").getJSONArray("messages").getJSONObject(0);
        assertEquals("Two of three", sent.getString("text"));
        // Both photos arrive in the order they were added, 50 then 60, and the removed 40 px photo
        // is absent.
        assertEquals(50, sent.getJSONArray("attachments").getJSONObject(0).getInt("width"));
        assertEquals(60, sent.getJSONArray("attachments").getJSONObject(1).getInt("width"));
        bob.close();
    }

    @Test
    public void aChatNotYetOnThePhoneOpensWithItsMessage() throws Exception {
        String email = TestSupport.uniqueEmail("ida");
        long me;
        try (TestSupport.Peer signUp = new TestSupport.Peer()) {
            me = signUp.signUp(email, "secret1", "Ida", "Adler").id;
        }
        TestSupport.Peer bob = new TestSupport.Peer().signUp(TestSupport.uniqueEmail("bob"), "secret1", "Bob", "Brown");
        long chatId = bob.request("chat:create:private", new JSONObject().put("id", me)).getJSONObject("chat").getLong("id");
        bob.request("chat:messages:send", new JSONObject().put("id", chatId).put("text", "Are you there?"));
        CurrentUser.getInstance().init(RuntimeEnvironment.getApplication()); // as the start does
        TestSupport.signIn(email, "secret1");
        // At sign-in, the chat Bob created is not yet stored locally.
        assertEquals(null, DB.getChatDao().getChatById(chatId));
        // Here the activity is built directly rather than through open, so it has to fetch the
        // chat and its message itself.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.KEY_CHAT_ID, chatId)).setup().get();
        TestSupport.waitFor("the message shown", () -> row(chat, "Are you there?") != null);
        bob.close();
    }

    @Test
    public void aChatOpenedWithoutItsIdClosesAtOnce() {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).create();
        // Without KEY_CHAT_ID in the intent, the activity is already finishing right after create.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void aLongPressOnADateRowOpensNothing() throws Exception {
        long me = signInNew("Ida");
        TestSupport.Peer bob = new TestSupport.Peer().signUp(TestSupport.uniqueEmail("bob"), "secret1", "Bob", "Brown");
        long chatId = bob.request("chat:create:private", new JSONObject().put("id", me)).getJSONObject("chat").getLong("id");
        bob.request("chat:messages:send", new JSONObject().put("id", chatId).put("text", "hello"));
        ChatActivity chat = open(chatId);
        waitForStored(chatId, 1);
        RecyclerView list = list(chat);
        View date = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The last shown date row is kept, and at least one must exist or the long press below
            // throws on null.
            if (list.getChildAt(i).findViewById(R.id.message_date).isShown()) {
                date = list.getChildAt(i);
            }
        }
        date.performLongClick();
        TestSupport.idle(300);
        // The check passes when no dialog has opened at all, since null is not an instance of
        // anything, and also when a dialog of another type has opened.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof me.norderex.norderex.dialogs.MessageDialog));
        bob.close();
    }
}
