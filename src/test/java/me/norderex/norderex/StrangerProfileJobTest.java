package me.norderex.norderex;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.notifications.GCMListener;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25 and 19: a friend request push from a user the app has not stored opens that user's profile. */
@RunWith(AppHost.Runner.class)
public class StrangerProfileJobTest {

    @Test
    public void pushFromAStrangerOpensTheirProfileOnceFetched() throws Exception {
        String email = TestSupport.uniqueEmail("stella");
        new TestSupport.Peer().signUp(email, "secret1", "Stella", "Star").close();
        try (TestSupport.Peer stranger = new TestSupport.Peer()) {
            stranger.signUp(TestSupport.uniqueEmail("sid"), "secret1", "Sid", "Stranger");
            CurrentUser.getInstance().init(RuntimeEnvironment.getApplication()); // as the start does
            TestSupport.signIn(email, "secret1");
            assertNull(DB.getUserDao().getUserById(stranger.id));

            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("custom_data", new JSONObject().put("id", stranger.id).toString())
                    .putExtra("body_loc_key", "notification_friendship_request")
                    .putExtra("body_loc_args", "[\"Sid\"]");
            Robolectric.buildService(GCMListener.class, push).create().startCommand(0, 1);
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent[] opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntents();
            final Activity profile = Robolectric.buildActivity(
                    me.norderex.norderex.ui.activities.ProfileActivity.class, opened[opened.length - 1]).setup().get();
            TestSupport.waitFor("the stranger's name", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((TextView) profile.findViewById(R.id.profile_name)).getText().toString().equals("Sid Stranger");
                }
            });
        }
    }
}
