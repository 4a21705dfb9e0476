/*
 * Robolectric tests of the start flow: with no user in memory, LaunchActivity stays open, shows
 * its five entry controls, and its privacy link starts PrivacyActivity, which displays the policy
 * string. With a user signed in earlier, a fresh LaunchActivity finishes and hands over to
 * MainActivity with CurrentUser already filled. The account is made through a separate Peer
 * connection, and the app then signs in through TestSupport.signIn.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import me.norderex.host.AppHost;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.ui.activities.LaunchActivity;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.ui.activities.PrivacyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the welcome screen on first start, its privacy policy; a stored user goes straight to the main screen. */
@RunWith(AppHost.Runner.class)
public class LaunchJobTest {

    @Test
    public void firstStartShowsTheWelcomeScreenAndItsPrivacyPolicy() throws Exception {
        // Clears the in-memory user so that an earlier test's sign-in cannot make the launch
        // screen forward.
        TestSupport.forgetCurrentUser();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Not finishing means the activity keeps the welcome screen instead of forwarding.
        assertFalse(launch.isFinishing());
        for (int id : new int[] {R.id.launch_fb_button, R.id.launch_vk_button, R.id.launch_login_button,
                R.id.launch_registration_button, R.id.launch_privacy}) {
            assertTrue(launch.findViewById(id).isShown());
        }
        // Nothing was started during setup, so no redirect happened.
        assertNull(shadowOf(launch).getNextStartedActivity());

        TestSupport.click(launch, R.id.launch_privacy);
        Intent intent = shadowOf(launch).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the intent, so PrivacyActivity is built from it here.
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        assertEquals(privacy.getString(R.string.privacy_policy_text),
                ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainScreenAfterARestart() throws Exception {
        TestSupport.forgetCurrentUser();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        String email = TestSupport.uniqueEmail("lena");
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", "Lena", "Lund");
        }
        // The returned id is compared after the restart.
        long id = TestSupport.signIn(email, "secret1");

        // Clearing again after sign-in models a restart. The test relies on forgetCurrentUser
        // leaving stored data in place, because the new LaunchActivity still finds this user.
        TestSupport.forgetCurrentUser();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Finishing, together with MainActivity as the next started activity, is the redirect.
        assertTrue(launch.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, CurrentUser.getInstance().getId());
        assertEquals("Lena", CurrentUser.getInstance().getFirstName());
        // the stored credentials sign it in again
        TestSupport.waitFor("the stored user's sign-in", () -> CurrentUser.getInstance().isAuthorized());
    }
}
