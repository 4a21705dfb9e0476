/*
 * Drives MarkerActivity's "more" actions against the running server and checks the results from
 * the server's side through a second, separately signed-up peer, not only through the app's
 * screens. The public static helpers are shared with other test classes. A test signs a user in,
 * creates or fetches a marker, opens its activity, uses action to open the dialog and tap one
 * entry, and then waits on the local store or asks a peer what the server holds. The complaint
 * test captures standard output for its whole run, looks there for the abuse line, and restores
 * the stream in finally.
 */
package me.norderex.norderex;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.enums.MarkerDuration;
import me.norderex.norderex.enums.MarkerType;
import me.norderex.norderex.enums.MarkerVisibility;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.ui.activities.MarkerActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: delete my marker; complain about another's; paying for mine stays unpaid (the billing stand-in). */
@RunWith(AppHost.Runner.class)
public class MarkerActionsJobTest {

    /** The signed-in app user puts a marker; returns it as the app stored it. */
    public static Marker myMarker(String text) throws Exception {
        // Puts a HELP marker at a fixed point with no friends and an empty photo. The test reads
        // no result from this call; it waits below until the marker shows up in the local store.
        MarkersClient.getInstance().putMarker(new LatLng(55.7, 37.6), text, MarkerType.HELP, MarkerDuration.ENDLESS,
                MarkerVisibility.ALL, new ArrayList<Long>(), "");
        TestSupport.waitFor("my marker", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls until the local DAO has any last marker for the current user id.
                return DB.getMarkerDao().getLastUserMarker(CurrentUser.getInstance().getId()) != null;
            }
        });
        // Reads the marker again after the wait, so the returned entity carries the id the app
        // stored.
        return DB.getMarkerDao().getLastUserMarker(CurrentUser.getInstance().getId());
    }

    /** Opens MarkerActivity for the marker (for tests outside this package). */
    public static MarkerActivity openMarkerOf(long id) {
        // Delegates to MapJobTest, so tests in other packages can open a marker through this
        // public helper.
        return MapJobTest.openMarker(id);
    }

    /** Signs a new user in as the start does (CurrentUser listening first, so the app gets authorised). */
    public static void signInNewUser(String name) throws Exception {
        CurrentUser.getInstance().init(RuntimeEnvironment.getApplication());
        MapJobTest.signInNewUser(name);
    }

    /** Opens MarkerActivity for the marker and waits, as a user would, until its card shows the owner. */
    public static MarkerActivity openFilled(long id, final String owner) {
        // Polls the marker_name view until it equals owner, which is the sign that the card has
        // been filled.
        final MarkerActivity activity = MapJobTest.openMarker(id);
        TestSupport.waitFor("the owner on the marker card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return owner.equals(((TextView) activity.findViewById(R.id.marker_name)).getText().toString());
            }
        });
        // Gives queued work another 300 ms after the name appears, before callers start tapping.
        TestSupport.idle(300);
        return activity;
    }

    /** Opens the marker's "more" dialog and taps one of its actions. */
    public static void action(MarkerActivity activity, int actionId) {
        TestSupport.click(activity, R.id.marker_more);
        TestSupport.idle(300);
        // The dialog is looked up only after the 300 ms idle, so the tap has had time to show it.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The failure message names whatever dialog is latest, which may be null or an earlier
        // dialog.
        if (!(dialog instanceof me.norderex.norderex.dialogs.MarkerDialog)) {
            throw new AssertionError("The marker's actions are not shown but " + dialog);
        }
        // actionId must be a view inside MarkerDialog; otherwise findViewById returns null and
        // performClick throws a NullPointerException.
        dialog.findViewById(actionId).performClick();
        TestSupport.idle(300);
    }

    /** markers:get as another person sees it. */
    public static JSONObject asSeenByPeer(long id) throws Exception {
        // Each call signs up a new viewer under TestSupport.uniqueEmail. Try-with-resources closes
        // the peer even when the request throws.
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(TestSupport.uniqueEmail("viewer"), "secret1", "View", "Er");
            // Callers read flags such as is_paid and is_deleted from the marker object in the
            // markers:get reply.
            return peer.request("markers:get", new JSONObject().put("id", id)).getJSONObject("marker");
        }
    }

    @Test
    public void payingStaysUnpaidAndDeletingRemovesIt() throws Exception {
        MapJobTest.signInNewUser("dora");
        final Marker marker = myMarker("Selling a bike");
        MarkerActivity activity = MapJobTest.openMarker(marker.getId());

        action(activity, R.id.marker_actions_paid);
        TestSupport.idle(1000);
        // After the paid action and a second of idling, another viewer still sees is_paid as
        // false.
        assertFalse(asSeenByPeer(marker.getId()).getBoolean("is_paid"));

        action(activity, R.id.marker_actions_delete);
        // Delete asks for confirmation in a custom dialog, and its OK button must be tapped before
        // the deletion goes out.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        TestSupport.waitFor("the deletion", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The local row is gone first; the peer is asked only afterwards. The server still
                // returns the marker to the peer, with is_deleted set.
                return DB.getMarkerDao().getMarkerById(marker.getId()) == null;
            }
        });
        assertTrue(asSeenByPeer(marker.getId()).getBoolean("is_deleted"));
    }

    /**
     * Depth-first search that checks the view itself before its children, in index order, and
     * returns the first EditText or null if there is none.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void complaintReachesTheServer() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // The autoflush flag pushes each println straight into the buffer that the poll below
        // reads.
        System.setOut(new PrintStream(out, true));
        try {
            // The marker is created by a peer account before the app user signs in, so it is
            // someone else's marker.
            final long id = MapJobTest.peerMarker(55.7, 37.6, "Buy cheap watches");
            signInNewUser("carl");
            MapJobTest.fetched(id);
            MarkerActivity activity = openFilled(id, "Petr Petrov");
            action(activity, R.id.marker_actions_complain);
            // The complain action shows a support-library AlertDialog; if another dialog is the
            // latest one, the cast throws ClassCastException.
            android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The reason field is found by walking the dialog's view tree.
            editText(alert.getWindow().getDecorView()).setText("spam");
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("the complaint", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The expected line joins the marker id, the current user's id and the reason
                    // typed above.
                    return out.toString().contains("abuse on marker " + id + " by user "
                            + CurrentUser.getInstance().getId() + ": spam");
                }
            });
        } finally {
            // Restores the original stream even when the wait or an assertion throws, so later
            // output prints normally.
            System.setOut(original);
        }
    }
}
