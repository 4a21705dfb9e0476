/*
 * Checks that GalleryActivity shows full-size downloaded photos for its three entry modes: a
 * marker, a user, and a list of chat attachments with a start position. A second peer uploads
 * generated PNGs, as Base64 strings, for its profile, a marker and a chat message. The app is then
 * signed in and made to fetch the marker, and each gallery opens with the matching intent extras.
 * waitForPhoto polls the fragment pages until the page keyed by the expected id is current, shows
 * an image of the right size and shape, and has hidden its progress view. Native graphics mode
 * makes decoded bitmaps report their real dimensions, which the size checks depend on.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import me.norderex.host.AppHost;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.ui.activities.GalleryActivity;

import static org.junit.Assert.assertEquals;

/** Job 22: the gallery shows a marker's photo, a user's photo and chat attachments page by page. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobTest {

    @Test
    public void markerUserAndAttachmentPhotosAreLoadedAndShown() throws Exception {
        String password = "secret1";
        String email = TestSupport.uniqueEmail("gallery");
        // The inner peer only creates the app's account and is closed at once, while "other" stays
        // open to send requests for the whole test.
        try (TestSupport.Peer other = new TestSupport.Peer()) {
            try (TestSupport.Peer me = new TestSupport.Peer()) {
                me.signUp(email, password, "Galina", "Gallery");
            }
            other.signUp(TestSupport.uniqueEmail("photographer"), password, "Foma", "Photo");
            // Each image has its own size, so every later check can tell by width and aspect which
            // photo is on screen.
            other.request("user:photo:upload", new JSONObject().put("photo", png(300, 300, Color.BLUE)));
            other.request("markers:put", new JSONObject().put("latitude", 55.75).put("longitude", 37.6)
                    .put("text", "with a photo").put("type", "OTHER").put("duration", "ENDLESS").put("visibility", "ALL")
                    .put("photo", png(400, 300, Color.RED)));
            final long myId = TestSupport.signIn(email, password);

            // the marker (with its owner) reaches the app's DB through the nearby listing
            MarkersClient.getInstance().getNewNearbyMarkers(null);
            FeedsJobTest.await("the marker in the DB", new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return DB.getMarkerDao().getMarkersByUserId(other.id).size() == 1;
                }
            });
            // The marker's id is read back from the local DB because the markers:put reply is not
            // kept.
            long markerId = DB.getMarkerDao().getMarkersByUserId(other.id).get(0).getId();
            // the marker's screen shows its photo (screen wide) before its gallery is opened
            final Marker marker = DB.getMarkerDao().getMarkerById(markerId);
            FeedsJobTest.await("the marker's photo on the phone", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return marker.isPhotoExists(true);
                }
            });
            // The toolbar title for a marker is expected to be the marker's text.
            Activity gallery = open(new Intent().putExtra(GalleryActivity.MARKER_ID_KEY, markerId));
            assertEquals("with a photo", toolbarTitle(gallery));
            // The marker page is keyed by the marker's id as text and must show the 400 by 300
            // image.
            waitForPhoto(gallery, 0, String.valueOf(markerId), 400, 300);

            gallery = open(new Intent().putExtra(GalleryActivity.USER_ID_KEY, other.id));
            assertEquals("Foma Photo", toolbarTitle(gallery));
            // The user page is keyed by the user's id and must show the 300 by 300 profile photo.
            waitForPhoto(gallery, 0, String.valueOf(other.id), 300, 300);

            // three photos in a chat message reach the app as attachments
            long chatId = other.request("chat:create:private", new JSONObject().put("id", myId)).getJSONObject("chat").getLong("id");
            JSONObject sent = other.request("chat:messages:send", new JSONObject().put("id", chatId)
                    .put("attachments", new JSONArray().put(png(100, 50, Color.GREEN)).put(png(120, 60, Color.YELLOW)).put(png(140, 70, Color.CYAN))));
            // The test relies on the reply listing the attachments in sending order, so ids.get(i)
            // matches the i-th PNG sent.
            final JSONArray attachments = sent.getJSONArray("messages").getJSONObject(0).getJSONArray("attachments");
            final ArrayList<String> ids = new ArrayList<>();
            for (int i = 0; i < attachments.length(); i++) {
                ids.add(String.valueOf(attachments.getJSONObject(i).getLong("id")));
            }
            FeedsJobTest.await("the attachments in the DB", new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Only the last id is awaited; the test takes its arrival as the sign that all
                    // three are stored.
                    return DB.getAttachmentDao().getAttachmentById(Long.parseLong(ids.get(2))) != null;
                }
            });
            gallery = open(new Intent().putStringArrayListExtra(GalleryActivity.ATTACHMENTS_KEY, ids)
                    .putExtra(GalleryActivity.POSITION_KEY, 1));
            // POSITION_KEY counts from zero, so position 1 is titled "2 of 3".
            assertEquals("2 of 3", toolbarTitle(gallery));
            waitForPhoto(gallery, 1, ids.get(1), 120, 60);
            ((ViewPager) gallery.findViewById(R.id.photo_view_pager)).setCurrentItem(2);
            assertEquals("3 of 3", toolbarTitle(gallery));
            waitForPhoto(gallery, 2, ids.get(2), 140, 70);
        }
    }

    private static Activity open(Intent intent) {
        // The caller's intent carries only extras; setClass points it at GalleryActivity in the
        // test application.
        intent.setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private static String toolbarTitle(Activity gallery) {
        // String.valueOf turns a null title into "null", so the assertion reports it instead of
        // throwing.
        return String.valueOf(((Toolbar) gallery.findViewById(R.id.photo_toolbar)).getTitle());
    }

    /**
     * Waits until the pager is at this position and the page for this id (marker, user or attachment) shows the
     * downloaded photo, at least at its full size.
     */
    private static void waitForPhoto(final Activity gallery, final int position, final String id, final int width, final int height) {
        FeedsJobTest.await("photo " + id, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) gallery.findViewById(R.id.photo_view_pager);
                // The support manager's fragment list may hold null entries, hence the guard;
                // pages without a view or with another id are skipped.
                for (Fragment fragment : ((FragmentActivity) gallery).getSupportFragmentManager().getFragments()) {
                    View page = fragment == null ? null : fragment.getView();
                    if (page == null || !id.equals(fragment.getArguments().getString("ATTACHMENT_KEY"))) {
                        continue;
                    }
                    ImageView photo = (ImageView) page.findViewById(R.id.photo);
                    // A width at least the target rules out a smaller copy, and the
                    // cross-multiplied check keeps the aspect exact without division: a 400 by 300
                    // photo drawn at 800 by 600 passes because 800 × 300 = 600 × 400 = 240000.
                    if (pager.getCurrentItem() == position && photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() >= width
                            && photo.getDrawable().getIntrinsicWidth() * height == photo.getDrawable().getIntrinsicHeight() * width
                            && page.findViewById(R.id.photo_progress).getVisibility() == View.GONE) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static String png(int width, int height, Color color) throws Exception {
        // TYPE_INT_RGB has no alpha channel, so the PNG is opaque and entirely one colour.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        // The Base64 text is the form the server request fields take for a photo.
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
