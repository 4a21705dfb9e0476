/*
 * Makes an account through a Peer, then drives SignInActivity. A wrong password must show the
 * app's wrong-credentials string in the custom dialog, keep the activity open and leave no user
 * set. After the dialog is dismissed, the right password must finish the activity with
 * SIGN_RESULT_OK and fill CurrentUser with the account's id and first name.
 */
package me.norderex.norderex;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import me.norderex.host.AppHost;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.ui.activities.LaunchActivity;
import me.norderex.norderex.ui.activities.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: sign in by e-mail. */
@RunWith(AppHost.Runner.class)
public class SignInJobTest {

    @Test
    public void wrongPasswordShowsTheServersErrorAndTheRightOneSignsIn() throws Exception {
        String email = TestSupport.uniqueEmail("bert");
        long id;
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            // The id from sign-up is kept to compare with CurrentUser once the app has signed in.
            id = peer.signUp(email, "secret1", "Bert", "Brown").id;
        }
        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestSupport.type(activity, R.id.sign_in_email, email);
        TestSupport.type(activity, R.id.sign_in_password, "secret2");
        TestSupport.click(activity, R.id.sign_in_button);
        // The expected message comes from the app's resources, so the check follows its string
        // rather than fixed text.
        final String expected = activity.getString(R.string.error_wrong_credentials);
        TestSupport.waitFor("the server's error", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.custom_dialog_text);
            return dialog.isShowing() && text != null && expected.equals(text.getText().toString());
        });
        assertFalse(activity.isFinishing());
        assertFalse(CurrentUser.getInstance().isInitialized());

        // The error dialog is dismissed before the retry, so the next wait does not match the old
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        TestSupport.type(activity, R.id.sign_in_password, "secret1");
        TestSupport.click(activity, R.id.sign_in_button);
        // activity::isFinishing serves as the wait condition, which a successful sign-in meets by
        // closing the activity.
        TestSupport.waitFor("sign-in", activity::isFinishing);
        assertEquals(LaunchActivity.SIGN_RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, CurrentUser.getInstance().getId());
        assertEquals("Bert", CurrentUser.getInstance().getFirstName());
    }
}
