/*
 * Tests the settings page, reached by opening MainActivity with gcm_message_type 8. Toggles and
 * the privacy choice are changed in the app and sent when the page is torn down. They are then
 * checked on the server through a Peer of the same account and read back after local settings are
 * cleared. Other tests check that turning notifications off keeps the dependent switch disabled
 * after reopening, and that the support and exit entries start the right activities, with exit
 * leaving no current user.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.Checkable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.ui.activities.LaunchActivity;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.ui.activities.PrivacySettingsActivity;
import me.norderex.norderex.ui.activities.SupportListActivity;
import me.norderex.norderex.utils.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: settings (push switches, who can add me, support, sign out). */
@RunWith(AppHost.Runner.class)
public class SettingsJobTest {

    /** MainActivity opened on its settings screen (drawer position 8). */
    private static ActivityController<MainActivity> openSettings() {
        // The extra value 8 selects the settings page inside MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("gcm_message_type", 8);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The idle lets the page's deferred setup run before the caller reads its views.
        TestSupport.idle(500);
        return controller;
    }

    @Test
    public void switchesAndPrivacyAreSentAndReadBack() throws Exception {
        String email = TestSupport.uniqueEmail("sven");
        try (TestSupport.Peer sameUser = new TestSupport.Peer().signUp(email, "secret1", "Sven", "Dahl")) {
            TestSupport.signIn(email, "secret1");
            ActivityController<MainActivity> main = openSettings();
            final SwitchCompat likes = main.get().findViewById(R.id.settings_likes);
            // A new account starts with like notifications on. One click turns them off, and
            // Settings shows it at once, before anything is sent.
            assertTrue(likes.isChecked());
            likes.performClick();
            assertFalse(Settings.isLikesEnabled());

            Activity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
            // The privacy page starts with "all" checked. Choosing "none" must uncheck it, so the
            // options act as a single choice.
            assertTrue(((Checkable) privacy.findViewById(R.id.settings_who_can_add_to_friends_all)).isChecked());
            TestSupport.click(privacy, R.id.settings_who_can_add_to_friends_none);
            assertTrue(((Checkable) privacy.findViewById(R.id.settings_who_can_add_to_friends_none)).isChecked());
            assertFalse(((Checkable) privacy.findViewById(R.id.settings_who_can_add_to_friends_all)).isChecked());

            // leaving the settings screen sends them
            main.pause().stop().destroy();
            JSONObject onServer = null;
            // Up to 50 polls with 100 ms idles, about five seconds, wait until the server's
            // settings include friendship_rule.
            for (int i = 0; i < 50; i++) {
                onServer = sameUser.request("user:settings:get", new JSONObject()).getJSONObject("settings");
                if (onServer.has("friendship_rule")) {
                    break;
                }
                TestSupport.idle(100);
            }
            assertFalse(onServer.getBoolean("receive_notifications_about_likes"));
            // The "none" choice is stored on the server as friendship_rule 2.
            assertEquals(2, onServer.getInt("friendship_rule"));

            // a fresh copy comes back from the server
            Settings.clear();
            // With local settings cleared, the reopened page can only show likes off if it read
            // them from the server.
            final SwitchCompat shown = openSettings().get().findViewById(R.id.settings_likes);
            TestSupport.waitFor("the server's settings", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !shown.isChecked();
                }
            });
            assertEquals(2, Settings.getWhoCanAddToFriends());
            // New-message notifications were never touched and stay on after the round trip.
            assertTrue(Settings.isNewMessageEnabled());
        }
    }

    @Test
    public void notificationsOffKeepTheirSwitchesDisabledWhenReopened() throws Exception {
        String email = TestSupport.uniqueEmail("olga");
        new TestSupport.Peer().signUp(email, "secret1", "Olga", "Berg").close();
        TestSupport.signIn(email, "secret1");
        ActivityController<MainActivity> main = openSettings();
        // Turning the master notifications switch off disables the new-message switch. The check
        // after reopening proves the disabled state is restored, not only set by the click.
        main.get().findViewById(R.id.settings_get_notifications).performClick();
        assertFalse(main.get().findViewById(R.id.settings_new_message).isEnabled());
        main.pause().stop().destroy();
        assertFalse(openSettings().get().findViewById(R.id.settings_new_message).isEnabled());
    }

    @Test
    public void supportOpensAndSignOutReturnsToWelcome() throws Exception {
        String email = TestSupport.uniqueEmail("sara");
        new TestSupport.Peer().signUp(email, "secret1", "Sara", "Lind").close();
        TestSupport.signIn(email, "secret1");
        MainActivity main = openSettings().get();
        TestSupport.click(main, R.id.settings_tech);
        TestSupport.idle(300);
        // getNextStartedActivity consumes the recorded start, so the later check sees only the
        // activity started by exit.
        assertEquals(SupportListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestSupport.click(main, R.id.settings_exit);
        TestSupport.idle(300);
        // Exit asks for confirmation in the custom dialog, and its ok button performs the
        // sign-out.
        android.view.View exit = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button);
        exit.performClick();
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // After confirmation, LaunchActivity is started, MainActivity finishes and CurrentUser is
        // no longer initialized.
        assertFalse(CurrentUser.getInstance().isInitialized());
        // the welcome screen stays (it does not go on to the main screen)
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertFalse(launch.isFinishing());
    }
}
