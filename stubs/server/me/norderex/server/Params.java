package me.norderex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Server replacement: reading request params (absent or JSON null reads as the default). */
final class Params {
    private Params() {
    }

    static boolean has(JsonObject p, String key) {
        return p != null && p.has(key) && !p.get(key).isJsonNull();
    }

    static String str(JsonObject p, String key) {
        if (!has(p, key)) {
            return null;
        }
        JsonElement e = p.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long lng(JsonObject p, String key, long def) {
        if (!has(p, key)) {
            return def;
        }
        try {
            return p.get(key).getAsLong();
        } catch (RuntimeException e) {
            return def;
        }
    }

    static int integer(JsonObject p, String key, int def) {
        if (!has(p, key)) {
            return def;
        }
        try {
            return p.get(key).getAsInt();
        } catch (RuntimeException e) {
            return def;
        }
    }

    static JsonArray array(JsonObject p, String key) {
        if (has(p, key) && p.get(key).isJsonArray()) {
            return p.getAsJsonArray(key);
        }
        return new JsonArray();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
