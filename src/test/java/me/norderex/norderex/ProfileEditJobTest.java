/*
 * Edits the signed-in user's profile in ProfileEditActivity and checks each saved field by reading
 * the profile as a separately signed-up viewer. A first activity instance types the fields, sets
 * the birthday through the date-picker callback and saves, which finishes it. A second instance
 * then runs the photo flow: the chooser dialog's gallery entry, a generated PNG returned as the
 * pick result, and the crop screen's done action. The test then waits until both the server and
 * CurrentUser hold a photo. Deleting the photo empties it on the server and in CurrentUser.
 * profileOnServer signs up a new viewer on every call, including every poll of a wait.
 */
package me.norderex.norderex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import me.norderex.host.AppHost;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.ui.activities.PhotoEditActivity;
import me.norderex.norderex.ui.activities.ProfileEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: edit profile (names, city, birthday, gender), and the photo picked, cropped, uploaded and deleted. */
@RunWith(AppHost.Runner.class)
public class ProfileEditJobTest {

    @Test
    public void fieldsSavedAndPhotoUploadedThenDeleted() throws Exception {
        String email = TestSupport.uniqueEmail("anna");
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(email, "secret1", "Anna", "Berg");
        }
        // The returned id is the account whose profile the viewer reads back.
        final long me = TestSupport.signIn(email, "secret1");
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) edit.findViewById(R.id.profile_edit_toolbar);
        // a changed last name alone can be saved
        TestSupport.type(edit, R.id.profile_edit_last_name, "Brandt");
        // The save item becomes visible once a field differs, here after only the last name has
        // changed.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_profile_edit_save).isVisible());
        TestSupport.type(edit, R.id.profile_edit_first_name, "Annika");
        TestSupport.type(edit, R.id.profile_edit_city, "Riga");
        // the birthday button opens the date picker, which reports the picked date
        TestSupport.click(edit, R.id.profile_edit_birthday);
        TestSupport.idle(300);
        // The picker is a fragment found by its tag in the platform fragment manager, not the
        // support one.
        DatePickerDialog picker = (DatePickerDialog) edit.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertTrue(picker.getDialog().isShowing());
        // onDateSet is called directly with the month counted from zero, so 2 is March and the
        // field reads 07.03.1990.
        edit.onDateSet(picker, 1990, 2, 7);
        assertEquals("07.03.1990", ((TextView) edit.findViewById(R.id.profile_edit_birthday)).getText().toString());
        TestSupport.click(edit, R.id.profile_edit_female);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_profile_edit_save).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_profile_edit_save, 0);
        // Saving finishes the activity at once; the server is checked afterwards by polling.
        assertTrue(edit.isFinishing());

        TestSupport.waitFor("the saved profile", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The wait looks only at the first name; the other fields are then asserted from
                // one fresh read.
                return profileOnServer(me).getString("first_name").equals("Annika");
            }
        });
        JSONObject saved = profileOnServer(me);
        assertEquals("Annika", saved.getString("first_name"));
        assertEquals("Brandt", saved.getString("last_name"));
        assertEquals("Riga", saved.getString("city"));
        assertEquals("07.03.1990", saved.getString("birthdate"));
        // The female choice is stored as gender 1.
        assertEquals(1, saved.getInt("gender"));

        // photo: picked from the gallery, cropped, uploaded, shown
        final ProfileEditActivity photos = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        TestSupport.click(photos, R.id.profile_edit_photo);
        TestSupport.idle(200);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.lu_photo_dialog_gallery).performClick();
        // The gallery pick is recorded as a started intent, and the test answers it below with a
        // file URI.
        Intent pick = shadowOf(photos).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A solid 600 by 400 bitmap is written as PNG into the cache dir so that the picked file
        // is a real image; its height of 400 comes back later as photo_original_height.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The pick result makes the edit screen start PhotoEditActivity, which is built from that
        // intent so it can crop.
        Intent crop = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), crop.getComponent().getClassName());
        PhotoEditActivity cropper = Robolectric.buildActivity(PhotoEditActivity.class, crop).setup().get();
        ((Toolbar) cropper.findViewById(R.id.photo_edit_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_photo_edit_done, 0);
        TestSupport.waitFor("the uploaded photo", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both the server's photo field and CurrentUser's photo URL must be non-empty; the
                // URL is checked for null before isEmpty.
                return !profileOnServer(me).getString("photo").isEmpty()
                        && CurrentUser.getInstance().getPhotoUrl() != null && !CurrentUser.getInstance().getPhotoUrl().isEmpty();
            }
        });
        JSONObject uploaded = profileOnServer(me);
        assertEquals(400, uploaded.getInt("photo_original_height"));
        // The crop result goes back to the edit screen with no data intent, after which the delete
        // button is expected to show.
        shadowOf(photos).receiveResult(crop, Activity.RESULT_OK, null);
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.profile_edit_photo_delete).getVisibility());

        // photo deleted
        TestSupport.click(photos, R.id.profile_edit_photo_delete);
        TestSupport.waitFor("the photo gone from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return profileOnServer(me).getString("photo").isEmpty();
            }
        });
        // CurrentUser's photo becomes the empty string.
        assertEquals("", CurrentUser.getInstance().getPhoto());
    }

    /** The user's profile as another person sees it. */
    private static JSONObject profileOnServer(long id) throws Exception {
        // Each call registers a new viewer account, and try-with-resources closes it on return.
        try (TestSupport.Peer peer = new TestSupport.Peer()) {
            peer.signUp(TestSupport.uniqueEmail("viewer"), "secret1", "View", "Er");
            // user:profile:show takes an array of ids and answers with a profiles array; the
            // single requested profile is element 0.
            return peer.request("user:profile:show", new JSONObject().put("id", new JSONArray().put(id)))
                    .getJSONArray("profiles").getJSONObject(0);
        }
    }
}
