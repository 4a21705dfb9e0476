package me.norderex.norderex;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import me.norderex.host.AppHost;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.ui.activities.LaunchActivity;
import me.norderex.norderex.ui.activities.MainActivity;
import me.norderex.norderex.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: Facebook and VK: a new person is signed up with the friends that are registered; a known one is signed in. */
@RunWith(AppHost.Runner.class)
public class SocialSignJobTest {

    /** From the welcome screen, taps the button and waits for the main screen; returns the signed-in id. */
    private static long signWith(int button) throws Exception {
        Utils.clearUserPrefs();
        TestSupport.forgetCurrentUser();
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        final Activity launch = controller.get();
        TestSupport.click(launch, button);
        TestSupport.waitFor("the main screen", () -> {
            // the clock moves on too, for Picasso's delayed batch with the (unreachable) Facebook photo
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return launch.isFinishing();
        });
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        return CurrentUser.getInstance().getId();
    }

    @Test
    public void facebook() throws Exception {
        String me = "1" + System.nanoTime();
        String friend = "2" + System.nanoTime();
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp("fb_" + friend, "secret1", "Finn", "Frost");
            com.facebook.StandInAccount.set(me, "Fay", "Fox", friend, "3" + System.nanoTime());
            // a profile without a gender, as Facebook may answer
            com.facebook.StandInAccount.setProfile("5/3/1990", null, "Berlin");
            long id = signWith(R.id.launch_fb_button);
            assertEquals("fb_" + me, CurrentUser.getInstance().getUsername());
            assertEquals("Fay", CurrentUser.getInstance().getFirstName());
            // the progress dialog showed its text while signing in
            android.widget.TextView label = null;
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.findViewById(R.id.lu_progress_dialog_text) != null) {
                    label = (android.widget.TextView) dialog.findViewById(R.id.lu_progress_dialog_text);
                }
            }
            assertEquals(label.getContext().getString(R.string.launch_auth), label.getText().toString());
            JSONObject added = peer.next("friends:add").getJSONObject("request");
            assertEquals(id, added.getJSONObject("user").getLong("id"));

            assertEquals(id, signWith(R.id.launch_fb_button));
        }
    }

    @Test
    public void vk() throws Exception {
        long me = System.nanoTime();
        long friend = me + 1;
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp("vk_" + friend, "secret1", "Vlad", "Volkov");
            com.vk.sdk.StandInAccount.set(me, "Vera", "Volk", friend, me + 2);
            long id = signWith(R.id.launch_vk_button);
            assertEquals("vk_" + me, CurrentUser.getInstance().getUsername());
            assertEquals("Vera", CurrentUser.getInstance().getFirstName());
            JSONObject added = peer.next("friends:add").getJSONObject("request");
            assertEquals(id, added.getJSONObject("user").getLong("id"));

            assertEquals(id, signWith(R.id.launch_vk_button));
        }
    }

    @Test
    public void aFailedVkProfileRequestEndsTheWaitWithTheError() throws Exception {
        Utils.clearUserPrefs();
        TestSupport.forgetCurrentUser();
        com.vk.sdk.StandInAccount.set(System.nanoTime(), "Vika", "Vetrova");
        final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestSupport.click(launch, R.id.launch_vk_button);
        // the account leaves the phone while the app asks the server about it, so VK's profile request fails
        new Handler(Looper.getMainLooper()).post(com.vk.sdk.StandInAccount::clear);
        TestSupport.waitFor("the error dialog", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView text = latest == null ? null : (TextView) latest.findViewById(R.id.custom_dialog_text);
            return text != null && text.isShown() && launch.getString(R.string.error_social).equals(text.getText().toString());
        });
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertEquals(dialog == ShadowDialog.getLatestDialog(), dialog.isShowing());
        }
    }
}
