package me.norderex.norderex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import me.norderex.norderex.ui.activities.SignInActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: waiting for the server's replies on the main looper, signing in through the
 * app's own sign-in screen, and a second person who speaks the socket protocol directly.
 */
public final class TestSupport {

    private static final AtomicLong COUNTER = new AtomicLong(System.nanoTime() % 100000);

    private TestSupport() {
    }

    /** An e-mail address that no other test uses. */
    public static String uniqueEmail(String name) {
        return name + COUNTER.incrementAndGet() + "@example.com";
    }

    /** Runs the main looper, its clock moving on with the real one, until the condition holds; fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("Timed out waiting for " + what);
    }

    /** Runs the main looper for a while, its clock moving on with the real one. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) {
            fail("Nothing handles a click on " + activity.getResources().getResourceEntryName(id));
        }
    }

    /** Opens the screen's photo dialog with the button and answers its gallery request with a red picture of that size. */
    public static void pickFromGallery(Activity activity, int button, int width, int height) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, button);
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.lu_photo_dialog_gallery).performClick();
        idle(300);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Signs the app in through SignInActivity, as a user who has an account; returns the user's id. */
    public static long signIn(String email, String password) {
        final Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.sign_in_email, email);
        type(activity, R.id.sign_in_password, password);
        click(activity, R.id.sign_in_button);
        waitFor("sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return me.norderex.norderex.entity.CurrentUser.getInstance().getId();
    }

    /** GETs a path of the server replacement's HTTP front (e.g. its /test/ routes); returns the body, null on 404. */
    public static String serverGet(String pathAndQuery) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                new java.net.URL(System.getProperty("norderex.api.url") + pathAndQuery).openConnection();
        if (http.getResponseCode() == 404) {
            return null;
        }
        try (java.util.Scanner in = new java.util.Scanner(http.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** As after the app's process restarts: the next CurrentUser.getInstance() reads the stored user afresh. */
    public static void forgetCurrentUser() throws Exception {
        java.lang.reflect.Field instance = me.norderex.norderex.entity.CurrentUser.class.getDeclaredField("instance");
        instance.setAccessible(true);
        me.norderex.norderex.entity.CurrentUser old = (me.norderex.norderex.entity.CurrentUser) instance.get(null);
        if (old != null) {
            me.norderex.norderex.socket.FriendsClient.getInstance().removeListener(old);
            me.norderex.norderex.socket.GlobalClient.getInstance().removeListener(old);
            me.norderex.norderex.socket.UserClient.getInstance().removeListener(old);
        }
        instance.set(null, null);
    }

    /** A second person on the server, speaking the protocol over its own socket. */
    public static class Peer implements AutoCloseable {
        private final Socket socket;
        private final OutputStream out;
        private final List<JSONObject> received = new ArrayList<>();
        public long id;

        public Peer() throws Exception {
            socket = new Socket(System.getProperty("norderex.server.host"),
                    Integer.parseInt(System.getProperty("norderex.server.port")));
            out = socket.getOutputStream();
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        while ((line = in.readLine()) != null) {
                            synchronized (received) {
                                received.add(new JSONObject(line));
                                received.notifyAll();
                            }
                        }
                    } catch (Exception ignored) {
                        // closed
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Signs up (if needed) and signs in; returns this peer. */
        public Peer signUp(String email, String password, String firstName, String lastName) throws Exception {
            request("user:sign:up", new JSONObject().put("username", email).put("password", password)
                    .put("first_name", firstName).put("last_name", lastName).put("gender", 0).put("device_type", 3));
            id = request("user:sign:in", new JSONObject().put("username", email).put("password", password)
                    .put("device_type", 3)).getLong("id");
            return this;
        }

        /** Sends a request and returns its reply (or error reply). */
        public JSONObject request(String type, JSONObject params) throws Exception {
            synchronized (received) {
                received.clear();
            }
            String line = new JSONObject().put("type", type).put("params", params).toString() + "\n";
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return next(type);
        }

        /** Waits for the next message of this type (a reply or a push). */
        public JSONObject next(String type) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            synchronized (received) {
                while (System.currentTimeMillis() < end) {
                    for (JSONObject message : received) {
                        if (type.equals(message.optString("type"))) {
                            received.remove(message);
                            return message;
                        }
                    }
                    received.wait(100);
                }
            }
            throw new AssertionError("No " + type + " reached the peer");
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    /** Sends a request that has no reply (e.g. chat:messages:typing) from the peer. */
    public static void sendOnly(Peer peer, String type, JSONObject params) throws Exception {
        String line = new JSONObject().put("type", type).put("params", params).toString() + "\n";
        peer.out.write(line.getBytes(StandardCharsets.UTF_8));
        peer.out.flush();
    }
}
