/*
 * Gives static, typed get and put calls over one private SharedPreferences file, plus contains and
 * a batch remove. init must run before any other call, because every accessor uses sPrefs directly
 * and throws a NullPointerException while it is still null.
 */
package me.norderex.norderex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper around the app's one SharedPreferences file. init runs in LUApplication.onCreate,
 * before any screen or client reads a value; it also keeps the application context for code that
 * has none of its own (ServerClient, Network checks).
 */
public class Prefs {

    private static final String PREFS_NAME = "norderex_prefs";

    private static Context sContext;
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        // The application context lives as long as the process, so keeping it in a static field
        // does not hold on to an activity. The context that was passed in is used only when
        // getApplicationContext returns null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sPrefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return sContext;
    }

    public static void putInt(String key, int value) {
        // apply changes the in-memory map at once and writes to disk in the background. A get
        // right after a put therefore sees the new value, but a failed disk write is never
        // reported.
        sPrefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPrefs.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static boolean contains(String key) {
        return sPrefs.contains(key);
    }

    /**
     * Every key goes through one editor and one apply, so the keys are removed together. Keys that
     * are not stored are ignored, and an empty argument list applies an empty edit.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = sPrefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
