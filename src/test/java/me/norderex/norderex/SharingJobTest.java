/*
 * Checks that sharing a marker, a profile and a newly created marker with a photo reaches both
 * Facebook and VK, judged only by text logged under the two share tags. Accounts are set for both
 * services first, another user creates a marker, and a new user signs in. Each share is confirmed
 * by polling the log until it contains the expected link or text.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.ui.activities.MarkerActivity;
import me.norderex.norderex.ui.activities.MarkerCreateActivity;
import me.norderex.norderex.ui.activities.ProfileActivity;


/** Job 14: a marker, a profile and a new marker with a photo shared to Facebook and to VK (the stand-ins log the post). */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingJobTest {

    private static String logged(String tag) {
        // Joins every message logged under the tag, one per line, so one search covers all posts
        // made so far.
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private static void waitForLog(final String tag, final String text) throws Exception {
        // Polls through MapJobTest.waitRunning until the tag's log contains the text. The
        // description names both, for reporting.
        MapJobTest.waitRunning(tag + " logging " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged(tag).contains(text);
            }
        });
    }

    @Test
    public void markerProfileAndNewMarkerAreShared() throws Exception {
        com.facebook.StandInAccount.set("1001", "Anna", "Smith");
        com.vk.sdk.StandInAccount.set(2002, "Anna", "Smith");
        final long id = MapJobTest.peerMarker(55.75, 37.61, "Street concert");
        MarkerActionsJobTest.signInNewUser("sofa");
        // The fetched marker supplies its web id for the expected /m/ link and its owner's user id
        // for the profile screen.
        Marker marker = MapJobTest.fetched(id);

        // a marker
        MarkerActivity markerActivity = MarkerActionsJobTest.openFilled(id, "Petr Petrov");
        MarkerActionsJobTest.action(markerActivity, R.id.marker_actions_fb);
        MarkerActionsJobTest.action(markerActivity, R.id.marker_actions_vk);
        // A marker share is recognised by a link with /m/ followed by the marker's web id.
        waitForLog("FacebookStandIn", "/m/" + marker.getWebId());
        waitForLog("VKStandIn", "/m/" + marker.getWebId());

        // a profile
        final Activity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("id", marker.getUserId())).setup().get();
        final Toolbar toolbar = (Toolbar) profile.findViewById(R.id.profile_toolbar);
        // The share items appear in the toolbar menu only after the other user's profile loads, so
        // the test waits for the VK item before invoking both.
        TestSupport.waitFor("the other user's menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toolbar.getMenu().findItem(R.id.menu_profile_share_vk) != null;
            }
        });
        toolbar.getMenu().performIdentifierAction(R.id.menu_profile_share_facebook, 0);
        toolbar.getMenu().performIdentifierAction(R.id.menu_profile_share_vk, 0);
        // Profile shares are matched only on the /u/ path part.
        waitForLog("FacebookStandIn", "/u/");
        waitForLog("VKStandIn", "/u/");

        // a new marker
        Location here = new Location("");
        here.setLatitude(55.75);
        here.setLongitude(37.61);
        final Activity create = Robolectric.buildActivity(MarkerCreateActivity.class,
                new Intent().putExtra(MarkerCreateActivity.LOCATION, here)).setup().get();
        TestSupport.type(create, R.id.marker_text, "Free hugs at the fountain");
        // Both share options are turned on before the photo is picked, so the new marker goes to
        // both services.
        TestSupport.click(create, R.id.marker_options_fb);
        TestSupport.click(create, R.id.marker_options_vk);
        TestSupport.idle(500);
        // with a photo from the gallery
        TestSupport.pickFromGallery(create, R.id.marker_photo_button, 60, 40);
        TestSupport.waitFor("the photo shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.findViewById(R.id.marker_photo_layout).getVisibility() == View.VISIBLE;
            }
        });
        ((Toolbar) create.findViewById(R.id.marker_toolbar)).getMenu().performIdentifierAction(R.id.menu_marker_done, 0);
        // the marker's upload thread encodes the photo before the VK upload (posted to the main thread) reads it
        Thread.sleep(1000);
        // 2002 is the VK account id set at the start of the test.
        waitForLog("VKStandIn", "would upload to the wall of 2002: {VKUploadImage 60x40");
        waitForLog("FacebookStandIn", "Free hugs at the fountain");
        waitForLog("VKStandIn", "Free hugs at the fountain");
    }
}
