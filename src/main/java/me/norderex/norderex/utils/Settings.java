package me.norderex.norderex.utils;

import org.json.JSONObject;

import me.norderex.norderex.socket.BaseClient;

/**
 * The user's server-side settings (push switches and who may add them as a friend) plus the
 * device's GCM token, kept in Prefs. The switches default to on; the master switch gates the
 * others in SettingsFragment. The Prefs keys are the wire keys of BaseClient.
 */
public class Settings {

    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_DO_NOT_REMIND_LAST_MARKER = "do_not_remind_about_last_marker";

    /**
     * 0 lets everybody add the user, 1 friends of friends, 2 nobody (PrivacySettingsActivity order).
     */
    private static final int WHO_CAN_ADD_ALL = 0;

    private static final String[] SWITCHES = new String[] {
            BaseClient.RN,
            BaseClient.RN_NEW_REQUESTS,
            BaseClient.RN_CONFIRMED_REQUESTS,
            BaseClient.RN_NEW_MESSAGES,
            BaseClient.RN_GROUP_MESSAGES,
            BaseClient.RN_LIKES,
            BaseClient.RN_NEW_FRIEND_MARKERS,
            BaseClient.RN_ANSWERS_IN_MARKERS
    };

    public static boolean isReceiveNotificationEnabled() {
        return Prefs.getBoolean(BaseClient.RN, true);
    }

    public static void setReceiveNotificationEnabled(boolean enabled) {
        Prefs.putBoolean(BaseClient.RN, enabled);
    }

    public static boolean isRequestEnabled() {
        return Prefs.getBoolean(BaseClient.RN_NEW_REQUESTS, true);
    }

    public static void setRequestEnabled(boolean enabled) {
        Prefs.putBoolean(BaseClient.RN_NEW_REQUESTS, enabled);
    }

    public static boolean isConfirmedRequestEnabled() {
        return Prefs.getBoolean(BaseClient.RN_CONFIRMED_REQUESTS, true);
    }

    public static void setConfirmedRequestEnabled(boolean enabled) {
        Prefs.putBoolean(BaseClient.RN_CONFIRMED_REQUESTS, enabled);
    }

    public static boolean isNewMessageEnabled() {
        return Prefs.getBoolean(BaseClient.RN_NEW_MESSAGES, true);
    }

    public static void setNewMessageEnabled(boolean enabled) {
        Prefs.putBoolean(BaseClient.RN_NEW_MESSAGES, enabled);
    }

    public static boolean isNewGroupMessageEnabled() {
        return Prefs.getBoolean(BaseClient.RN_GROUP_MESSAGES, true);
    }

    public static void setNewGroupMessageEnabled(boolean enabled) {
        Prefs.putBoolean(BaseClient.RN_GROUP_MESSAGES, enabled);
    }

    public static boolean isLikesEnabled() {
        return Prefs.getBoolean(BaseClient.RN_LIKES, true);
    }

    public static void setLikesEnabled(boolean enabled) {
        Prefs.putBoolean(BaseClient.RN_LIKES, enabled);
    }

    public static boolean isNewFriendsMarkerEnabled() {
        return Prefs.getBoolean(BaseClient.RN_NEW_FRIEND_MARKERS, true);
    }

    public static void setNewFriendsMarkerEnabled(boolean enabled) {
        Prefs.putBoolean(BaseClient.RN_NEW_FRIEND_MARKERS, enabled);
    }

    public static boolean isAnswersInMarkerEnabled() {
        return Prefs.getBoolean(BaseClient.RN_ANSWERS_IN_MARKERS, true);
    }

    public static void setAnswersInMarkerEnabled(boolean enabled) {
        Prefs.putBoolean(BaseClient.RN_ANSWERS_IN_MARKERS, enabled);
    }

    /**
     * Always 0, 1 or 2, because PrivacySettingsActivity uses it as an array index.
     */
    public static int getWhoCanAddToFriends() {
        int value = Prefs.getInt(BaseClient.PRIVACY_WHO_CAN_ADD_TO_FRIENDS, WHO_CAN_ADD_ALL);
        return value >= 0 && value <= 2 ? value : WHO_CAN_ADD_ALL;
    }

    public static void setWhoCanAddToFriends(int value) {
        Prefs.putInt(BaseClient.PRIVACY_WHO_CAN_ADD_TO_FRIENDS, value);
    }

    /**
     * Local only; nothing sets it yet, so the reminder about the last marker is always shown.
     */
    public static boolean getDoNotRemindAboutLastMarker() {
        return Prefs.getBoolean(KEY_DO_NOT_REMIND_LAST_MARKER, false);
    }

    public static String getGCMToken() {
        return Prefs.getString(KEY_GCM_TOKEN, null);
    }

    public static void setGCMToken(String token) {
        Prefs.putString(KEY_GCM_TOKEN, token);
    }

    public static boolean isGCMTokenExists() {
        return !Utils.isStringEmpty(getGCMToken());
    }

    /**
     * The body of user:settings:set: every switch as a boolean and friendship_rule as an int.
     */
    public static JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        for (String key : SWITCHES) {
            json.put(key, Prefs.getBoolean(key, true));
        }
        json.put(BaseClient.PRIVACY_WHO_CAN_ADD_TO_FRIENDS, getWhoCanAddToFriends());
        return json;
    }

    /**
     * Applies the "settings" object of user:settings:get. Absent or null keys keep their stored
     * value.
     */
    public static void fromJSON(JSONObject settings) throws Exception {
        for (String key : SWITCHES) {
            if (!settings.isNull(key)) {
                Prefs.putBoolean(key, settings.getBoolean(key));
            }
        }
        if (!settings.isNull(BaseClient.PRIVACY_WHO_CAN_ADD_TO_FRIENDS)) {
            setWhoCanAddToFriends(settings.getInt(BaseClient.PRIVACY_WHO_CAN_ADD_TO_FRIENDS));
        }
    }

    /**
     * Sign-out: the user's settings go back to their defaults. The GCM token belongs to the device
     * and is kept, so the next sign-in still sends it.
     */
    public static void clear() {
        Prefs.remove(SWITCHES);
        Prefs.remove(BaseClient.PRIVACY_WHO_CAN_ADD_TO_FRIENDS, KEY_DO_NOT_REMIND_LAST_MARKER);
    }
}
