/*
 * Sends user-related requests (sign-in, sign-up, profiles, friends, guests, followers, settings,
 * badges, password recovery) to the socket server and turns the typed JSON replies into stored
 * entities and listener callbacks. Outgoing calls build a JSONObject and pass it to sendRequest,
 * which forwards it to ServerClient on a fresh thread. Replies come back through parseResponse,
 * which picks a parser by the reply's type string. Most parsers first write to the DB DAOs,
 * CurrentUser, Badge or Settings, then post a callback for every registered UserClientListener
 * through the shared Handler. Photo files are fetched separately over Retrofit, with keys of
 * in-flight downloads held in two lists so the same image is not requested twice at once.
 */
package me.norderex.norderex.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.norderex.norderex.api.Api;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.Guest;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.SupportTopic;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.DeviceType;
import me.norderex.norderex.enums.Gender;
import me.norderex.norderex.utils.Badge;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Settings;
import me.norderex.norderex.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserClient extends BaseClient {

    /**
     * Single shared instance, created on the first getInstance call; every caller shares its
     * listeners, Handler, Retrofit and in-flight photo lists.
     */
    private static UserClient instance = null;

    /**
     * Type strings serve both as the type of outgoing requests and as the values parseResponse
     * matches against a reply's type field. Types with no case in that switch, such as the photo
     * download, settings set and location set ones, are ignored when a reply with that type
     * arrives.
     */
    public static final String USER_SIGN_IN                         = "user:sign:in";
    public static final String USER_SIGN_OUT                        = "user:sign:out";
    public static final String USER_SIGN_UP                         = "user:sign:up";
    public static final String USER_PROFILE_SHOW                    = "user:profile:show";
    public static final String USER_PROFILE_EDIT                    = "user:profile:edit";
    public static final String USER_CHECK                           = "user:sncheck";
    public static final String USER_PHOTO_UPLOAD                    = "user:photo:upload";
    public static final String USER_PHOTO_DOWNLOAD                  = "user:photo:load";
    public static final String USER_SETTINGS_SET                    = "user:settings:set";
    public static final String USER_SETTINGS_GET                    = "user:settings:get";
    public static final String USER_BADGE                           = "user:badge";
    public static final String USER_LANGUAGE                        = "user:language";
    public static final String USER_LOCATION_SET                    = "user:location:set";
    public static final String USER_FORGOT_PASSWORD_REQUEST         = "user:passwordrecovery:request";
    public static final String USER_FORGOT_PASSWORD_TEST            = "user:passwordrecovery:test";
    public static final String USER_FORGOT_PASSWORD_CONSUME         = "user:passwordrecovery:consume";
    public static final String USER_FRIENDS                         = "user:friends";
    public static final String USER_GUESTS                          = "user:guests";
    public static final String USER_FOLLOWERS                       = "user:followers";
    public static final String USER_FOLLOWINGS                      = "user:followings";
    public static final String USER_ABUSE                           = "user:abuse";

    /**
     * Registered callbacks; every access is wrapped in synchronized on this list, and dispatch
     * loops over a copy, so a listener may add or remove listeners from inside its callback
     * without a ConcurrentModificationException, since the lock is reentrant on the same thread.
     */
    private final List<UserClientListener> mListeners = new ArrayList<>();

    /**
     * Keys (md5 of hash followed by url) of thumbnail downloads now in flight. A key is added
     * before the Retrofit call is queued and removed by ImageCallback when the call ends either
     * way, so repeat requests for the same photo are dropped in the meantime.
     */
    private final List<String> mPhotoRequests = new ArrayList<>();

    /**
     * Same bookkeeping for original-size photos, kept apart so a user's thumbnail and original can
     * download at the same time.
     */
    private final List<String> mOriginalPhotoRequests = new ArrayList<>();

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first calls
     * getInstance, and that thread must have one or Android throws. Every posted listener callback
     * runs on that thread, in posting order.
     */
    private Handler mHandler = new Handler();

    /**
     * Built once in the constructor and reused for every image request.
     */
    private Retrofit mRetrofit;

    protected UserClient() {
        mRetrofit = Api.provideRetrofit();
    }

    public static UserClient getInstance() {
        if(instance == null) {
            instance = new UserClient();
        }
        return instance;
    }

    /**
     * Snapshot taken while the caller already holds the mListeners lock; callbacks loop over it
     * rather than over the live list.
     */
    private List<UserClientListener> listenersCopy() {
        return new ArrayList<>(mListeners);
    }

    public void addListener(UserClientListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(UserClientListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Listeners run later on the Handler's thread, not on the caller's. Every notifier below
     * except notifyTokenRefresh uses the same post-then-copy pattern.
     */
    public void notifyCurrentUserUpdated(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()){
                        listener.onCurrentUserUpdated();
                    }
                }
            }
        });
    }

    public void notifyCurrentUserAuthorize(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()){
                        listener.onCurrentUserAuthorize();
                    }
                }
            }
        });
    }

    /**
     * Callbacks fired by this client; all of them except onGCMTokenReceived are delivered through
     * the Handler. onClientError, used for the Play services error, comes from BaseClientListener.
     */
    public interface UserClientListener extends BaseClientListener {

        void onCurrentUserUpdated();
        void onCurrentUserAuthorize();

        void onUserSignIn(long id);
        void onUserSignOut();
        void onUserSignUp();
        void onUserProfileShow(List<User> user);
        void onUserProfileEdit(User user);
        void onUsersCheck(Map<String, Long> map);
        void onUserBadgeReceived();
        void onUserSettingsReceived();
        void onUserSettingsError();
        void onUserFriendsListed(List<Friend> friends);
        /**
         * For these three paged lists, minId is the reply's min_id, or 0 when the reply has none.
         */
        void onUserGuestsListed(List<Guest> guests, long minId);
        void onUserFollowersListed(List<Friend> followers, long minId);
        void onUserFollowingsListed(List<Friend> followings, long minId);
        void onUserLocationUpdated(double latitude, double longitude);
        void onUserAbused(User user);

        void onGCMTokenReceived(String token);

        void onPasswordRecoveryCodeRequested();

        void onPasswordRecoveryCodeTested(String code);

        void onPasswordRecoveryCodeConsumed(String code);

        void onSupportTopicsReceived(List<SupportTopic> topics);

        void onPhotoUpload(String photo);

        void onPhotoDownload(long userId, String hash);

        void onOriginalPhotoDownload(long userId, String originalPhoto);

    }

    /**
     * Reads the type field, which getString requires to exist, and hands the whole reply to the
     * matching parser. Types that match no case fall through and are ignored; exceptions thrown by
     * a parser propagate to the caller.
     */
    public void parseResponse(JSONObject response) throws Exception {

        String type   = response.getString("type");

        switch (type) {

            case USER_SIGN_IN:          parseSignInResponse(response);          break;
            case USER_SIGN_OUT:         parseSignOutResponse(response);         break;
            case USER_SIGN_UP:          parseSignUpResponse(response);          break;
            case USER_PROFILE_SHOW:     parseProfileShowResponse(response);     break;
            case USER_PROFILE_EDIT:     parseProfileEdit(response);             break;
            case USER_CHECK:            parseUserCheckResponse(response);       break;
            case USER_PHOTO_UPLOAD:     parsePhotoUpload(response);             break;
            case USER_BADGE:            badgeReceived(response);                break;
            case USER_SETTINGS_GET:     settingsReceived(response);             break;
            case USER_LANGUAGE:         languageSet(response);                  break;
            case USER_FORGOT_PASSWORD_REQUEST:  codeRequested(response);        break;
            case USER_FORGOT_PASSWORD_TEST:     codeTested(response);           break;
            case USER_FORGOT_PASSWORD_CONSUME:  codeConsumed(response);         break;
            case USER_FRIENDS:          parseFriends(response);                 break;
            case USER_GUESTS:           parseGuests(response);                  break;
            case USER_FOLLOWERS:        parseFollowers(response);               break;
            case USER_FOLLOWINGS:       parseFollowings(response);              break;
            case USER_ABUSE:            parseAbuse(response);                   break;

        }
    }

    // Friends ------------------------------------------------------------------------------------

    public void showFriends(User user) {
        // Asks for the friend list of the given user; the reply is handled by parseFriends. A null
        // user throws inside the try, so the exception is only printed and nothing is sent, as in
        // the other request builders.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", user.getId());

            sendRequest(USER_FRIENDS, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each array entry becomes a Friend, and its nested user and guest_user objects, when present
     * and not JSON null, become User rows, so one entry yields zero to two users. Friends are
     * saved before users, and listeners receive only the Friend list.
     */
    private void parseFriends(JSONObject response) throws Exception {
        final List<Friend> friends = new ArrayList<>();
        List<User> users = new ArrayList<>();

        JSONArray jsonArray = response.getJSONArray("friends");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Friend friend = Friend.createOrUpdate(object);
            friends.add(friend);
            if (!object.isNull("user")) {
                User user = User.createOrUpdate(object.getJSONObject("user"));
                users.add(user);
            }
            if (!object.isNull("guest_user")) {
                User user = User.createOrUpdate(object.getJSONObject("guest_user"));
                users.add(user);
            }
        }

        DB.getFriendDao().createOrUpdate(friends);
        DB.getUserDao().createOrUpdate(users);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserFriendsListed(friends);
                    }
                }
            }
        });
    }

    // Guests -------------------------------------------------------------------------------------

    public void showNewGuests(User user) {
        // Sends only the user id; showOldGuests sends the same request plus min_id, and both
        // replies are handled by parseGuests.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", user.getId());

            sendRequest(USER_GUESTS, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOldGuests(User user, long minId) {
        // minId is passed through unchanged as min_id; listeners later receive the reply's own
        // min_id, not this argument.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", user.getId());
            jsonObject.put("min_id", minId);

            sendRequest(USER_GUESTS, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * min_id is optional in the reply: isNull is true for a missing key as well as for JSON null,
     * so either case gives 0. For example, a reply with min_id 120 and three guests calls
     * onUserGuestsListed(guests, 120), while a reply without it passes 0.
     */
    private void parseGuests(JSONObject response) throws Exception {
        final List<Guest> guests = new ArrayList<>();
        List<User> users = new ArrayList<>();

        long minId = 0;
        if (!response.isNull("min_id")) {
            minId = response.getLong("min_id");
        }

        final long finalMinId = minId;
        long minProvidedGuestId = Long.MAX_VALUE;

        JSONArray jsonArray = response.getJSONArray("users");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Log.e("UserClient", "Guest object = " + object);
            // Every entry is stored as a Guest, even one with neither nested user object.
            Guest guest = Guest.createOrUpdate(object, false);
            guests.add(guest);
            if (!object.isNull("user")) {
                User user = User.createOrUpdate(object.getJSONObject("user"));
                Log.e("UserClient", "parseGuests() Guest with id " + guest.getId() + " has user with id " + user.getId());
                users.add(user);
            }
            if (!object.isNull("guest_user")) {
                User user = User.createOrUpdate(object.getJSONObject("guest_user"));
                Log.e("UserClient", "parseGuests() Guest with id " + guest.getId() + " has guest user with id " + user.getId());
                users.add(user);
            }
            minProvidedGuestId = Math.min(minProvidedGuestId, guest.getId());
        }

        // Both DAO writes are made on this thread before the listener callback is posted.
        DB.getGuestDao().createOrUpdate(guests);
        DB.getUserDao().createOrUpdate(users);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserGuestsListed(guests, finalMinId);
                    }
                }
            }
        });
    }

    // Followers ----------------------------------------------------------------------------------

    public void showNewFollowers(User user) {
        // Like showNewGuests, sends just the user id; the reply is parsed by parseFollowers.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", user.getId());

            sendRequest(USER_FOLLOWERS, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOldFollowers(User user, long minId) {
        // Adds min_id to the otherwise identical follower request.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", user.getId());
            jsonObject.put("min_id", minId);

            sendRequest(USER_FOLLOWERS, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as parseGuests, but entries come from the followers array as Friend objects and
     * are saved through the friend DAO, the same one parseFriends uses; min_id again defaults to
     * 0.
     */
    private void parseFollowers(JSONObject response) throws Exception {
        final List<Friend> followers = new ArrayList<>();
        List<User> users = new ArrayList<>();

        long minId = 0;
        if (!response.isNull("min_id")) {
            minId = response.getLong("min_id");
        }


        final long finalMinId = minId;
        long minProvidedFollowerId = Long.MAX_VALUE;

        JSONArray jsonArray = response.getJSONArray("followers");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Friend follower = Friend.createOrUpdate(object);
            followers.add(follower);
            if (!object.isNull("user")) {
                User user = User.createOrUpdate(object.getJSONObject("user"));
                users.add(user);
            }
            if (!object.isNull("guest_user")) {
                User user = User.createOrUpdate(object.getJSONObject("guest_user"));
                users.add(user);
            }
            minProvidedFollowerId = Math.min(minProvidedFollowerId, follower.getId());
        }

        DB.getFriendDao().createOrUpdate(followers);
        DB.getUserDao().createOrUpdate(users);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserFollowersListed(followers, finalMinId);
                    }
                }
            }
        });
    }

    // Followings ---------------------------------------------------------------------------------

    public void showNewFollowings(User user) {
        // Sends just the user id; the reply is parsed by parseFollowings.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", user.getId());

            sendRequest(USER_FOLLOWINGS, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOldFollowings(User user, long minId) {
        // Adds min_id to the otherwise identical followings request.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", user.getId());
            jsonObject.put("min_id", minId);

            sendRequest(USER_FOLLOWINGS, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors parseFollowers for the followings array, with the same min_id default of 0 and the
     * same friend and user DAO writes.
     */
    private void parseFollowings(JSONObject response) throws Exception {
        final List<Friend> followings = new ArrayList<>();
        List<User> users = new ArrayList<>();

        long minId = 0;
        if (!response.isNull("min_id")) {
            minId = response.getLong("min_id");
        }

        final long finalMinId = minId;

        long minProvidedFollowingId = Long.MAX_VALUE;

        JSONArray jsonArray = response.getJSONArray("followings");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Friend following = Friend.createOrUpdate(object);
            followings.add(following);
            if (!object.isNull("user")) {
                User user = User.createOrUpdate(object.getJSONObject("user"));
                users.add(user);
            }
            if (!object.isNull("guest_user")) {
                User user = User.createOrUpdate(object.getJSONObject("guest_user"));
                users.add(user);
            }
            minProvidedFollowingId = Math.min(minProvidedFollowingId, following.getId());
        }

        DB.getFriendDao().createOrUpdate(followings);
        DB.getUserDao().createOrUpdate(users);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserFollowingsListed(followings, finalMinId);
                    }
                }
            }
        });
    }

    // Password recovery --------------------------------------------------------------------------

    public void requestCode(String email) {
        // First of three recovery calls (requestCode, testCode, consumeCode); each sends the email
        // and adds one field more than the previous one.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("email", email);
            sendRequest(USER_FORGOT_PASSWORD_REQUEST, jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply's content is not read; any reply of this type triggers
     * onPasswordRecoveryCodeRequested.
     */
    private void codeRequested(JSONObject response) throws Exception {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onPasswordRecoveryCodeRequested();
                    }
                }
            }
        });
    }

    public void testCode(String email, String code) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("email", email);
            jsonObj.put("code", code);
            sendRequest(USER_FORGOT_PASSWORD_TEST, jsonObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners receive the code echoed back in the reply, not the one passed to testCode; a reply
     * without code throws before anything is posted.
     */
    private void codeTested(JSONObject response) throws Exception {
        final String code = response.getString("code");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onPasswordRecoveryCodeTested(code);
                    }
                }
            }
        });
    }

    /**
     * Sends email, code and new password together in one payload.
     */
    public void consumeCode(String email, String code, String password) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("email", email);
            jsonObj.put("code", code);
            jsonObj.put("password", password);
            sendRequest(USER_FORGOT_PASSWORD_CONSUME, jsonObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As in codeTested, the code comes from the reply and a missing code throws before listeners
     * are notified.
     */
    private void codeConsumed(JSONObject response) throws Exception {
        final String code = response.getString("code");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onPasswordRecoveryCodeConsumed(code);
                    }
                }
            }
        });
    }

    /**
     * Sends the default locale's language code, e.g. "en" for an English locale; the reply is
     * handled by languageSet.
     */
    public void setLanguage() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("code", Locale.getDefault().getLanguage());
            sendRequest(USER_LANGUAGE, jsonObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user:language reply carries the support topic list: each entry's id and title are copied
     * into a new SupportTopic, all of them are saved together, then listeners get the same list. A
     * missing id or title throws, so nothing is saved or posted.
     */
    public void languageSet(JSONObject response) throws Exception {
        final List<SupportTopic> topics = new ArrayList<>();
        JSONArray array = response.getJSONArray("support_topics");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            SupportTopic topic = new SupportTopic();
            topic.setId(object.getLong("id"));
            topic.setTitle(object.getString("title"));
            topics.add(topic);
        }

        DB.getSupportTopicDao().createOrUpdate(topics);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onSupportTopicsReceived(topics);
                    }
                }
            }
        });
    }

    /**
     * Only posts the coordinates to listeners on the Handler thread; no request is built or sent
     * here.
     */
    public void setLocation(final double latitude, final double longitude) {
        Log.e("UserClient", "setLocation");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserLocationUpdated(latitude, longitude);
                    }
                }
            }
        });
        if (!CurrentUser.getInstance().isAuthorized()) {
            return;
        }
    }

    /**
     * Sends an empty payload; the reply is handled by badgeReceived.
     */
    public void getBadge() {
        try {
            JSONObject jsonObj = new JSONObject();
            sendRequest(USER_BADGE, jsonObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the five counters into Badge in a fixed order. getInt throws on a missing counter,
     * which leaves the earlier counters already set and skips the listener callback.
     */
    private void badgeReceived(JSONObject response) throws Exception {
        JSONObject badge = response.getJSONObject("badge");

        Badge.setBadgeNumber(badge.getInt("badge_number"));
        Badge.setIncomingRequests(badge.getInt("incoming_requests"));
        Badge.setUnreadMessages(badge.getInt("unread_messages"));
        Badge.setUnreadDiscussions(badge.getInt("unread_discussions"));
        Badge.setUnseenLikes(badge.getInt("unseen_likes"));

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserBadgeReceived();
                    }
                }
            }
        });
    }

    /**
     * Also called by parseSignInResponse right after sign-in; the reply is handled by
     * settingsReceived.
     */
    public void getSettings() {
        try {
            JSONObject jsonObj = new JSONObject();
            sendRequest(USER_SETTINGS_GET, jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole payload is the current Settings serialized by toJSON.
     */
    public void sendSettings() {
        try {
            sendRequest(USER_SETTINGS_SET, Settings.toJSON());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the reply has a settings key. With a JSON null value each listener gets
     * onUserSettingsError; otherwise Settings.fromJSON runs inside the listener loop, once before
     * each listener's onUserSettingsReceived, so with no listeners registered the received
     * settings are not loaded. The reply is read on the Handler thread, after this method has
     * returned.
     */
    public void settingsReceived(final JSONObject response) throws Exception {
        if (response.has("settings")) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mListeners) {
                        for (UserClientListener listener : listenersCopy()) {
                            // An exception from parsing or from one listener is printed and the
                            // loop goes on to the next listener.
                            try {
                                if (response.isNull("settings")) {
                                    listener.onUserSettingsError();
                                } else {
                                    Settings.fromJSON(response.getJSONObject("settings"));
                                    listener.onUserSettingsReceived();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike the other notifiers, calls listeners directly on the caller's thread, with no Handler
     * post.
     */
    public void notifyTokenRefresh(final String token) {
        synchronized (mListeners) {
            for (UserClientListener listener : listenersCopy()) {
                listener.onGCMTokenReceived(token);
            }
        }
    }

    /**
     * gcm_token is added only when a token is known; device_type is the value DeviceType.valueOf
     * returns for the enum argument.
     */
    public void signIn(String username, String password, DeviceType deviceType, String token) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("device_type", DeviceType.valueOf(deviceType));
            if (token != null) {
                jsonObject.put("gcm_token", token);
            }

            sendRequest(USER_SIGN_IN, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the returned id in CurrentUser before asking for settings and badge, so both
     * follow-up requests are issued after the id is set. Each request starts its own thread, so
     * the order in which they reach ServerClient is not fixed.
     */
    public void parseSignInResponse(JSONObject response) throws Exception {
        final long id = response.getLong("id");
        CurrentUser.getInstance().setId(id);

        getSettings();
        getBadge();

        // A marker that is missing, JSON null or an empty object {} is skipped.
        if (response.has("marker") && !response.isNull("marker")
            && response.getJSONObject("marker").length() > 0) {
            Marker.createOrUpdate(response.getJSONObject("marker"), true);
        }

        // Posted after the follow-up requests have been started, so listeners already see the new
        // id in CurrentUser.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserSignIn(id);
                    }
                }
            }
        });
    }

    /**
     * Empty payload; the sign-out reply only triggers onUserSignOut and clears no state in this
     * class.
     */
    public void signOut() {
        try {

            JSONObject jsonObject = new JSONObject();

            sendRequest(USER_SIGN_OUT, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void parseSignOutResponse(JSONObject response) throws Exception {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserSignOut();
                    }
                }
            }
        });
    }

    /**
     * Every field except the password comes from the User object. friends is added only when
     * friendsIds is not null, as a JSON array of the ids, e.g. [3,8] for ids 3 and 8.
     */
    public void signUp(User user, String password, List<Long> friendsIds) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", user.getUsername());
            jsonObject.put("password", password);
            jsonObject.put("first_name", user.getFirstName());
            jsonObject.put("last_name", user.getLastName());
            jsonObject.put("gender", user.getIntGender());
            jsonObject.put("device_type", user.getIntDeviceType());
            jsonObject.put("birthdate", user.getBirthDay());
            if (friendsIds != null) {
                jsonObject.put("friends", new JSONArray(friendsIds));
            }

            sendRequest(USER_SIGN_UP, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply's content is not read; listeners are only told that a sign-up reply arrived.
     */
    public void parseSignUpResponse(JSONObject response) throws Exception {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserSignUp();
                    }
                }
            }
        });
    }

    /**
     * Logging the two lengths dereferences both strings, so a null argument throws here, is
     * printed by the catch, and nothing is sent.
     */
    public void uploadPhoto(String encodedPhoto, String originalPhoto) {
        try {

            Log.e("UserClient", "uploadPhoto() photo length = " + encodedPhoto.length()
                    + ", original photo length = " + originalPhoto.length());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("photo", encodedPhoto);
            jsonObject.put("photo_original", originalPhoto);

            sendRequest(USER_PHOTO_UPLOAD, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the server confirms an upload. If the server's photo name differs from the one
     * CurrentUser holds, the local image file is renamed first so the stored image matches the new
     * name; only then are the names, URLs and original dimensions overwritten.
     */
    private void parsePhotoUpload(JSONObject response) throws Exception {
        CurrentUser user = CurrentUser.getInstance();

        String newPhoto = response.getString("photo");
        String newOriginalPhoto = response.getString("photo_original");

        if (!newPhoto.equals(user.getPhoto())) {
            Images.rename(user.getPhoto(), newPhoto);
        }
        if (!newOriginalPhoto.equals(user.getOriginalPhoto())) {
            Images.rename(user.getOriginalPhoto(), newOriginalPhoto);
        }

        user.setPhoto(newPhoto);
        user.setPhotoUrl(response.getString("photo_url"));
        user.setOriginalPhoto(newOriginalPhoto);
        user.setOriginalPhotoUrl(response.getString("photo_original_url"));
        user.setOriginalPhotoWidth(response.getInt("photo_original_width"));
        user.setOriginalPhotoHeight(response.getInt("photo_original_height"));

        // notifyCurrentUserUpdated is posted before onPhotoUpload, and the Handler runs posts in
        // order, so listeners see the updated user first.
        notifyCurrentUserUpdated();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onPhotoUpload(newPhoto);
                    }
                }
            }
        });
    }

    /**
     * The request key is md5 of hash followed by url; while a download with that key is in flight,
     * further calls return at once. The check and the add share one synchronized block, so two
     * threads cannot both start the same download.
     */
    public void downloadPhoto(User user) {
        String hash = user.getHash();
        String url = user.getPhotoUrl();

        String request = Utils.md5(hash + url);

        synchronized (mPhotoRequests) {
            if (mPhotoRequests.contains(request)) {
                return;
            }
            mPhotoRequests.add(request);
        }

        Log.e("UserClient", "Load photo for hash '" + hash + "', url '" + url + "'");



        // Saving the file, notifying listeners and freeing the key all happen in ImageCallback.
        Api.provideImagesApi(mRetrofit).getFullImage(hash, url).enqueue(new ImageCallback(request, user, false));
    }

    /**
     * Same flow as downloadPhoto, but keyed on the original photo name and URL and tracked in
     * mOriginalPhotoRequests; the file is saved under the original photo name.
     */
    public void downloadOriginalPhoto(User user) {
        String hash = user.getOriginalPhoto();
        String url = user.getOriginalPhotoUrl();

        String request = Utils.md5(hash + url);

        synchronized (mOriginalPhotoRequests) {
            if (mOriginalPhotoRequests.contains(request)) {
                return;
            }
            mOriginalPhotoRequests.add(request);
        }

        Log.e("UserClient", "Load original photo for hash '" + hash + "', url '" + url + "'");


        Api.provideImagesApi(mRetrofit).getFullImage(hash, url).enqueue(new ImageCallback(request, user, true));

    }

    /**
     * Wraps one id as a one-element list of its decimal string, e.g. 42 becomes ["42"].
     */
    public void showProfile(Long id) {
        List<String> usersIds = Collections.singletonList(String.valueOf(id));
        showProfiles(usersIds);
    }

    public void showProfileUsers(List<User> users) {
    }

    /**
     * Ids are sent as a JSON array of strings under id, even for a single profile.
     */
    public void showProfiles(List<String> usersIds) {
        try {

            JSONArray jsonArray = new JSONArray();
            for (String userId : usersIds) {
                jsonArray.put(userId);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", jsonArray);

            sendRequest(USER_PROFILE_SHOW, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every returned profile is built as a new User and passed to CurrentUser.update one at a
     * time, before the whole list is saved and posted to listeners.
     */
    public void parseProfileShowResponse(JSONObject response) throws Exception {
        final List<User> users = new ArrayList<>();
        JSONArray result = response.getJSONArray("profiles");
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.getJSONObject(i);
            User user = new User(object);
            users.add(user);

            CurrentUser.getInstance().update(user);
        }

        DB.getUserDao().createOrUpdate(users);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserProfileShow(users);
                    }
                }
            }
        });

    }

    /**
     * Only non-null arguments are put in the payload, so a null argument leaves that field out of
     * the request; gender and device type go through their enums' valueOf.
     */
    public void updateProfile(String firstName, String lastName, Gender gender, DeviceType deviceType, String birthday, String status, String city) {
        try {

            JSONObject jsonObject = new JSONObject();
            if (firstName != null) {
                jsonObject.put("first_name", firstName);
            }
            if (lastName != null) {
                jsonObject.put("last_name", lastName);
            }
            if (gender != null) {
                jsonObject.put("gender", Gender.valueOf(gender));
            }
            if (deviceType != null) {
                jsonObject.put("device_type", DeviceType.valueOf(deviceType));
            }
            if (birthday != null) {
                jsonObject.put("birthdate", birthday);
            }
            if (status != null) {
                jsonObject.put("status", status);
            }
            if (city != null) {
                jsonObject.put("city", city);
            }

            sendRequest(USER_PROFILE_EDIT, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user from the reply is saved, then passed to CurrentUser.update, then posted to
     * listeners.
     */
    private void parseProfileEdit(JSONObject response) throws Exception {

        final User user = new User(response.getJSONObject("user"));
        DB.getUserDao().createOrUpdate(user);

        CurrentUser.getInstance().update(user);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserProfileEdit(user);
                    }
                }
            }
        });
    }

    public void checkUser(String username) {
        checkUsers(Arrays.asList(username));
    }

    /**
     * All names go in one array under username; the reply is parsed by parseUserCheckResponse.
     */
    public void checkUsers(List<String> users) {
        try {

            JSONArray jsonArray = new JSONArray();
            for (String username : users) {
                jsonArray.put(username);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", jsonArray);
            sendRequest(USER_CHECK, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * result maps each checked username to a number, and only entries above 0 are kept. For {"a1":
     * 12, "b2": 0} listeners get {a1=12}, so a name missing from the map had a value of 0 or less.
     */
    public void parseUserCheckResponse(JSONObject response) throws Exception {

        final Map<String, Long> map = new HashMap<>();
        JSONObject jsonObject = response.getJSONObject("result");

        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            long reg = jsonObject.getLong(key);
            if (reg > 0) {
                map.put(key, reg);
            }
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUsersCheck(map);
                    }
                }
            }
        });
    }

    /**
     * Sends the reported user's id with the subject text.
     */
    public void abuse(User user, String subject) {
        try {

            JSONObject object = new JSONObject();
            object.put("id", user.getId());
            object.put("subject", subject);

            sendRequest(USER_ABUSE, object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the reported user in the local DB by the id in the reply, not the User object that
     * was passed to abuse.
     */
    private void parseAbuse(JSONObject object) throws Exception {
        final User user = DB.getUserDao().getUserById(object.getLong("id"));


        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (UserClientListener listener : listenersCopy()) {
                        listener.onUserAbused(user);
                    }
                }
            }
        });
    }

    /**
     * Reports through the generic onClientError, passing the same key as both arguments.
     */
    public void notifyGooglePlayServicesOutOfDate() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (BaseClientListener listener : listenersCopy()) {
                        listener.onClientError("error_play_services_out_of_date", "error_play_services_out_of_date");
                    }
                }
            }
        });
    }



    /**
     * Retrofit callback for one photo download; it keeps the key to free and whether the bytes are
     * the original or the thumbnail.
     */
    private class ImageCallback implements Callback<ResponseBody> {

        private String request;
        private User user;
        private boolean isOriginalPhoto;

        public ImageCallback(String request, User user, boolean isOriginalPhoto) {
            this.request = request;
            this.user = user;
            this.isOriginalPhoto = isOriginalPhoto;
        }

        @Override
        public void onResponse(final Response<ResponseBody> response) {
            try {
                Log.e("UserClient", "Photo url = " + response.raw().request().url().toString());
                Log.e("UserClient", "Photo response = " + response);
                Log.e("UserClient", "Body length = " + response.body().contentLength());

                // The whole body is read into memory and decoded. Any exception in this block,
                // such as an error response with no body or bytes BitmapFactory cannot decode (it
                // then returns null, which fails at recycle at the latest), is printed and skips
                // the listener callback.
                byte[] decoded = response.body().bytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

                // The file name chosen here is the same one the listener later receives.
                if (isOriginalPhoto) {
                    Images.saveImage(bitmap, user.getOriginalPhoto());
                } else {
                    Images.saveImage(bitmap, user.getHash());
                }

                // The bitmap is freed once saved; listeners get only the user id and the file
                // name.
                bitmap.recycle();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mListeners) {
                            for (UserClientListener listener : listenersCopy()) {
                                if (isOriginalPhoto) {
                                    listener.onOriginalPhotoDownload(user.getId(), user.getOriginalPhoto());
                                } else {
                                    listener.onPhotoDownload(user.getId(), user.getHash());
                                }
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try/catch, so the key is freed whether or not saving worked, and a
            // later call can retry the download.
            remove();
        }

        @Override
        public void onFailure(Throwable t) {
            Log.e("UserClient", "Failure to load user photo");
            t.printStackTrace();
            // Frees the key on a network failure as well.
            remove();
        }

        private void remove() {
            if (isOriginalPhoto) {
                synchronized (mOriginalPhotoRequests) {
                    mOriginalPhotoRequests.remove(request);
                }
            } else {
                synchronized (mPhotoRequests) {
                    mPhotoRequests.remove(request);
                }
            }
        }
    }

    /**
     * Each call starts a new thread that hands type and payload to ServerClient, so the caller
     * never waits on the send, and two calls made one after another have no guaranteed order.
     */
    private void sendRequest(final String type, final JSONObject params) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServerClient.getInstance().sendRequest(type, params);
            }
        });
        thread.start();
    }

}
