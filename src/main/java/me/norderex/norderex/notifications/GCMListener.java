/*
 * Turns incoming Google Cloud Messaging pushes into system notifications. onMessageReceived reads
 * the record id from the JSON in the custom_data extra and chooses a builder by the body_loc_key
 * extra. Each builder formats a string from Utils.getString with the body_loc_args JSON array. It
 * then builds a back stack that starts with MainActivity and, for every kind except marker likes,
 * ends at the screen for that id. send wraps the stack in a PendingIntent and posts the
 * notification under an id taken from the key's hash, so a newer push of the same kind replaces
 * the older one.
 */
package me.norderex.norderex.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.ui.activities.ChatActivity;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.ui.activities.MarkerActivity;
import me.norderex.norderex.ui.activities.ProfileActivity;
import me.norderex.norderex.ui.activities.SupportListActivity;
import me.norderex.norderex.ui.activities.SupportTicketActivity;
import me.norderex.norderex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMListener extends GcmListenerService {

    /**
     * Extra name that carries the numeric message type (3, 4, 5, 7 or 8) on the MainActivity
     * intent and on each target screen's intent.
     */
    public static final String MESSAGE_TYPE = "gcm_message_type";
    private static final int NOTIFICATION_ID = -1534512;
    private static final int CUSTOM_NOTIFICATION_ID = -1234532;

    /**
     * Bundle keys of the push payload. custom_data holds a JSON object with the record id,
     * body_loc_key names the string to format, and body_loc_args holds a JSON array of its format
     * arguments.
     */
    private static final String DATA = "custom_data";
    private static final String BODY_LOC_KEY = "body_loc_key";
    private static final String BODY_LOC_ARGS = "body_loc_args";
    private static final String BADGE = "badge";
    /**
     * Group key shared by every notification posted here. Each notification is also flagged as the
     * summary of that group.
     */
    private static final String NOTIFICATION_GROUP = "NordeRex";
    private static final String ID = "id";

    /**
     * Values of body_loc_key that onMessageReceived dispatches on. Each value is also passed,
     * together with the service, to Utils.getString to obtain the format string.
     */
    private static final String FRIENDSHIP_CONFIRMED = "notification_friendship_confirmed";
    private static final String FRIENDSHIP_REQUEST = "notification_friendship_request";
    private static final String FRIEND_SIGNED_UP = "notification_user_signed_up";
    private static final String NEW_MESSAGE = "notification_new_message";
    private static final String ANSWER_IN_MARKER = "notification_answer_in_marker";
    private static final String FRIEND_MARKER = "notification_friend_marker";
    private static final String SUPPORT_MESSAGE = "notification_support_message";
    private static final String MARKER_LIKE = "notification_marker_like";
    private static final String GROUP_MESSAGE = "notification_group_message";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.e("GCM", "onMessageReceived: " + data.toString());
        try {
            // custom_data must hold a JSON object with a numeric id. If the extra is absent or has
            // no id, an exception jumps to the catch below and no notification is shown, even for
            // a known key.
            JSONObject dataObject = new JSONObject(data.getString(DATA));
            long id = dataObject.getLong(ID);

            String messageTextKey = data.getString(BODY_LOC_KEY);
            // A missing key, or one that matches no case, produces no notification.
            if (messageTextKey != null) {
                switch (messageTextKey) {
                    case FRIENDSHIP_CONFIRMED:
                    case FRIENDSHIP_REQUEST:
                    case FRIEND_SIGNED_UP:
                        // The three friend events share one builder that opens the profile for id.
                        // 7 is the type handed to MainActivity and to the profile intent.
                        sendFriendMessage(data, messageTextKey, id, 7);
                        break;

                    case FRIEND_MARKER:{
                        // sendMarkerMessage also handles MARKER_LIKE, but only FRIEND_MARKER
                        // reaches it from here.
                        sendMarkerMessage(data, messageTextKey, id, 4);
                        break;
                    }

                    case NEW_MESSAGE: {
                        // New messages, answers in markers and group messages all open
                        // ChatActivity for id with type 5. Their strings receive every argument in
                        // body_loc_args.
                        sendChatMessage(data, messageTextKey, id, 5);
                        break;
                    }

                    case ANSWER_IN_MARKER: {
                        sendChatMessage(data, messageTextKey, id, 5);
                        break;
                    }

                    case GROUP_MESSAGE: {
                        sendChatMessage(data, messageTextKey, id, 5);
                        break;
                    }

                    case SUPPORT_MESSAGE:{
                        // Type 8 is passed to MainActivity and to the ticket screen.
                        sendSupportMessage(data, messageTextKey, id, 8);
                        break;
                    }

                    case MARKER_LIKE: {
                        // Marker likes use type 3 and, unlike the other kinds, open only
                        // MainActivity.
                        sendMarkerLike(data, messageTextKey, id, 3);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in parsing, formatting or posting is only printed, so a malformed push
            // is dropped without a notification.
            e.printStackTrace();
        }
    }

    /**
     * Needs at least two body_loc_args entries: the user name, then the marker name. With fewer
     * entries getString(1) throws and the push is dropped. The back stack holds only MainActivity,
     * with type 3.
     */
    private void sendMarkerLike(Bundle data, String key, long id, int messageType) throws Exception{
        String userName = new JSONArray(data.getString(BODY_LOC_ARGS)).getString(0);
        String markerName = new JSONArray(data.getString(BODY_LOC_ARGS)).getString(1);

        // For example, with args ["Ann", "Park"] and a format "%s likes %s", the text reads "Ann
        // likes Park".
        String message = String.format(Utils.getString(this, key), userName, markerName);
        TaskStackBuilder stackBuilder = getTaskStackBuilder(messageType);
        send(message, key, stackBuilder);
    }

    /**
     * Builds a notification that opens MarkerActivity for id on top of MainActivity. The first
     * body_loc_args entry is always read, and MARKER_LIKE also reads the second. For any other key
     * the text stays empty.
     */
    private void sendMarkerMessage(Bundle data, String key, long id, int messageType) throws Exception{
        String message = "";
        String userName = new JSONArray(data.getString(BODY_LOC_ARGS)).getString(0);
        switch (key){
            case FRIEND_MARKER:
                message = String.format(Utils.getString(this, key), userName);
                break;

            case MARKER_LIKE:
                String markerName = new JSONArray(data.getString(BODY_LOC_ARGS)).getString(1);
                message = String.format(Utils.getString(this, key), userName, markerName);
                break;
        }


        Intent markerIntent = new Intent(GCMListener.this, MarkerActivity.class);
        // The id travels as a long extra named marker_id, alongside the type.
        markerIntent.putExtra("marker_id", id);
        markerIntent.putExtra(MESSAGE_TYPE, messageType);

        // MainActivity is added before the marker intent, so pressing back from the marker screen
        // returns to it.
        TaskStackBuilder stackBuilder = getTaskStackBuilder(messageType);
        stackBuilder.addNextIntent(markerIntent);

        send(message, key, stackBuilder);
    }

    /**
     * Formats the text with the first body_loc_args entry and opens ProfileActivity for id, passed
     * as the long extra "id", above MainActivity.
     */
    private void sendFriendMessage(Bundle data, String key, long id, int messageType) throws Exception{
        String userName = new JSONArray(data.getString(BODY_LOC_ARGS)).getString(0);
        String message = String.format(Utils.getString(this, key), userName);

        Intent profileIntent = new Intent(GCMListener.this, ProfileActivity.class);
        profileIntent.putExtra("id", id);
        profileIntent.putExtra(MESSAGE_TYPE, messageType);

        TaskStackBuilder stackBuilder = getTaskStackBuilder(messageType);
        stackBuilder.addNextIntent(profileIntent);

        send(message, key, stackBuilder);
    }

    /**
     * Support replies stack three screens: MainActivity, then SupportListActivity, then
     * SupportTicketActivity for id. Back therefore leads from the ticket to the list and then to
     * the main screen.
     */
    private void sendSupportMessage(Bundle data, String key, long id, int messageType) throws Exception {
        String userName = new JSONArray(data.getString(BODY_LOC_ARGS)).getString(0);
        String message = String.format(Utils.getString(this, key), userName);

        Intent ticketIntent = new Intent(GCMListener.this, SupportTicketActivity.class);
        ticketIntent.putExtra("support_ticket_id", id);
        ticketIntent.putExtra(MESSAGE_TYPE, messageType);

        TaskStackBuilder stackBuilder = getTaskStackBuilder(messageType);
        // The list intent carries no extras. Adding it before the ticket intent places it beneath
        // the ticket in the stack.
        Intent supportListIntent = new Intent(GCMListener.this, SupportListActivity.class);
        stackBuilder.addNextIntent(supportListIntent);
        stackBuilder.addNextIntent(ticketIntent);

        send(message, key, stackBuilder);
    }

    /**
     * Passes every body_loc_args entry as a format argument. A string with fewer placeholders
     * ignores the extra arguments, while one with more placeholders throws and the push is
     * dropped.
     */
    private void sendChatMessage(Bundle data, String messageTextKey, long id, int messageType) throws Exception {
        List<String> argsList = new ArrayList<>();
        JSONArray argsArray = new JSONArray(data.getString(BODY_LOC_ARGS));

        for (int i = 0; i < argsArray.length(); i++)
            argsList.add(argsArray.getString(i));

        // toArray gives an Object[], which String.format takes as the whole varargs array, not as
        // one argument. For ["Ann", "Hi"] and "%s: %s" this gives "Ann: Hi".
        String message = String.format(Utils.getString(this, messageTextKey), argsList.toArray());

        Intent chatIntent = new Intent(GCMListener.this, ChatActivity.class);
        // ChatActivity receives the id as a long extra under KEY_CHAT_ID.
        chatIntent.putExtra("KEY_CHAT_ID", id);
        chatIntent.putExtra(MESSAGE_TYPE, messageType);

        TaskStackBuilder stackBuilder = getTaskStackBuilder(messageType);
        stackBuilder.addNextIntent(chatIntent);

        send(message, messageTextKey, stackBuilder);
    }

    /**
     * Starts every back stack with a MainActivity intent that carries the type under MESSAGE_TYPE.
     * Callers add their target screens on top of it.
     */
    private TaskStackBuilder getTaskStackBuilder(int fragmentType) {
        Intent mainIntent = new Intent(GCMListener.this, MainActivity.class);
        mainIntent.putExtra(MESSAGE_TYPE, fragmentType);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(mainIntent);
        return stackBuilder;
    }

    /**
     * Posts one notification with the app name as its title and the message as both content text
     * and expanded big text.
     */
    private void send(String message, String key, TaskStackBuilder stackBuilder) {
        // The request code is the notification id, so with FLAG_UPDATE_CURRENT only a later push
        // with the same key replaces the extras of the earlier PendingIntent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(key.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setGroup(NOTIFICATION_GROUP)
                .setGroupSummary(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        // From Lollipop on, a dedicated small icon and an accent color are used. Older versions
        // get the regular icon as both the large and the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.app_icon_lollipop);
            notificationBuilder.setColor(Color.rgb(75, 155, 216));
        }
        else {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
            notificationBuilder.setSmallIcon(R.mipmap.app_icon);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first, then notifying under the same hash id, removes the earlier
        // notification of this kind before the new one appears, so at most one is shown per key.
        // Two keys whose hashes collide would replace each other.
        notificationManager.cancel(key.hashCode());
        notificationManager.notify(key.hashCode(), notificationBuilder.build());
    }
}
