/*
 * Builds "friends:*" requests and sends each one to ServerClient on its own thread; replies and
 * pushes arrive through parseResponse. Each parse method first writes to the DAOs from DB, storing
 * nested users through User.createOrUpdate, then posts the listener calls to a main-looper
 * handler. Listeners therefore get data that is already stored, on the UI thread. They register
 * through addListener and removeListener, and the list is guarded by its own lock and copied
 * before each delivery.
 */
package me.norderex.norderex.socket;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.BlackList;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.FriendshipState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton client for "friends:*" messages: friend lists, requests, the black list and the user
 * search. Replies and pushes are stored in the DB first, then delivered to listeners on the main
 * thread, so listeners can read the saved rows.
 */
public class FriendsClient extends BaseClient {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * instance.
     */
    private static FriendsClient instance = null;

    /**
     * Message type strings, shared by requests, replies and pushes.
     */
    public static final String FRIENDS_CONFIRMED            = "friends:confirmed";
    public static final String FRIENDS_REQUESTS             = "friends:requests";
    public static final String FRIENDS_BLACKLIST            = "friends:blacklist";
    public static final String FRIENDS_ADD                  = "friends:add";
    public static final String FRIENDS_REMOVE               = "friends:remove";
    public static final String FRIENDS_STATE                = "friends:state";
    public static final String FRIENDS_BLACKLIST_ADD        = "friends:blacklist:add";
    public static final String FRIENDS_BLACKLIST_REMOVE     = "friends:blacklist:remove";
    public static final String FRIENDS_SEARCH               = "friends:search";

    private final List<FriendsClientListener> mListeners = new ArrayList<>();

