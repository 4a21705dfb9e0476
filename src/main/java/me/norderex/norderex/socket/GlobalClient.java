package me.norderex.norderex.socket;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.LUApplication;
import me.norderex.norderex.utils.Utils;

import org.json.JSONObject;

/**
 * Singleton for the "global:*" messages and the error channel. Every screen and CurrentUser
 * registers here, so connection errors, error replies and the server settings reach them all.
 * Listeners are called on the main thread.
 */
public class GlobalClient extends BaseClient {

    private static GlobalClient instance = null;

    private final List<BaseClientListener> mListeners = new ArrayList<>();

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized GlobalClient getInstance() {
        if (instance == null) {
            instance = new GlobalClient();
        }
        return instance;
    }

    public void addListener(BaseClientListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(BaseClientListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private List<BaseClientListener> listenersCopy() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners);
        }
    }

    @Override
    public void parseResponse(JSONObject response) throws Exception {
        String type = response.getString(TYPE);

        switch (type) {
            case GLOBAL_SETTINGS:   parseSettings(response);    break;
            case GLOBAL_NETWORK:    parseNetwork(response);     break;
        }
    }

    /**
     * The server sends its version on every connect. A version other than the app's is stored and
     * reported as error_server_version; a matching one tells the listeners to sign in again.
     */
    private void parseSettings(JSONObject response) throws Exception {
        int version = response.getInt(SERVER_VERSION);
        Utils.setServerVersion(version);

        if (version != LUApplication.SERVER_VERSION) {
            notifyClientError(SERVER_VERSION_ERROR, SERVER_VERSION_ERROR, null);
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BaseClientListener listener : listenersCopy()) {
                    listener.onClientSettings();
                }
            }
        });
    }

    private void parseNetwork(JSONObject response) throws Exception {
        if (!response.isNull(ERROR)) {
            String error = response.getString(ERROR);
            notifyClientError(error, error, null);
        }
    }

    /**
     * Calls onClientError(type, error) on the main thread on every listener of this client and on
     * the extra list (the live listener list of the client that owns the type, read under its own
     * lock), each listener once.
     */
    public void notifyClientError(final String type, final String error,
                                  final List<? extends BaseClientListener> extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BaseClientListener> listeners = listenersCopy();
                List<BaseClientListener> extraCopy = new ArrayList<>();
                if (extra != null) {
                    synchronized (extra) {
                        extraCopy.addAll(extra);
                    }
                }
                for (BaseClientListener listener : extraCopy) {
                    boolean known = false;
                    for (BaseClientListener added : listeners) {
                        known |= added == listener;
                    }
                    if (!known) {
                        listeners.add(listener);
                    }
                }
                for (BaseClientListener listener : listeners) {
                    listener.onClientError(type, error);
                }
            }
        });
    }

}
