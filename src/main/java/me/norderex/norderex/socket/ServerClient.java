package me.norderex.norderex.socket;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.util.List;

import me.norderex.norderex.api.Api;
import me.norderex.norderex.utils.Network;
import me.norderex.norderex.utils.Prefs;

import org.json.JSONObject;

/**
 * The one connection to the server: a plain TCP socket carrying one UTF-8 JSON object per line.
 * Requests go out as {"type": T, "params": {...}}. Each incoming line is a flat reply or push,
 * handed to the client that owns the part of its type before the first colon. A reply with an
 * "error" key reaches no parser: its error goes to the listeners instead. run() keeps the
 * connection up, reconnecting after a short delay whenever it is refused or lost.
 */
public class ServerClient implements Runnable {

    public static final String HOST_PROPERTY = "norderex.server.host";
    public static final String PORT_PROPERTY = "norderex.server.port";
    private static final int DEFAULT_PORT = 8080;
    private static final long RECONNECT_DELAY = 2000;
    private static final int CHUNK_SIZE = 16 * 1024;

    private static ServerClient instance = null;

    private final Object mWriteLock = new Object();
    private Socket mSocket;
    private OutputStream mOutput;
    private volatile boolean isConnected = false;
    private boolean isOutage = false;
    private boolean isRunning = false;

    public interface RequestWriteCallback {
        void onWriteProgressChanged(double progress);
        void onWriteFailed(Exception ex);
    }

    public static synchronized ServerClient getInstance() {
        if (instance == null) {
            instance = new ServerClient();
        }
        return instance;
    }

    public boolean isServerConnected() {
        return isConnected;
    }

    /**
     * The connection loop. Only one runs at a time; a second start returns at once.
     */
    @Override
    public void run() {
        synchronized (this) {
            if (isRunning) {
                return;
            }
            isRunning = true;
        }

        while (true) {
            try {
                connect();
                read();
            } catch (Exception e) {
                Log.e("ServerClient", "Connection failed or lost: " + e);
            }
            // Reported once per outage: when the connection is lost or the first attempt fails.
            if (disconnect()) {
                String error = connectionError();
                GlobalClient.getInstance().notifyClientError(error, error, null);
            }

            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                synchronized (this) {
                    isRunning = false;
                }
                return;
            }
        }
    }

    private void connect() throws IOException {
        String host = System.getProperty(HOST_PROPERTY, URI.create(Api.BASE_URL).getHost());
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, String.valueOf(DEFAULT_PORT)));
        Socket socket = new Socket(host, port);
        synchronized (mWriteLock) {
            mSocket = socket;
            mOutput = socket.getOutputStream();
            isConnected = true;
            isOutage = false;
        }
    }

    private void read() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() == 0) {
                continue;
            }
            // A message that cannot be parsed is logged and skipped; the connection stays.
            try {
                route(new JSONObject(line));
            } catch (Exception e) {
                Log.e("ServerClient", "Failed to handle " + line, e);
            }
        }
    }

    /**
     * Closes the socket. True when this ends a connection or the first failed attempt after one.
     */
    private boolean disconnect() {
        synchronized (mWriteLock) {
            boolean report = !isOutage;
            isOutage = true;
            isConnected = false;
            mOutput = null;
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mSocket = null;
            }
            return report;
        }
    }

    /**
     * global:network carries its "error" as its payload, so only GlobalClient reads it.
     */
    private void route(JSONObject response) throws Exception {
        String type = response.getString(BaseClient.TYPE);
        BaseClient client = getClient(type);

        if (!response.isNull(BaseClient.ERROR) && !BaseClient.GLOBAL_NETWORK.equals(type)) {
            GlobalClient.getInstance().notifyClientError(type, response.getString(BaseClient.ERROR), getListeners(client));
        } else if (client != null) {
            client.parseResponse(response);
        }
    }

    private BaseClient getClient(String type) {
        int colon = type.indexOf(':');
        switch (colon < 0 ? type : type.substring(0, colon)) {
            case "user":        return UserClient.getInstance();
            case "chat":        return ChatClient.getInstance();
            case "markers":     return MarkersClient.getInstance();
            case "tickets":     return SupportClient.getInstance();
            case "attachments": return AttachmentClient.getInstance();
            case "global":      return GlobalClient.getInstance();
            case "friends":     return FriendsClient.getInstance();
        }
        return null;
    }

    /**
     * The live listener list (field mListeners) of the client that owns a type, so an error reply
     * also reaches a screen registered only with that client. Null when there is none.
     */
    @SuppressWarnings("unchecked")
    private List<? extends BaseClient.BaseClientListener> getListeners(BaseClient client) {
        if (client == null || client instanceof GlobalClient) {
            return null;
        }
        try {
            Field field = client.getClass().getDeclaredField("mListeners");
            field.setAccessible(true);
            return (List<? extends BaseClient.BaseClientListener>) field.get(client);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * error_no_network when the device has no network, else error_no_connection.
     */
    private String connectionError() {
        Context context = Prefs.getContext();
        if (context != null && !Network.checkConnection(context)) {
            return BaseClient.NETWORK_ERROR;
        }
        return BaseClient.NO_CONNECTION_ERROR;
    }

    public void sendRequest(String type, JSONObject params) {
        sendRequest(type, params, null);
    }

    /**
     * With a callback the request is written in chunks, reporting the share written (0 first,
     * exactly 1.0 last). A request that cannot be written calls onWriteFailed and reports the
     * connection error for its type to the listeners.
     */
    public void sendRequest(String type, JSONObject params, RequestWriteCallback callback) {
        try {
            JSONObject request = new JSONObject();
            request.put(BaseClient.TYPE, type);
            request.put(BaseClient.PARAMS, params != null ? params : new JSONObject());
            byte[] data = (request.toString() + "\n").getBytes("UTF-8");

            synchronized (mWriteLock) {
                if (!isConnected || mOutput == null) {
                    throw new IOException("Not connected to the server");
                }
                if (callback == null) {
                    mOutput.write(data);
                    mOutput.flush();
                } else {
                    callback.onWriteProgressChanged(0);
                    for (int written = 0; written < data.length; ) {
                        int length = Math.min(CHUNK_SIZE, data.length - written);
                        mOutput.write(data, written, length);
                        mOutput.flush();
                        written += length;
                        callback.onWriteProgressChanged(written == data.length ? 1.0 : (double) written / data.length);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ServerClient", "Failed to send " + type + ": " + e);
            if (callback != null) {
                callback.onWriteFailed(e);
            }
            GlobalClient.getInstance().notifyClientError(type, connectionError(), getListeners(getClient(type)));
        }
    }

}
