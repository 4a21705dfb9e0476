package me.norderex.norderex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;

import me.norderex.norderex.LUApplication;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.DeviceType;

/**
 * Small static helpers shared by the whole app. Values that outlive the process (the signed-in
 * username and password, the server version) are kept in Prefs.
 */
public class Utils {

    public static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String KEY_CURRENT_USER = "current_logged_user";
    private static final String KEY_CURRENT_PASSWORD = "current_user_password";
    private static final String KEY_SERVER_VERSION = "server_version";

    private static int sScreenWidth = 0;

    /**
     * Lower-case hex md5 of the UTF-8 bytes, always 32 characters. A null string hashes as "".
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((s == null ? "" : s).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unix time in seconds, the unit the server uses for every timestamp.
     */
    public static long time() {
        return System.currentTimeMillis() / 1000;
    }

    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static DeviceType getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DeviceType.ANDROID_TABLET : DeviceType.ANDROID_PHONE;
    }

    /**
     * Null when nobody is signed in.
     */
    public static String getCurrentLoggedUser() {
        return Prefs.getString(KEY_CURRENT_USER, null);
    }

    public static void setCurrentLoggedUser(String username) {
        Prefs.putString(KEY_CURRENT_USER, username);
    }

    public static String getCurrentUserPassword() {
        return Prefs.getString(KEY_CURRENT_PASSWORD, null);
    }

    public static void setCurrentUserPassword(String password) {
        Prefs.putString(KEY_CURRENT_PASSWORD, password);
    }

    /**
     * VK and Facebook accounts have no typed password. The same one is derived from the social
     * username ("vk_<id>", "fb_<id>") for sign-up and for every later sign-in.
     */
    public static String getSocialPassword(User user) {
        return md5("social:" + user.getUsername());
    }

    /**
     * Forgets the signed-in user, so the next start shows the welcome screen.
     */
    public static void clearUserPrefs() {
        Prefs.remove(KEY_CURRENT_USER, KEY_CURRENT_PASSWORD);
    }

    /**
     * 0 when the app has no resource of that name and type.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getResourceId(context, name, "string"));
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void detectScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        sScreenWidth = metrics.widthPixels;
    }

    /**
     * The width measured by detectScreenWidth, or the one LUApplication read at start.
     */
    public static int getScreenWidth() {
        return sScreenWidth > 0 ? sScreenWidth : LUApplication.SCREEN_WIDTH;
    }

    /**
     * The protocol version last reported by the server; until one is reported it is the version
     * this app speaks, so the app connects.
     */
    public static int getServerVersion() {
        return Prefs.getInt(KEY_SERVER_VERSION, LUApplication.SERVER_VERSION);
    }

    public static void setServerVersion(int version) {
        Prefs.putInt(KEY_SERVER_VERSION, version);
    }
}
