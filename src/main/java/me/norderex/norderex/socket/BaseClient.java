/*
 * Base class for the socket clients, holding the shared string constants they use and a listener
 * interface that their own listener interfaces extend. Subclasses such as AttachmentClient inherit
 * the constants and can name them without a class prefix. Most values are snake_case names, a few
 * use a colon form, and a final group starts with "error_". parseResponse does nothing here, and a
 * client overrides it only if it handles replies.
 */
package me.norderex.norderex.socket;

import org.json.JSONObject;

/**
 * Not abstract, so it can be created directly; the default parseResponse makes such an instance
 * ignore everything.
 */
public class BaseClient {

    /**
     * Every constant is a public static final compile-time value, so Java copies it into each
     * class that uses it, and changing a value means recompiling all of those classes. The values
     * are plain strings, so the compiler can't catch a misspelled one.
     */
    public static final String FRIENDS = "friends";
    public static final String USERS = "users";
    public static final String USER = "user";
    public static final String USER_ID = "user_id";
    public static final String MESSAGE = "message";
    public static final String PROFILES = "profiles";
    public static final String RESULT = "result";
    public static final String REQUEST = "request";
    public static final String REQUESTS = "requests";
    public static final String LIKE = "like";
    public static final String LIKES = "likes";
    public static final String DURATION = "duration";
    public static final String CHATS = "chats";
    public static final String CHAT = "chat";
    public static final String CHAT_ID = "chat_id";
    public static final String MESSAGES = "messages";
    public static final String STRING = "string";
    public static final String SUBJECT = "subject";
    public static final String TYPE = "type";
    public static final String TEXT = "text";
    public static final String CHAT_MESSAGE_ID = "chat_message_id";
    public static final String FROM_USER_ID = "from_user_id";
    public static final String TO_USER_ID = "to_user_id";
    public static final String WEB_ID = "web_id";
    public static final String GCM_TOKEN = "gcm_token";
    public static final String UUID = "uuid";
    public static final String USERNAME = "username";
    public static final String DEVICE_TYPE = "device_type";
    public static final String EMAIL = "email";
    public static final String PHOTO = "photo";
    public static final String PHOTO_WIDTH = "photo_width";
    public static final String PHOTO_HEIGHT = "photo_height";
    public static final String PHOTO_URL = "photo_url";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String POSITION = "position";
    public static final String SETTINGS = "settings";
    public static final String STATE = "state";
    public static final String RADIUS = "radius";
    public static final String VISIBILITY = "visibility";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TITLE = "title";
    public static final String MIN_LATITUDE = "min_latitude";
    public static final String MAX_LATITUDE = "max_latitude";
    public static final String MIN_LONGITUDE = "min_longitude";
    public static final String MAX_LONGITUDE = "max_longitude";
    public static final String BUSINESS_MARKERS = "business_markers";
    /**
     * The value is "is_business", not "business"; match on the value, not the constant's name.
     */
    public static final String BUSINESS = "is_business";
    public static final String MARKERS = "markers";
    public static final String MARKER_ID = "marker_id";
    public static final String ATTACHMENTS = "attachments";
    /**
     * CREATED, UPDATED and DESTROYED all map to names beginning with "when_".
     */
    public static final String CREATED = "when_created";
    public static final String LAST_NAME = "last_name";
    public static final String FIRST_NAME = "first_name";
    public static final String BIRTHDATE = "birthdate";
    public static final String GENDER = "gender";
    public static final String CITY = "city";
    public static final String PASSWORD = "password";
    public static final String FRIENDS_COUNT = "friends_count";
    public static final String MARKERS_COUNT = "markers_count";
    public static final String MESSAGES_COUNT = "messages_count";
    public static final String SUPPORT_TOPICS = "support_topics";
    public static final String ID = "id";
    public static final String SUPPORT_TICKET_ID = "support_ticket_id";
    public static final String SUPPORT_USER_ID = "support_user_id";
    public static final String TICKETS = "tickets";
    public static final String IS_READ = "is_read";
    public static final String MIN_ID = "min_id";
    public static final String SUPPORT_MESSAGE_ID = "support_message_id";
    public static final String TICKET = "ticket";
    public static final String IDS = "ids";
    /**
     * The name says USERS but the value is "user_ids", with the singular "user".
     */
    public static final String USERS_IDS = "user_ids";
    public static final String LAST_ONLINE = "last_online";
    public static final String IS_PAID = "is_paid";
    public static final String SUPPORT_TOPIC_ID = "support_topic_id";
    public static final String MARKERS_ONLY = "markers_only";
    /**
     * The value is the common prefix of the RN_ values below, each of which adds "_about_" and a
     * topic.
     */
    public static final String RN = "receive_notifications";
    public static final String RN_NEW_REQUESTS = "receive_notifications_about_new_requests";
    public static final String RN_CONFIRMED_REQUESTS = "receive_notifications_about_confirmed_requests";
    public static final String RN_NEW_MESSAGES = "receive_notifications_about_new_messages";
    public static final String RN_GROUP_MESSAGES = "receive_notifications_about_group_messages";
    public static final String RN_LIKES = "receive_notifications_about_likes";
    /**
     * This value uses "friends", plural, while the constant name says FRIEND.
     */
    public static final String RN_NEW_FRIEND_MARKERS = "receive_notifications_about_new_friends_markers";
    public static final String RN_ANSWERS_IN_MARKERS = "receive_notifications_about_answers_in_markers";
    /**
     * In these four values "original" comes after "photo", the opposite order to the constant
     * names.
     */
    public static final String ORIGINAL_PHOTO = "photo_original";
    public static final String ORIGINAL_PHOTO_URL = "photo_original_url";
    public static final String ORIGINAL_PHOTO_WIDTH = "photo_original_width";
    public static final String ORIGINAL_PHOTO_HEIGHT = "photo_original_height";
    public static final String CODE = "code";
    public static final String ERROR = "error";
    public static final String UPDATED = "when_updated";
    public static final String DESTROYED = "when_destroyed";
    public static final String IS_BANNED = "is_banned";
    public static final String IS_DELETED = "is_deleted";
    public static final String STATUS = "status";
    public static final String PARAMS = "params";
    public static final String LIKES_COUNT = "likes_count";
    public static final String FRIENDSHIP_AVAILABLE = "friendship_available";
    public static final String FOLLOWINGS = "followings";
    public static final String FOLLOWERS = "followers";
    /**
     * The value is "friendship_rule", which shares no word with the constant name.
     */
    public static final String PRIVACY_WHO_CAN_ADD_TO_FRIENDS = "friendship_rule";
    /**
     * Uses the colon form that AttachmentClient also uses for "attachments:load", unlike the
     * snake_case names around it; GLOBAL_NETWORK has the same form.
     */
    public static final String GLOBAL_SETTINGS = "global:settings";
    public static final String FOLLOWINGS_COUNT = "followings_count";
    public static final String FOLLOWERS_COUNT = "followers_count";
    public static final String BLACK_LISTED = "black_listed";
    public static final String BLACK_LISTED_FROM = "black_listed_from";
    /**
     * The value is "default_radius", without the word "search" from the name.
     */
    public static final String DEFAULT_SEARCH_RADIUS = "default_radius";
    public static final String IS_SEEN = "is_seen";
    public static final String BADGE = "badge";
    public static final String MARKER = "marker";
    public static final String BADGE_NUMBER = "badge_number";
    public static final String SERVER_VERSION = "server_version";
    public static final String GLOBAL_NETWORK = "global:network";
    public static final String INCOMING_REQUESTS = "incoming_requests";
    public static final String UNREAD_MESSAGES = "unread_messages";
    public static final String UNREAD_DISCUSSIONS = "unread_discussions";
    public static final String UNSEEN_LIKES = "unseen_likes";
    public static final String GUESTS_COUNT = "guests_count";
    public static final String GUEST_USER_ID = "guest_user_id";
    public static final String GUEST_USER = "guest_user";
    /**
     * The only constant here that is not a String; code comparing against it must use a long.
     */
    public static final long NO_LONG_VALUE = -1564;

    /**
     * A separate group whose values all start with "error_", unlike the field-style names above.
     */
    public static final String AUTH_ERROR = "error_auth";
    public static final String SERVER_VERSION_ERROR = "error_server_version";
    public static final String NO_CONNECTION_ERROR = "error_no_connection";
    public static final String NETWORK_ERROR = "error_no_network";
    public static final String TICKET_INVALID_BEHAVIOR = "error_invalid_behavior";
    public static final String PLAY_SERVICES_ERROR = "error_play_services_out_of_date";

    /**
     * ServerClient hands each reply or push to the client that owns its type prefix. A client that
     * handles none ignores it.
     */
    public void parseResponse(JSONObject response) throws Exception {}

    /**
     * Every client listener interface extending this one, such as AttachmentClientListener,
     * inherits these two methods, so an implementer must supply them even if it handles only that
     * client's own events.
     */
    public interface BaseClientListener {

        /**
         * Takes a code and a message, both as plain strings.
         */
        void onClientError(String code, String message);

        void onClientSettings();

    }

}
