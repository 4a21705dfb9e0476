/*
 * The phone's part, for running the app here: starts the server replacement on a loopback port,
 * points the app's settings at it, boots the real LUApplication and LaunchActivity under
 * Robolectric and plays a file of user actions. Not part of the app.
 *
 * Run: mvn -B -q test -Dtest=AppHost -Dhost.actions=stubs/host/example.actions
 * Actions: tap <id> [n], hold <id> [n] (long press), tapText <shown text>, type <id>|dialog <text>, done <id>, select <id> <n>,
 * scroll <id>, refresh <id>, swipe <id>, pin <n>, back, up, wait <ms>, screen, push <key=value...>, notification, tokenRefresh,
 * facebook|vk <id> <first> <last> [friend ids...], pick <colour>, fix <latitude> <longitude>,
 * server <path> (GET on the server's HTTP front, e.g. /test/code?email=a@b.c; "$server" in a typed text is its answer).
 */
package me.norderex.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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

    /** The phone's media store, as far as a camera start asks it: a file handed to the camera is scanned and keeps its Uri. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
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
    /** The latest request for a picture that left the app (gallery or camera), and the screen that made it. */
    private org.robolectric.shadows.ShadowActivity.IntentForResult pictureRequest;
    private Activity pictureAsker;
    private int pictures;

    @Test
    public void play() throws Exception {
        String file = System.getProperty("host.actions", "stubs/host/example.actions");
        // frames are drawn, as on the phone: a view animation ends and tells its view (a pulled refresh layout refreshes then)
        org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true);
        // the phone has a camera app
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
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
                case "type": // "dialog" for the top dialog's only text field
                    View field = "dialog".equals(words[1]) ? dialogField() : find(words[1], 0);
                    ((TextView) field).setText(words.length > 2 ? words[2].replace("$server", lastServerAnswer) : "");
                    break;
                case "done": // the keyboard's Done
                    ((TextView) find(words[1], 0)).onEditorAction(EditorInfo.IME_ACTION_DONE);
                    break;
                case "select": // the n-th entry of a spinner's popup
                    ((AdapterView<?>) find(words[1], 0)).setSelection(Integer.parseInt(words[2]));
                    break;
                case "scroll":
                    scroll(find(words[1], 0));
                    break;
                case "refresh":
                    refresh(find(words[1], 0));
                    break;
                case "swipe":
                    ViewPager pager = (ViewPager) find(words[1], 0);
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                    break;
                case "pin":
                    tapPin(Integer.parseInt(words[1]));
                    break;
                case "facebook": // the accounts signed in on the phone
                    String[] facebook = line.split(" +");
                    com.facebook.StandInAccount.set(facebook[1], facebook[2], facebook[3], Arrays.copyOfRange(facebook, 4, facebook.length));
                    break;
                case "vk":
                    String[] vk = line.split(" +");
                    com.vk.sdk.StandInAccount.set(Long.parseLong(vk[1]), vk[2], vk[3],
                            Arrays.stream(vk, 4, vk.length).mapToLong(Long::parseLong).toArray());
                    break;
                case "pick":
                    pick(words[1]);
                    break;
                case "fix":
                    fix(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                    break;
                case "tokenRefresh":
                    tokenRefresh();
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
            // every start is on this list, the newest last: a back stack (a notification's) opens from its first screen
            List<org.robolectric.shadows.ShadowActivity.IntentForResult> starts = new ArrayList<>();
            org.robolectric.shadows.ShadowActivity.IntentForResult started;
            while ((started = shadowOf(current).getNextStartedActivityForResult()) != null) {
                starts.add(0, started);
                // the same start is also on the application's list
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            for (org.robolectric.shadows.ShadowActivity.IntentForResult start : starts) {
                String type = start.intent.getType();
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(start.intent.getAction())) {
                    allow(current, start.intent);
                } else {
                    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(start.intent.getAction()) || type != null && type.startsWith("image/")) {
                        pictureRequest = start;
                        pictureAsker = current;
                    }
                    open(start.intent, start.requestCode);
                }
            }
            if (!starts.isEmpty()) {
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
        // the system destroys a service that stopped itself; a later start makes a new one
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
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

    /** The user taps Allow: the permissions are granted and the answer goes back to the screen that asked. */
    private static void allow(Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        System.out.println("[allowed] " + Arrays.toString(names));
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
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
        // a dialog goes with the screen that showed it (its context)
        Context screen = dialog != null ? dialog.getContext() : null;
        while (screen instanceof android.content.ContextWrapper && !(screen instanceof Activity)) {
            screen = ((android.content.ContextWrapper) screen).getBaseContext();
        }
        if (dialog != null && dialog.isShowing() && (!(screen instanceof Activity) || screen == top())) {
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

    /** The top dialog's (first) text field. */
    private static View dialogField() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> fields = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collectFields(dialog.getWindow().getDecorView(), fields);
        }
        if (fields.isEmpty()) {
            throw new IllegalArgumentException("No text field in a dialog");
        }
        return fields.get(0);
    }

    private static void collectFields(View view, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE || offPage(view)) {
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

    /** A pager's page that is not shown: it is laid out beside the pager, off the screen. */
    private static boolean offPage(View view) {
        return view.getParent() instanceof ViewPager && !view.getGlobalVisibleRect(new Rect());
    }

    private void tap(String idName, int index) {
        try {
            View view = find(idName, index);
            // a switch or check box toggles on a click, though nothing listens: a changed state is handled
            boolean checked = view instanceof Checkable && ((Checkable) view).isChecked();
            boolean handled = view.performClick() || view instanceof Checkable && ((Checkable) view).isChecked() != checked;
            if (!handled && !(view.getParent() instanceof View && ((View) view.getParent()).performClick())) {
                // nothing listens there: a finger on its (first item's) middle reaches what is drawn there (e.g. a message's photo)
                View spot = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 ? ((ViewGroup) view).getChildAt(0) : view;
                int[] at = new int[2];
                spot.getLocationInWindow(at);
                touch(view.getRootView(), at[0] + spot.getWidth() / 2f, at[1] + spot.getHeight() / 2f);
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
        if (view.getVisibility() != View.VISIBLE || offPage(view)) {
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

    /** A short tap of a finger on the view at (x, y). */
    private static void touch(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger on the view: down at (x, y), in steps to (toX, toY), up there after a pause (no fling). */
    private static void drag(View view, float x, float y, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Drags the list towards its end (the top of a reversed one) until it goes no further. */
    private static void scroll(View list) {
        boolean reversed = list instanceof RecyclerView && ((RecyclerView) list).getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) ((RecyclerView) list).getLayoutManager()).getReverseLayout();
        float x = list.getWidth() / 2f;
        float from = list.getHeight() * (reversed ? 0.2f : 0.8f);
        float to = list.getHeight() * (reversed ? 0.8f : 0.2f);
        int drags = 0;
        do {
            drag(list, x, from, x, to);
        } while (list.canScrollVertically(reversed ? -1 : 1) && ++drags < 100);
    }

    /** Pulls the refresh layout down (up, for the app's bottom one) far enough to refresh. */
    private static void refresh(View layout) {
        float pull = 200 * layout.getResources().getDisplayMetrics().density;
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        drag(layout, x, y, x, layout instanceof SwipeRefreshLayout ? y + pull : y - pull);
    }

    /** Taps the n-th pin (or cluster) on the visible map, counted from the left. */
    private void tapPin(int index) {
        SupportMapFragment fragment = mapFragment(((FragmentActivity) top()).getSupportFragmentManager().getFragments());
        if (fragment == null) {
            throw new IllegalArgumentException("No visible map");
        }
        GoogleMap map = fragment.getMap();
        View view = fragment.getView();
        List<Point> pins = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            if (point.x >= 0 && point.x < view.getWidth() && point.y > 0 && point.y <= view.getHeight()) {
                pins.add(point);
            }
        }
        if (pins.size() <= index) {
            throw new IllegalArgumentException("No pin #" + index + " of " + pins.size());
        }
        pins.sort(Comparator.comparingInt(point -> point.x));
        Point pin = pins.get(index);
        // the pin's point is the bottom middle of its icon
        touch(view, pin.x, pin.y - 1);
    }

    private static SupportMapFragment mapFragment(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof SupportMapFragment && fragment.isVisible()) {
                return (SupportMapFragment) fragment;
            }
            SupportMapFragment inner = fragment.isAdded() ? mapFragment(fragment.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Answers the latest picture request that left the app with a solid picture in that colour, in a file the app reads. */
    private void pick(String colour) throws Exception {
        if (pictureRequest == null) {
            throw new IllegalStateException("No picture was asked for");
        }
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(colour));
        // a camera writes where the app tells it to; a gallery hands back its own file
        Uri output = pictureRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = output != null ? new File(output.getPath())
                : new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + ++pictures + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pictureAsker).receiveResult(pictureRequest.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        pictureRequest = null;
    }

    /** A GPS fix, as the phone's LocationManager reports it. */
    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** The push token changed: the system starts the app's service for the InstanceID action. */
    private static void tokenRefresh() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        app.startService(intent.setClassName(app, service.serviceInfo.name));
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
        if (view.getVisibility() != View.VISIBLE || offPage(view)) {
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

    /** Taps the newest notification: starts what its intent opens. */
    private void openNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification newest = null;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (newest == null || notification.when >= newest.when) {
                newest = notification;
            }
        }
        // the system starts a back stack's screens as one task, the first at the bottom
        Intent[] intents = shadowOf(newest.contentIntent).getSavedIntents();
        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivities(intents);
    }
}
