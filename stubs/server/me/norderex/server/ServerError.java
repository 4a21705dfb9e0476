package me.norderex.server;

/** Server replacement: an error reply; the key names one of the app's string resources (error_*). */
public class ServerError extends Exception {
    public final String key;

    public ServerError(String key) {
        super(key);
        this.key = key;
    }
}
