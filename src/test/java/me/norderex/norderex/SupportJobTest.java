package me.norderex.norderex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;
import me.norderex.norderex.socket.SupportClient;
import me.norderex.norderex.ui.activities.SupportCreateActivity;
import me.norderex.norderex.ui.activities.SupportListActivity;
import me.norderex.norderex.ui.activities.SupportTicketActivity;
import me.norderex.norderex.ui.adapters.AttachmentsSmallAdapter;
import me.norderex.norderex.utils.Images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: support tickets, their conversation and paging. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SupportJobTest {

    @Test
    public void createTicketWithPhotoAndConverse() throws Exception {
        String email = TestSupport.uniqueEmail("tess");
        new TestSupport.Peer().signUp(email, "secret1", "Tess", "Hall").close();
        CurrentUser.getInstance().init(RuntimeEnvironment.getApplication()); // as the start does
        TestSupport.signIn(email, "secret1");
        TestSupport.waitFor("the support topics", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !DB.getSupportTopicDao().getAll().isEmpty();
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final Activity list = Robolectric.buildActivity(SupportListActivity.class).setup().get();
        TestSupport.click(list, R.id.support_fab);
        ShadowActivity.IntentForResult toCreate = shadowOf(list).getNextStartedActivityForResult();
        final Activity create = Robolectric.buildActivity(SupportCreateActivity.class, toCreate.intent).setup().get();

        // an empty field is refused
        TestSupport.type(create, R.id.support_text, "The map shows no pins");
        TestSupport.click(create, R.id.support_create);
        TestSupport.idle(100);
        assertEquals(create.getString(R.string.support_create_title_error), ShadowToast.getTextOfLatestToast());
        TestSupport.type(create, R.id.support_title, "Empty map");
        TestSupport.type(create, R.id.support_text, "");
        TestSupport.click(create, R.id.support_create);
        TestSupport.idle(100);
        assertEquals(create.getString(R.string.support_create_text_error), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        TestSupport.type(create, R.id.support_text, "The map shows no pins");
        attachPhoto(create, R.id.chat_attachment_photo, "temp_attachment_1");
        TestSupport.click(create, R.id.support_create);
        TestSupport.waitFor("the ticket created", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        final long ticketId = shadowOf(create).getResultIntent().getLongExtra("support_ticket_id", -1);
        assertEquals(1, attachmentCount(ticketId));

        // the list shows it and opens it
        shadowOf(list).receiveResult(toCreate.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        Intent toTicket = shadowOf(list).getNextStartedActivity();
        TestSupport.waitFor("the ticket listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) list.findViewById(R.id.support_recycler)).getAdapter().getItemCount() == 1;
            }
        });

        // the conversation: the staff's automatic reply arrives, then a message with a photo
        Activity ticket = Robolectric.buildActivity(SupportTicketActivity.class, toTicket).setup().get();
        waitForMessages(ticketId, 2);
        assertTrue(DB.getSupportMessageDao().getMessagesByTicketId(ticketId).get(1).getSupportUserId() > 0);
        TestSupport.type(ticket, R.id.support_edit_text, "Still no pins");
        attachPhoto(ticket, R.id.support_attachments_button, "temp_attachment_1");
        // a second photo, the first taken off again, then a third: each keeps a name of its own
        attachPhoto(ticket, R.id.support_attachments_button, "temp_attachment_2");
        AttachmentsSmallAdapter attachments = (AttachmentsSmallAdapter)
                ((RecyclerView) ticket.findViewById(R.id.support_attachments)).getAdapter();
        attachments.removeAttachment("temp_attachment_1");
        attachPhoto(ticket, R.id.support_attachments_button, "temp_attachment_3");
        assertEquals(Arrays.asList("temp_attachment_2", "temp_attachment_3"), attachments.getContent());
        TestSupport.click(ticket, R.id.support_send_button);
        waitForMessages(ticketId, 4);
        assertEquals(3, attachmentCount(ticketId));
        RecyclerView messages = (RecyclerView) ticket.findViewById(R.id.support_list);
        assertTrue(messages.getAdapter().getItemCount() >= 4);
        // a row reused from the date row for a message keeps no date background
        messages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 1080, 100000);
        for (int i = 0; i < messages.getChildCount(); i++) {
            View row = messages.getChildAt(i);
            assertEquals(row.findViewById(R.id.message_date).isShown(), row.getBackground() != null);
        }
    }

    @Test
    public void createWithNoTopicsYetIsRefused() throws Exception {
        String email = TestSupport.uniqueEmail("nina");
        new TestSupport.Peer().signUp(email, "secret1", "Nina", "Noll").close();
        TestSupport.signIn(email, "secret1");
        TestSupport.idle(500);
        DB.getSupportTopicDao().deleteBuilder().delete(); // as before the first topics reach the phone
        Activity create = Robolectric.buildActivity(SupportCreateActivity.class).setup().get();
        TestSupport.type(create, R.id.support_title, "Empty map");
        TestSupport.type(create, R.id.support_text, "The map shows no pins");
        TestSupport.click(create, R.id.support_create);
        TestSupport.idle(500);
        assertEquals(create.getString(R.string.support_creation_error), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void olderMessagesComePageByPage() throws Exception {
        String email = TestSupport.uniqueEmail("paul");
        try (TestSupport.Peer sameUser = new TestSupport.Peer().signUp(email, "secret1", "Paul", "Page")) {
            long ticketId = sameUser.request("tickets:add", new JSONObject().put("id", 1).put("title", "Many")
                    .put("text", "message 0").put("attachments", new JSONArray())).getJSONObject("ticket").getLong("id");
            for (int i = 1; i < 25; i++) {
                sameUser.request("tickets:add:message", new JSONObject().put("id", ticketId).put("text", "message " + i)
                        .put("attachments", new JSONArray()));
            }
            TestSupport.idle(2500); // the staff replies (one per message) arrive on the server
            CurrentUser.getInstance().init(RuntimeEnvironment.getApplication()); // as the start does
            TestSupport.signIn(email, "secret1");
            SupportTicket first = loadPage(ticketId, -1564L, 20);
            assertTrue(first.isNeedLoadOldMessages());
            SupportTicket second = loadPage(ticketId, first.getLocalMinMessageId(), 40);
            assertTrue(second.isNeedLoadOldMessages());
            SupportTicket last = loadPage(ticketId, second.getLocalMinMessageId(), 50);
            assertFalse(last.isNeedLoadOldMessages());
        }
    }

    /** Asks for the page below minId and waits until this many messages of the ticket are stored. */
    private static SupportTicket loadPage(final long ticketId, long minId, int stored) throws Exception {
        SupportClient.getInstance().getMessages(ticketId, minId);
        waitForMessages(ticketId, stored);
        TestSupport.idle(200);
        assertEquals(stored, DB.getSupportMessageDao().getMessagesByTicketId(ticketId).size());
        return DB.getSupportTicketDao().getTicketById(ticketId);
    }

    /** Picks a photo from the gallery through the screen's attach button. */
    private static void attachPhoto(Activity activity, int button, final String name) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "support.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(Images.getImageFile(name).getPath()).delete();
        TestSupport.click(activity, button);
        TestSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.lu_photo_dialog_gallery).performClick();
        TestSupport.idle(300);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestSupport.waitFor("the attachment saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Images.getImageFile(name).exists();
            }
        });
    }

    private static void waitForMessages(final long ticketId, final int count) {
        TestSupport.waitFor(count + " messages", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DB.getSupportMessageDao().getMessagesByTicketId(ticketId).size() >= count;
            }
        });
    }

    private static int attachmentCount(long ticketId) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (SupportMessage message : DB.getSupportMessageDao().getMessagesByTicketId(ticketId)) {
            ids.add(message.getId());
        }
        return DB.getAttachmentDao().getAttachmentsBySupportMessagesId(ids).size();
    }
}
