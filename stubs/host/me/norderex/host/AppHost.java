/*
 * The phone's part, for running the app here: starts the server replacement on a loopback port,
 * points the app's settings at it, boots the real LUApplication and LaunchActivity under
 * Robolectric and plays a file of user actions. Not part of the app.
 *
 * Run: mvn -B -q test -Dtest=AppHost -Dhost.actions=stubs/host/example.actions
 * Actions: tap <id> [n], hold <id> [n] (long press), tapText <shown text>, type <id> <text>, back, wait <ms>, screen, push <key=value...>, notification,
 * server <path> (GET on the server's HTTP front, e.g. /test/code?email=a@b.c; "$server" in a typed text is its answer).
 */
package me.norderex.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.notifications.GCMListener;
import me.norderex.norderex.ui.activities.LaunchActivity;
import me.norderex.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** Starts the server replacement before Robolectric creates the application, which connects at once. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            startServer();
        }
    }

    private static Server server;

    /** Starts the server replacement once and points the app's settings at it. */
    public static synchronized void startServer() {
        if (server != null) {
            return;
        }
        try {
            server = new Server();
            server.start(0, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String http = "http://127.0.0.1:" + server.httpPort();
        System.setProperty("norderex.server.host", "127.0.0.1");
        System.setProperty("norderex.server.port", String.valueOf(server.socketPort()));
        System.setProperty("norderex.api.url", http);
        System.setProperty("norderex.iplocation.url", http + "/json");
        // no Facebook here: its profile pictures are asked of this machine, which has none
        System.setProperty("norderex.facebook.graph.url", http);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private int screens;
    private String lastServerAnswer = "";

    @Test
    public void play() throws Exception {
        String file = System.getProperty("host.actions", "stubs/host/example.actions");
        stack.add(Robolectric.buildActivity(LaunchActivity.class).setup());
        requestCodes.add(-1);
        settle(500);
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 3);
            switch (words[0]) {
                case "tap":
                    tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                    break;
                case "hold": // a long press, taken by the view or the nearest parent that handles it
                    View held = find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                    while (!held.performLongClick() && held.getParent() instanceof View) {
                        held = (View) held.getParent();
                    }
                    break;
                case "tapText": // the view showing this text, e.g. a tab
                    tapText(line.substring(8).trim());
                    break;
                case "type":
                    ((TextView) find(words[1], 0)).setText(words.length > 2 ? words[2].replace("$server", lastServerAnswer) : "");
                    break;
                case "server":
                    serverGet(words[1]);
                    break;
                case "back":
                    top().onBackPressed();
                    break;
                case "up":
                    tapNavigation();
                    break;
                case "wait":
                    settle(Long.parseLong(words[1]));
                    break;
                case "screen":
                    screen();
                    break;
                case "push":
                    push(line.substring(4).trim());
                    break;
                case "notification":
                    openNotification();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown action: " + line);
            }
            settle(300);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for a while, so replies from the socket thread reach the screens; follows started and finished activities. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // the phone's clock moves on with the real one, so delayed work and animations run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            computeScroll(top().getWindow().getDecorView());
            followActivities();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        followActivities();
    }

    /** What a drawn frame does for scrolling views: a sliding drawer or list moves on. */
    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void followActivities() {
        followServices();
        while (true) {
            Activity current = top();
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
            if (started != null) {
                // the same start is also on the application's list
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                open(started.intent, started.requestCode);
                continue;
            }
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                open(intent, -1);
                continue;
            }
            if (current.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
                int requestCode = requestCodes.remove(requestCodes.size() - 1);
                finished.pause().stop().destroy();
                if (requestCode >= 0) {
                    shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(current).getResultCode(),
                            shadowOf(current).getResultIntent());
                }
                stack.get(stack.size() - 1).restart().resume();
                continue;
            }
            if (current.isFinishing()) {
                System.out.println("The app has closed.");
            }
            return;
        }
    }

    /** Runs the services the app started (one instance per class, as the system keeps it). */
    private void followServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    service = Robolectric.buildService(type, intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, services.size());
                System.out.println("[service] " + intent.getComponent().getShortClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            System.out.println("(outside the app) " + intent);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
            if (!previous.get().isFinishing()) {
                previous.pause().stop();
            } else {
                stack.remove(stack.size() - 1);
                requestCodes.remove(requestCodes.size() - 1);
                previous.pause().stop().destroy();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
            System.out.println("[screen] " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a dialog goes with the screen that showed it
        if (dialog != null && dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top())) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private View find(String idName, int index) {
        Context context = top();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, id, found);
        }
        if (found.size() <= index) {
            throw new IllegalArgumentException("No visible view " + idName + " #" + index);
        }
        return found.get(index);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    private void tap(String idName, int index) {
        try {
            View view = find(idName, index);
            if (!view.performClick() && view.getParent() instanceof View) {
                ((View) view.getParent()).performClick();
            }
        } catch (IllegalArgumentException e) {
            // a toolbar's menu item
            Context context = top();
            int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            for (View root : roots()) {
                List<View> toolbars = new ArrayList<>();
                collectToolbars(root, toolbars);
                for (View toolbar : toolbars) {
                    if (((Toolbar) toolbar).getMenu().findItem(id) != null) {
                        ((Toolbar) toolbar).getMenu().performIdentifierAction(id, 0);
                        return;
                    }
                }
            }
            throw e;
        }
    }

    private void tapText(String text) {
        for (View root : roots()) {
            View view = findText(root, text);
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view != null) {
                view.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("No visible text " + text);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the toolbar's navigation button (the drawer's hamburger or a back arrow). */
    private void tapNavigation() {
        List<View> toolbars = new ArrayList<>();
        collectToolbars(top().getWindow().getDecorView(), toolbars);
        for (View toolbar : toolbars) {
            for (int i = 0; i < ((Toolbar) toolbar).getChildCount(); i++) {
                View child = ((Toolbar) toolbar).getChildAt(i);
                if (child instanceof android.widget.ImageButton && child.getVisibility() == View.VISIBLE) {
                    child.performClick();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No toolbar navigation button");
    }

    private static void collectToolbars(View view, List<View> found) {
        if (view instanceof Toolbar) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectToolbars(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private void screen() throws Exception {
        Activity activity = top();
        System.out.println("[" + activity.getClass().getSimpleName() + "]");
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            printTexts(roots.get(i), activity);
        }
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            canvas.save();
            canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f * (root == decor ? 0 : 1));
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("host.screens", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[saved " + png.getPath() + "]");
    }

    private static void printTexts(View view, Context context) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            String name = view.getId() > 0 ? context.getResources().getResourceEntryName(view.getId()) : "";
            if (text.length() > 0) {
                System.out.println("  " + name + ": " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  " + name + ": (" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), context);
            }
        }
    }

    /** GETs a path of the server's HTTP front (its /test/ routes: a mailed code, a restart); "$server" types the answer. */
    private void serverGet(String path) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                new java.net.URL(System.getProperty("norderex.api.url") + path).openConnection();
        int code = http.getResponseCode();
        lastServerAnswer = code == 200 ? new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        System.out.println("[server answer] " + code + " " + lastServerAnswer);
    }

    /** A GCM message, as key=value words, to the app's GCMListener. */
    private void push(String pairs) {
        Bundle data = new Bundle();
        for (String pair : pairs.split(" (?=[a-z_]+=)")) {
            int eq = pair.indexOf('=');
            data.putString(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Robolectric.buildService(GCMListener.class).create().get().onMessageReceived("host", data);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("[notification] " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
    }

    /** Taps the latest notification: starts what its intent opens. */
    private void openNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        all.get(all.size() - 1).contentIntent.send();
    }
}
