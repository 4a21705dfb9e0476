/*
 * Keeps five notification counters as ints through Prefs. Each counter is stored under the decimal
 * String.hashCode of a fixed name, not under the name itself. Every getter passes NONE (0) as the
 * fallback, and clear writes 0 to all five keys.
 */
package me.norderex.norderex.utils;

public class Badge {

    /**
     * The key is the hash as text, so the same name always maps to the same key. Two names with
     * equal hash codes would share one stored value.
     */
    public static String hash(String key) {
        return String.valueOf(key.hashCode());
    }

    private static final int NONE = 0;

    /**
     * Overwrites each counter with 0 instead of deleting it. A new counter added to this class
     * needs its own line here.
     */
    public static void clear() {
        Prefs.putInt(hash("badge_number"), NONE);
        Prefs.putInt(hash("incoming_requests"), NONE);
        Prefs.putInt(hash("unread_messages"), NONE);
        Prefs.putInt(hash("unread_discussions"), NONE);
        Prefs.putInt(hash("unseen_likes"), NONE);
    }

    public static void setBadgeNumber(int number) {
        Prefs.putInt(hash("badge_number"), number);
    }

    public static int getBadgeNumber() {
        return Prefs.getInt(hash("badge_number"), NONE);
    }

    public static void setIncomingRequests(int number) {
        Prefs.putInt(hash("incoming_requests"), number);
    }

    public static int getIncomingRequests() {
        return Prefs.getInt(hash("incoming_requests"), NONE);
    }

    public static void setUnreadMessages(int number) {
        Prefs.putInt(hash("unread_messages"), number);
    }

    public static int getUnreadMessages() {
        return Prefs.getInt(hash("unread_messages"), NONE);
    }

    public static void setUnreadDiscussions(int number) {
        Prefs.putInt(hash("unread_discussions"), number);
    }

    public static int getUnreadDiscussions() {
        return Prefs.getInt(hash("unread_discussions"), NONE);
    }

    public static void setUnseenLikes(int number) {
        Prefs.putInt(hash("unseen_likes"), number);
    }

    public static int getUnseenLikes() {
        return Prefs.getInt(hash("unseen_likes"), NONE);
    }
}
