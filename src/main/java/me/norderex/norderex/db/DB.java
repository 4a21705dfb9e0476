/*
 * Holds one process-wide OrmLite helper and gives static shortcuts to each entity DAO, plus shared
 * field-name strings. init must run with a Context before any getter. Until then, and after
 * releaseHelper, getHelper returns null and every static DAO getter fails with a
 * NullPointerException. DBHelper creates and caches the DAOs; this class only routes calls to it.
 */
package me.norderex.norderex.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import me.norderex.norderex.db.dao.AttachmentDao;
import me.norderex.norderex.db.dao.BlackListDao;
import me.norderex.norderex.db.dao.ChatDao;
import me.norderex.norderex.db.dao.ChatMessageDao;
import me.norderex.norderex.db.dao.ChatParticipantDao;
import me.norderex.norderex.db.dao.FriendDao;
import me.norderex.norderex.db.dao.GuestDao;
import me.norderex.norderex.db.dao.MarkerDao;
import me.norderex.norderex.db.dao.MarkerLikeDao;
import me.norderex.norderex.db.dao.SupportMessageDao;
import me.norderex.norderex.db.dao.SupportTicketDao;
import me.norderex.norderex.db.dao.SupportTopicDao;
import me.norderex.norderex.db.dao.UserDao;

/**
 * Lazily created singleton; the instance itself carries no state, because the helper lives in a
 * static field.
 */
public class DB {
    private static DB instance = null;

    public static DB getInstance() {
        if (instance == null) {
            instance = new DB();
        }
        return instance;
    }

    /**
     * Static, so every DB object shares it; init and releaseHelper change it for all callers.
     */
    private static DBHelper databaseHelper;

    public void init(Context ctx) {
        // OpenHelperManager builds or reuses a DBHelper for this Context and counts the
        // acquisition, so each init should be paired with one releaseHelper.
        databaseHelper = OpenHelperManager.getHelper(ctx, DBHelper.class);
    }

    public DBHelper getHelper() {
        return databaseHelper;
    }

    public void releaseHelper() {
        // Gives back one reference to the manager's helper, then clears the local field so later
        // DAO getters fail immediately instead of using a released helper.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }

    /**
     * Each static getter goes through the singleton to the helper, which returns its cached DAO or
     * builds one on first use. Any exception from building the DAO passes straight to the caller.
     */
    public static AttachmentDao getAttachmentDao() throws Exception {
        return DB.getInstance().getHelper().getAttachmentDao();
    }

    public static BlackListDao getBlackListDao() throws Exception {
        return DB.getInstance().getHelper().getBlackListDao();
    }

    public static GuestDao getGuestDao() throws Exception {
        return DB.getInstance().getHelper().getGuestDao();
    }

    public static ChatDao getChatDao() throws Exception {
        return DB.getInstance().getHelper().getChatDao();
    }

    public static ChatMessageDao getChatMessageDao() throws Exception {
        return DB.getInstance().getHelper().getChatMessageDao();
    }

    public static ChatParticipantDao getChatParticipantDao() throws Exception {
        return DB.getInstance().getHelper().getChatParticipantDao();
    }

    public static FriendDao getFriendDao() throws Exception {
        return DB.getInstance().getHelper().getFriendDao();
    }

    public static UserDao getUserDao() throws Exception {
        return DB.getInstance().getHelper().getUserDao();
    }

    public static SupportTicketDao getSupportTicketDao() throws Exception {
        return DB.getInstance().getHelper().getSupportTicketDao();
    }

    public static SupportMessageDao getSupportMessageDao() throws Exception {
        return DB.getInstance().getHelper().getSupportMessageDao();
    }

    public static SupportTopicDao getSupportTopicDao() throws Exception {
        return DB.getInstance().getHelper().getSupportTopicDao();
    }

    public static MarkerDao getMarkerDao() throws Exception {
        return DB.getInstance().getHelper().getMarkerDao();
    }

    public static MarkerLikeDao getMarkerLikeDao() throws Exception {
        return DB.getInstance().getHelper().getMarkerLikeDao();
    }

    /**
     * Field-name strings kept in one place so other code refers to identical names; changing a
     * value here changes it everywhere it is referenced.
     */
    public final static String DB_USER_ID = "userId";
    public final static String DB_USER_USERNAME = "username";
    public final static String DB_USER_LAST_ONLINE = "last_online";
    public final static String LATITUDE = "latitude";
    public final static String LONGITUDE = "longitude";

    public final static String DB_IS_DELETED = "isDeleted";

    public final static String DB_FRIEND_ID = "friendId";
    public final static String DB_FRIEND_TO = "fromUserId";
    public final static String DB_FRIEND_FROM = "toUserId";
    public final static String DB_FRIEND_STATE = "state";

    public final static String DB_BLACKLIST_ID = "blacklist_id";
    public final static String DB_BLACKLIST_USER_ID = "blacklist_user_id";
    public final static String DB_BLACKLIST_USER_BLACKLISTED_ID = "blacklist_user_blacklisted_id";

    public final static String DB_CHAT_ID = "chat_id";
    public final static String DB_CHAT_MESSAGE_ID = "chat_message_id";
    public final static String DB_CHAT_CREATOR_ID = "chat_creator_id";

    public final static String DB_CHAT_PARTICIPANT_ID = "chat_participant_id";

    public final static String DB_ATTACHMENT_ID = "attachment_id";

    public final static String DB_SUPPORT_TICKET_ID = "support_ticket_id";
    public final static String DB_SUPPORT_USER_ID = "support_user_id";
    public final static String DB_SUPPORT_MESSAGE_ID = "support_message_id";
    public final static String DB_SUPPORT_TOPIC_ID = "support_topic_id";

    public final static String DB_MARKER_ID = "marker_id";

    public final static String DB_MARKER_LIKE_ID = "marker_like_id";

    public final static String DB_GUEST_ID = "guest_id";
    public final static String DB_GUEST_USER_ID = "guest_user_id";
}
