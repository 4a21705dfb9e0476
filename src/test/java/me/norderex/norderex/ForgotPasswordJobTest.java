/*
 * Drives the forgot-password screen end to end against a live server. A peer connection creates
 * the account, and the app requests a code. The test reads that code from a server test endpoint
 * and tries a copy one character short, then the real code. It sets a new password and checks that
 * the app signs in as the same user. A second peer sign-in with the new password proves the server
 * stored it, and each step waits on what the screen shows, so typing and clicking must happen in
 * this order.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

import me.norderex.host.AppHost;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.text.ValidationEditText;
import me.norderex.norderex.ui.activities.ForgotPasswordActivity;
import me.norderex.norderex.ui.activities.LaunchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: forgot password: a code is mailed, checked (7 characters), a new password is set and the user signed in. */
@RunWith(AppHost.Runner.class)
public class ForgotPasswordJobTest {

    @Test
    public void aMailedCodeSetsANewPasswordAndSignsIn() throws Exception {
        String email = TestSupport.uniqueEmail("emil");
        long id;
        // The peer is closed straight after sign-up so that only the app's own session remains;
        // only the new account's id is kept for the later comparisons.
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            id = peer.signUp(email, "secret1", "Emil", "Eck").id;
        }
        final Activity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        TestSupport.type(activity, R.id.forgot_password_email, email);
        TestSupport.click(activity, R.id.forgot_password_request_code);
        TestSupport.waitFor("the code field", () -> activity.findViewById(R.id.forgot_password_code).isShown());
        // The email is URL-encoded because the address holds "@" and possibly other reserved
        // characters that would otherwise change the query string.
        String code = TestSupport.serverGet("/test/code?email=" + URLEncoder.encode(email, "UTF-8"));
        assertEquals(7, code.length());

        // six characters are not a code: nothing is sent
        TestSupport.type(activity, R.id.forgot_password_code, code.substring(1));
        TestSupport.click(activity, R.id.forgot_password_test_code);
        // A fixed pause rather than a wait: the test proves that something did not happen, so it
        // can only give the app time to act and then check that the password field stayed hidden.
        TestSupport.idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.forgot_password_password).getVisibility());

        TestSupport.type(activity, R.id.forgot_password_code, code);
        TestSupport.click(activity, R.id.forgot_password_test_code);
        TestSupport.waitFor("the new password fields", () -> activity.findViewById(R.id.forgot_password_password).isShown());
        TestSupport.type(activity, R.id.forgot_password_password, "better1");
        TestSupport.type(activity, R.id.forgot_password_repeat_password, "better1");
        // the password changed after its repeat: the repeat no longer matches until it is typed again
        TestSupport.type(activity, R.id.forgot_password_password, "better2");
        assertFalse(((ValidationEditText) activity.findViewById(R.id.forgot_password_repeat_password)).isValid());
        TestSupport.type(activity, R.id.forgot_password_repeat_password, "better2");
        TestSupport.click(activity, R.id.forgot_password_consume_code);
        // A finished sign-in closes the activity, so isFinishing marks the end of the whole
        // consume-and-sign-in chain.
        TestSupport.waitFor("sign-in with the new password", activity::isFinishing);
        assertEquals(LaunchActivity.SIGN_RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, CurrentUser.getInstance().getId());
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            JSONObject reply = peer.request("user:sign:in", new JSONObject().put("username", email)
                    .put("password", "better2").put("device_type", 3));
            // Passing the reply text as the assertion message puts the server's answer in the
            // failure if the id differs.
            assertTrue(reply.toString(), reply.optLong("id") == id);
        }
    }
}
