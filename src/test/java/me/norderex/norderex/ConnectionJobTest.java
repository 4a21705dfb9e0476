/*
 * Tests how the app reacts to a test server that is restarted through HTTP calls to /test/restart.
 * The first test makes a wrong sign-in and then a correct one, takes the server down, and expects
 * the no-connection text on the main screen. Once the server is back, a fresh peer must see the
 * app user's last_online as 0. The second test announces a server version one above the app's and
 * expects the version error dialog. The shows helper searches a view tree depth-first for a
 * visible TextView carrying exactly the given text.
 */
package me.norderex.norderex;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import me.norderex.host.AppHost;
import me.norderex.norderex.ui.activities.LaunchActivity;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.ui.activities.SignInActivity;

import static org.junit.Assert.assertEquals;

/** Job 27: the server goes down (the error shows), comes back (the app signs in again), announces a newer version. */
@RunWith(AppHost.Runner.class)
public class ConnectionJobTest {

    private static boolean shows(View view, String text) {
        // isShown also requires every ancestor to be visible, so hidden copies of the text don't
        // count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theAppSignsInAgainWhenTheServerIsBack() throws Exception {
        // Starts with no user signed in.
        TestSupport.forgetCurrentUser();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        String email = TestSupport.uniqueEmail("ida");
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", "Ida", "Ivy");
        }
        // a wrong password first: its error clears the user
        final android.app.Activity wrong = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestSupport.type(wrong, R.id.sign_in_email, email);
        TestSupport.type(wrong, R.id.sign_in_password, "secret2");
        TestSupport.click(wrong, R.id.sign_in_button);
        // Waits only for the error dialog's text view to exist; its text is not checked.
        TestSupport.waitFor("the error", () -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_text) != null);
        final long id = TestSupport.signIn(email, "secret1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The restart keeps the server down for the requested span; the idle of 5000 below
        // outlasts that value.
        TestSupport.serverGet("/test/restart?down=4000");
        final String error = main.getString(R.string.error_no_connection);
        TestSupport.waitFor("the connection error", () -> shows(main.findViewById(R.id.main_coordinator), error));

        TestSupport.idle(5000);
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(TestSupport.uniqueEmail("jon"), "secret1", "Jon", "Jay");
            // The test takes last_online of 0 as online: the app has reconnected and signed in
            // again without help.
            TestSupport.waitFor("the app online again", () -> {
                return peer.request("user:profile:show", new JSONObject().put("id", new JSONArray().put(id)))
                        .getJSONArray("profiles").getJSONObject(0).getLong("last_online") == 0;
            });
        }
    }

    @Test
    public void aNewerServerVersionShowsTheVersionError() throws Exception {
        TestSupport.forgetCurrentUser();
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // One above the app's SERVER_VERSION, so the app sees a newer server.
        TestSupport.serverGet("/test/restart?down=0&version=" + (LUApplication.SERVER_VERSION + 1));
        final String error = launch.getString(R.string.error_server_version);
        TestSupport.waitFor("the version error", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog is null before any dialog has opened; the search covers the dialog's
            // whole decor view.
            return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), error);
        });
        // Restarts with the default version so later tests face a matching server.
        TestSupport.serverGet("/test/restart?down=0");
    }
}
