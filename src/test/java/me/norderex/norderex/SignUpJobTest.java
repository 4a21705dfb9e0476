package me.norderex.norderex;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.ui.activities.SignUpActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: sign up by e-mail. */
@RunWith(AppHost.Runner.class)
public class SignUpJobTest {

    @Test
    public void validFormCreatesTheAccountAndSignsIn() throws Exception {
        final Activity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String email = TestSupport.uniqueEmail("anna");
        TestSupport.type(activity, R.id.sign_up_email, email);
        TestSupport.type(activity, R.id.sign_up_password, "secret1");
        TestSupport.type(activity, R.id.sign_up_repeat_password, "secret1");
        TestSupport.type(activity, R.id.sign_up_first_name, "Anna");
        TestSupport.click(activity, R.id.sign_up_button);
        TestSupport.waitFor("the signed-up user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(CurrentUser.getInstance().getId() > 0);
        assertTrue(CurrentUser.getInstance().isInitialized());
        // and the server knows the account: signing in again works
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            assertTrue(peer.request("user:sign:in", new org.json.JSONObject().put("username", email)
                    .put("password", "secret1").put("device_type", 3)).getLong("id") > 0);
        }
    }

    @Test
    public void invalidFormSendsNothing() {
        Activity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TestSupport.type(activity, R.id.sign_up_email, "not an address");
        TestSupport.type(activity, R.id.sign_up_password, "secret1");
        TestSupport.type(activity, R.id.sign_up_repeat_password, "secret1");
        TestSupport.type(activity, R.id.sign_up_first_name, "Anna");
        TestSupport.click(activity, R.id.sign_up_button);
        TestSupport.idle(1000);
        assertFalse(activity.isFinishing());
    }
}