    /**
     * Targets the main looper, so callbacks run on the UI thread whatever thread called
     * parseResponse.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized FriendsClient getInstance() {
        if (instance == null) {
            instance = new FriendsClient();
        }
        return instance;
    }

    public void addListener(FriendsClientListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(FriendsClientListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Delivery loops over this copy, so a listener may add or remove listeners during its callback
     * without breaking the loop, and the lock is not held while callbacks run.
     */
    private List<FriendsClientListener> listenersCopy() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners);
        }
    }

    /**
     * Every callback runs on the main thread after the matching DB write; onFriendsRemove and the
     * black list add and remove callbacks get ids rather than rows.
     */
    public interface FriendsClientListener extends BaseClientListener {

        void onFriendsConfirmed(List<Friend> friends);
        void onFriendsRequests(List<Friend> friends);
        void onFriendsAdd(Friend friend);
        void onFriendsRemove(long id);
        void onFriendsChangeState(Friend friend);
        void onFriendsSearch(List<User> users);

        void onBlackListShow(List<BlackList> blackList);
        void onBlackListAdd(long userId);
        void onBlackListRemove(long userId);

    }

    @Override
    public void parseResponse(JSONObject response) throws Exception {
        // A type not listed is ignored. A missing key or a bad value throws to the caller of
        // parseResponse, and no listener hears of that message.
        String type = response.getString(TYPE);

        switch (type) {
            case FRIENDS_CONFIRMED:         parseConfirmed(response);       break;
            case FRIENDS_REQUESTS:          parseRequests(response);        break;
            case FRIENDS_BLACKLIST:         parseBlackList(response);       break;
            case FRIENDS_ADD:               parseAdd(response);             break;
            case FRIENDS_REMOVE:            parseRemove(response);          break;
            case FRIENDS_STATE:             parseState(response);           break;
            case FRIENDS_BLACKLIST_ADD:     parseBlackListAdd(response);    break;
            case FRIENDS_BLACKLIST_REMOVE:  parseBlackListRemove(response); break;
            case FRIENDS_SEARCH:            parseSearch(response);          break;
        }
    }

    // Requests -----------------------------------------------------------------------------------

    /**
     * The current user's confirmed friends.
     */
    public void getConfirmed() {
        // parseConfirmed reads the user id from the reply for both forms of this request.
        sendRequest(FRIENDS_CONFIRMED, new JSONObject());
    }

    public void getConfirmed(long userId) {
        // JSONObject.put throws the checked JSONException, so params are built inside try; on
        // failure nothing is sent.
        try {
            JSONObject params = new JSONObject();
            params.put(USER_ID, userId);
            sendRequest(FRIENDS_CONFIRMED, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply replaces the current user's stored requests in parseRequests.
     */
    public void getRequests() {
        sendRequest(FRIENDS_REQUESTS, new JSONObject());
    }

    public void getBlackList() {
        sendRequest(FRIENDS_BLACKLIST, new JSONObject());
    }

    /**
     * A FRIENDS_ADD message, reply or push, is handled by parseAdd.
     */
    public void addFriend(long userId) {
        try {
            JSONObject params = new JSONObject();
            params.put(USER_ID, userId);
            sendRequest(FRIENDS_ADD, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the id of the Friend row, not of a user.
     */
    public void removeFriend(long id) {
        try {
            JSONObject params = new JSONObject();
            params.put(ID, id);
            sendRequest(FRIENDS_REMOVE, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeFriendState(long id, FriendshipState state) {
        try {
            JSONObject params = new JSONObject();
            params.put(ID, id);
            params.put(STATE, FriendshipState.valueOf(state));
            sendRequest(FRIENDS_STATE, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addToBlackList(User user) {
        try {
            JSONObject params = new JSONObject();
            params.put(USER_ID, user.getId());
            sendRequest(FRIENDS_BLACKLIST_ADD, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFromBlackList(BlackList blackList) {
        try {
            JSONObject params = new JSONObject();
            // The server is sent the blacklisted user's id, not the BlackList row's id.
            params.put(USER_ID, blackList.getBlacklistedUserId());
            sendRequest(FRIENDS_BLACKLIST_REMOVE, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty string asks for all users.
     */
    public void search(String string) {
        try {
            JSONObject params = new JSONObject();
            // org.json's put drops the key when the value is null, so a null string sends params
            // without it.
            params.put(STRING, string);
            sendRequest(FRIENDS_SEARCH, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Replies and pushes -------------------------------------------------------------------------

    /**
     * Reads Friend rows, storing the nested "user" of each.
     */
    private List<Friend> readFriends(JSONArray array) throws Exception {
        List<Friend> friends = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            friends.add(readFriend(array.getJSONObject(i)));
        }
        return friends;
    }

    private Friend readFriend(JSONObject object) throws Exception {
        // The user is stored before the Friend is built, so the user row is in the DB by the time
        // listeners read it.
        if (!object.isNull(USER)) {
            User.createOrUpdate(object.getJSONObject(USER));
        }
        return new Friend(object);
    }

    /**
     * The reply holds all confirmed rows of that user, so they replace the stored ones.
     */
    private void parseConfirmed(JSONObject response) throws Exception {
        long userId = response.getLong(USER_ID);
        // All entries are parsed, and their users stored, before anything is deleted, so a
        // malformed entry throws and leaves that user's stored friendships as they were.
        final List<Friend> friends = readFriends(response.getJSONArray(FRIENDS));

        // Delete then insert makes the stored confirmed list match the reply, dropping friendships
        // the reply no longer holds.
        DB.getFriendDao().removeConfirmedFriendsByUserId(userId);
        DB.getFriendDao().createOrUpdate(friends);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FriendsClientListener listener : listenersCopy()) {
                    listener.onFriendsConfirmed(friends);
                }
            }
        });
    }

    /**
     * The reply holds all pending rows of the current user, so they replace the stored ones.
     */
    private void parseRequests(JSONObject response) throws Exception {
        final List<Friend> friends = readFriends(response.getJSONArray(REQUESTS));

        // Requests are keyed by the current user, not by an id in the reply.
        DB.getFriendDao().removeRequestsByUserId(CurrentUser.getInstance().getId());
        DB.getFriendDao().createOrUpdate(friends);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FriendsClientListener listener : listenersCopy()) {
                    listener.onFriendsRequests(friends);
                }
            }
        });
    }

    /**
     * Replaces the current user's black list. Each user is stored before its BlackList row, because
     * storing a user without the "black_listed" flag clears that user's rows.
     */
    private void parseBlackList(JSONObject response) throws Exception {
        final List<BlackList> blackList = new ArrayList<>();
        // Each entry is a user object that also yields its BlackList row.
        JSONArray array = response.getJSONArray(USERS);

        // Deleting before the loop makes the stored list exactly the users in the reply; an empty
        // array clears it.
        DB.getBlackListDao().deleteByUserId(CurrentUser.getInstance().getId());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            User.createOrUpdate(object);
            BlackList row = new BlackList(object);
            DB.getBlackListDao().createBlackList(row);
            blackList.add(row);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FriendsClientListener listener : listenersCopy()) {
                    listener.onBlackListShow(blackList);
                }
            }
        });
    }

    /**
     * A new request, sent by the current user (reply) or to them (push).
     */
    private void parseAdd(JSONObject response) throws Exception {
        // Handled the same way as parseState; listeners can tell a new request from a state change
        // only by which callback is called.
        final Friend friend = readFriend(response.getJSONObject(REQUEST));
        DB.getFriendDao().createOrUpdate(friend);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FriendsClientListener listener : listenersCopy()) {
                    listener.onFriendsAdd(friend);
                }
            }
        });
    }

    private void parseRemove(JSONObject response) throws Exception {
        final long id = response.getLong(ID);
        // Removal is by the Friend row id in the reply, the same kind of id that removeFriend
        // sends.
        DB.getFriendDao().removeFriendById(id);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FriendsClientListener listener : listenersCopy()) {
                    listener.onFriendsRemove(id);
                }
            }
        });
    }

    private void parseState(JSONObject response) throws Exception {
        // A state change arrives as the whole request object, which is written over the stored
        // row.
        final Friend friend = readFriend(response.getJSONObject(REQUEST));
        DB.getFriendDao().createOrUpdate(friend);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FriendsClientListener listener : listenersCopy()) {
                    listener.onFriendsChangeState(friend);
                }
            }
        });
    }

    private void parseBlackListAdd(JSONObject response) throws Exception {
        final long userId = response.getLong(USER_ID);

        // The row is built from the current user and the reply's user id; the blacklisted user
        // itself is not stored here.
        BlackList blackList = new BlackList();
        blackList.setUserId(CurrentUser.getInstance().getId());
        blackList.setBlacklistedUserId(userId);
        DB.getBlackListDao().createBlackList(blackList);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FriendsClientListener listener : listenersCopy()) {
                    listener.onBlackListAdd(userId);
                }
            }
        });
    }

    private void parseBlackListRemove(JSONObject response) throws Exception {
        final long userId = response.getLong(USER_ID);

        BlackList blackList = new BlackList();
        blackList.setUserId(CurrentUser.getInstance().getId());
        blackList.setBlacklistedUserId(userId);
        // The stored row is looked up by the user pair and deleted only if found; listeners are
        // told even when no row was stored.
        BlackList stored = DB.getBlackListDao().getByBlacklist(blackList);
        if (stored != null) {
            DB.getBlackListDao().delete(stored);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FriendsClientListener listener : listenersCopy()) {
                    listener.onBlackListRemove(userId);
                }
            }
        });
    }

    /**
     * Found users are stored with their request and black list state, which the global list
     * filters locally.
     */
    private void parseSearch(JSONObject response) throws Exception {
        final List<User> users = new ArrayList<>();
        JSONArray array = response.getJSONArray(USERS);

        // Search results are only upserted and nothing is deleted; the list handed to listeners
        // keeps the reply's order.
        for (int i = 0; i < array.length(); i++) {
            users.add(User.createOrUpdate(array.getJSONObject(i)));
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FriendsClientListener listener : listenersCopy()) {
                    listener.onFriendsSearch(users);
                }
            }
        });
    }

    /**
     * Each request runs on its own thread so the caller never blocks on the network.
     */
    private void sendRequest(final String type, final JSONObject params) {
        // Separate threads give no order between requests: two quick calls may reach ServerClient
        // in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerClient.getInstance().sendRequest(type, params);
            }
        }).start();
    }

}
