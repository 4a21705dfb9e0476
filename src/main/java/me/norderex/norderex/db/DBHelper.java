/*
 * OrmLite SQLite helper that owns the database file, builds the thirteen entity tables on first
 * open, rebuilds them on upgrade and hands out one cached DAO per entity. DB obtains it through
 * OpenHelperManager, which uses the Context constructor. Each DAO getter creates its DAO on the
 * current connection source the first time it is asked and returns the same object afterwards.
 * close drops all cached DAOs, so a reopened helper makes new ones. Table setup and upgrade turn
 * any failure into a RuntimeException, which propagates to whoever opened the database.
 */
package me.norderex.norderex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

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
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.entity.BlackList;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.Guest;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;
import me.norderex.norderex.entity.SupportTopic;
import me.norderex.norderex.entity.User;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private final static String TAG = DBHelper.class.getSimpleName();

    /**
     * File name for the database; changing it makes the app start with a new, empty database.
     */
    private static final String DATABASE_NAME = "database.db";

    /**
     * Raising this value makes SQLite call onUpgrade on existing installs, and onUpgrade wipes and
     * recreates every table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each DAO field stays null until its getter first runs, and close resets it to null.
     */
    private UserDao mUserDao = null;
    private FriendDao mFriendDao = null;
    private BlackListDao mBlackListDao = null;
    private ChatDao mChatDao = null;
    private ChatMessageDao mChatMessageDao = null;
    private ChatParticipantDao mChatParticipantDao = null;
    private AttachmentDao mAttachmentDao = null;
    private SupportTicketDao mSupportTicketDao = null;
    private SupportMessageDao mSupportMessageDao = null;
    private SupportTopicDao mSupportTopicDao = null;
    private MarkerDao mMarkerDao = null;
    private MarkerLikeDao mMarkerLikeDao = null;
    private GuestDao mGuestDao = null;

    public DBHelper(Context ctx) {
        // A null cursor factory means the default cursor type is used.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Create tables
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Tables are created in a fixed list. A new entity needs a create line here and a matching
        // drop line in onUpgrade; without the drop, the rebuild after an upgrade would meet a
        // table that still exists.
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Friend.class);
            TableUtils.createTable(connectionSource, BlackList.class);
            TableUtils.createTable(connectionSource, Chat.class);
            TableUtils.createTable(connectionSource, ChatMessage.class);
            TableUtils.createTable(connectionSource, ChatParticipant.class);
            TableUtils.createTable(connectionSource, Attachment.class);
            TableUtils.createTable(connectionSource, SupportTicket.class);
            TableUtils.createTable(connectionSource, SupportMessage.class);
            TableUtils.createTable(connectionSource, SupportTopic.class);
            TableUtils.createTable(connectionSource, Marker.class);
            TableUtils.createTable(connectionSource, MarkerLike.class);
            TableUtils.createTable(connectionSource, Guest.class);
        } catch (Exception e) {
            // Logs only the file name; the original exception travels inside the RuntimeException.
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops all tables and creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVer, int newVer) {
        // No data is migrated: whatever oldVer and newVer are, every table is dropped and rebuilt
        // empty, so all locally stored rows are lost on upgrade.
        try {
            // The true flag tells OrmLite to ignore errors, so a table that is already missing
            // does not abort the rebuild.
            TableUtils.dropTable(cs, User.class, true);
            TableUtils.dropTable(cs, Friend.class, true);
            TableUtils.dropTable(cs, BlackList.class, true);
            TableUtils.dropTable(cs, Chat.class, true);
            TableUtils.dropTable(cs, ChatMessage.class, true);
            TableUtils.dropTable(cs, ChatParticipant.class, true);
            TableUtils.dropTable(cs, Attachment.class, true);
            TableUtils.dropTable(cs, SupportTicket.class, true);
            TableUtils.dropTable(cs, SupportMessage.class, true);
            TableUtils.dropTable(cs, SupportTopic.class, true);
            TableUtils.dropTable(cs, Marker.class, true);
            TableUtils.dropTable(cs, MarkerLike.class, true);
            TableUtils.dropTable(cs, Guest.class, true);
            // Calls onCreate so the upgraded schema matches a fresh install's.
            onCreate(db, cs);
        } catch (Exception e) {
            Log.e(TAG, "error upgrading db " + DATABASE_NAME + " from ver " + oldVer);
            throw new RuntimeException(e);
        }
    }

    // Lazily created DAOs
    public UserDao getUserDao() throws Exception {
        // The first call builds the DAO on the helper's connection source; later calls return that
        // same object until close clears it. The other getters below follow the same pattern.
        if (null == mUserDao) {
            mUserDao = new UserDao(getConnectionSource(), User.class);
        }
        return mUserDao;
    }

    public GuestDao getGuestDao() throws Exception {
        if (null == mGuestDao) {
            mGuestDao = new GuestDao(getConnectionSource(), Guest.class);
        }
        return mGuestDao;
    }

    public FriendDao getFriendDao() throws Exception {
        if (null == mFriendDao) {
            mFriendDao = new FriendDao(getConnectionSource(), Friend.class);
        }
        return mFriendDao;
    }

    public BlackListDao getBlackListDao() throws Exception {
        if (null == mBlackListDao) {
            mBlackListDao = new BlackListDao(getConnectionSource(), BlackList.class);
        }
        return mBlackListDao;
    }

    public ChatDao getChatDao() throws Exception {
        if (null == mChatDao) {
            mChatDao = new ChatDao(getConnectionSource(), Chat.class);
        }
        return mChatDao;
    }

    public ChatMessageDao getChatMessageDao() throws Exception {
        if (null == mChatMessageDao) {
            mChatMessageDao = new ChatMessageDao(getConnectionSource(), ChatMessage.class);
        }
        return mChatMessageDao;
    }

    public ChatParticipantDao getChatParticipantDao() throws Exception {
        if (null == mChatParticipantDao) {
            mChatParticipantDao = new ChatParticipantDao(getConnectionSource(), ChatParticipant.class);
        }
        return mChatParticipantDao;
    }

    public AttachmentDao getAttachmentDao() throws Exception {
        if (null == mAttachmentDao) {
            mAttachmentDao = new AttachmentDao(getConnectionSource(), Attachment.class);
        }
        return mAttachmentDao;
    }

    public SupportTicketDao getSupportTicketDao() throws Exception {
        if (null == mSupportTicketDao) {
            mSupportTicketDao = new SupportTicketDao(getConnectionSource(), SupportTicket.class);
        }
        return mSupportTicketDao;
    }

    public SupportMessageDao getSupportMessageDao() throws Exception {
        if (null == mSupportMessageDao) {
            mSupportMessageDao = new SupportMessageDao(getConnectionSource(), SupportMessage.class);
        }
        return mSupportMessageDao;
    }

    public SupportTopicDao getSupportTopicDao() throws Exception {
        if (null == mSupportTopicDao) {
            mSupportTopicDao = new SupportTopicDao(getConnectionSource(), SupportTopic.class);
        }
        return mSupportTopicDao;
    }

    public MarkerDao getMarkerDao() throws Exception {
        if (null == mMarkerDao) {
            mMarkerDao = new MarkerDao(getConnectionSource(), Marker.class);
        }
        return mMarkerDao;
    }

    public MarkerLikeDao getMarkerLikeDao() throws Exception {
        if (null == mMarkerLikeDao) {
            mMarkerLikeDao = new MarkerLikeDao(getConnectionSource(), MarkerLike.class);
        }
        return mMarkerLikeDao;
    }

    @Override
    public void close() {
        // Closes the underlying connection first, then forgets every cached DAO. After a reopen,
        // the getters then build new DAOs on the fresh connection source instead of reusing ones
        // bound to the closed one.
        super.close();
        mUserDao = null;
        mFriendDao = null;
        mBlackListDao = null;
        mChatDao = null;
        mChatMessageDao = null;
        mChatParticipantDao = null;
        mAttachmentDao = null;
        mSupportTicketDao = null;
        mSupportMessageDao = null;
        mSupportTopicDao = null;
        mMarkerDao = null;
        mMarkerLikeDao = null;
        mGuestDao = null;
    }
}
