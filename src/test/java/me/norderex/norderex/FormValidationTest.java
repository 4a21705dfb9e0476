/*
 * Checks that the sign-in and sign-up forms reject bad input on the phone. After a failed submit,
 * the field at fault reports itself invalid, the activity stays open and no progress dialog is
 * left showing. Mending the field then lets the same form submit and finish. The sign-up case also
 * shows that the repeat-password check runs again whenever the first password changes.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import me.norderex.host.AppHost;
import me.norderex.norderex.text.ValidationEditText;
import me.norderex.norderex.ui.activities.SignInActivity;
import me.norderex.norderex.ui.activities.SignUpActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sign-in and sign-up forms: an invalid field is marked, nothing is sent, and the form stays usable to mend it. */
@RunWith(AppHost.Runner.class)
public class FormValidationTest {

    /**
     * Reads the latest dialog Robolectric recorded; null means no dialog was shown, and a shown
     * dialog that was later dismissed does not count.
     */
    private static boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void signInWithAShortPasswordSendsNothingUntilItIsMended() throws Exception {
        String email = TestSupport.uniqueEmail("cleo");
        // The account is created on the server through a peer so that the mended attempt has a
        // real password to match; closing the peer leaves the app itself signed out.
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", "Cleo", "Cole");
        }
        Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestSupport.type(activity, R.id.sign_in_email, email);
        TestSupport.type(activity, R.id.sign_in_password, "short");
        TestSupport.click(activity, R.id.sign_in_button);
        // Fixed pause: nothing should be sent, so there is no event to wait for, only time for a
        // wrongly sent request to show itself.
        TestSupport.idle(500);
        assertFalse(((ValidationEditText) activity.findViewById(R.id.sign_in_password)).isValid());
        assertFalse(activity.isFinishing());
        // no progress dialog that nothing would ever close covers the form
        assertFalse(progressShowing());

        // The same open activity is reused, which proves the form is still usable after the
        // rejected submit.
        TestSupport.type(activity, R.id.sign_in_password, "secret1");
        TestSupport.click(activity, R.id.sign_in_button);
        TestSupport.waitFor("sign-in", activity::isFinishing);
    }

    @Test
    public void signUpWithADifferentRepeatedPasswordSendsNothing() {
        Activity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TestSupport.type(activity, R.id.sign_up_email, TestSupport.uniqueEmail("dora"));
        TestSupport.type(activity, R.id.sign_up_password, "secret1");
        TestSupport.type(activity, R.id.sign_up_repeat_password, "secret2");
        TestSupport.type(activity, R.id.sign_up_first_name, "Dora");
        TestSupport.click(activity, R.id.sign_up_button);
        TestSupport.idle(500);
        assertFalse(((ValidationEditText) activity.findViewById(R.id.sign_up_repeat_password)).isValid());
        assertFalse(progressShowing());

        TestSupport.type(activity, R.id.sign_up_repeat_password, "secret1");
        // No submit comes between typing and this check, so the match is validated as the text
        // changes.
        assertTrue(((ValidationEditText) activity.findViewById(R.id.sign_up_repeat_password)).isValid());
        // the first field changed afterwards: the two differ again
        TestSupport.type(activity, R.id.sign_up_password, "secret3");
        assertFalse(((ValidationEditText) activity.findViewById(R.id.sign_up_repeat_password)).isValid());
        // Restoring the first password brings the two fields back in line, so the submit that
        // follows goes through.
        TestSupport.type(activity, R.id.sign_up_password, "secret1");
        TestSupport.click(activity, R.id.sign_up_button);
        TestSupport.waitFor("sign-up", activity::isFinishing);
    }
}
