/*
 * Screen for creating a map marker at a Location passed in by the caller: the user picks a type, a
 * duration, a visibility, an optional photo and optional Facebook or VK sharing, then submits text
 * through the toolbar's done item. Photos come from PhotoDialog or the gallery and are loaded by
 * the Images singleton under one fixed file key; results arrive through onActivityResult and
 * onImageDownloadingComplete. Submitting hands everything to the MarkersClient singleton, and the
 * screen closes only when onMarkerPut reports success, while certain client errors just close the
 * progress dialog. The two flags isPhotoLoading and isPhotoLoad decide whether the photo button
 * offers to add a photo, delete one, or does nothing.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.dialogs.CommonDialog;
import me.norderex.norderex.dialogs.PhotoDialog;
import me.norderex.norderex.dialogs.ProgressDialog;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.enums.MarkerDuration;
import me.norderex.norderex.enums.MarkerType;
import me.norderex.norderex.enums.MarkerVisibility;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.text.ValidationEditText;
import me.norderex.norderex.text.ValidationTextWatcher;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Permissions;
import me.norderex.norderex.utils.Utils;
import me.norderex.norderex.utils.sharers.FacebookShare;
import me.norderex.norderex.utils.sharers.ShareItem;
import me.norderex.norderex.utils.sharers.VkShare;

import org.json.JSONArray;

/**
 * Acts as listener for three sources at once: toolbar menu clicks, image loading events from
 * Images, and text changes from the validation watcher. It is also registered with MarkersClient
 * to receive put results and errors.
 */
public class MarkerCreateActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener, Images.ImageUtilsListener, ValidationTextWatcher.LUTextWatcherListener {

    /**
     * Intent extra key under which the caller passes the marker's Location; if it is missing,
     * onCreate closes the screen at once.
     */
    public static final String LOCATION = "71233d73cc90bba8f4d5bbea0792e551";

    @Bind(R.id.marker_toolbar) Toolbar mToolbar;

    @Bind(R.id.marker_auto) ToggleButton mAuto;
    @Bind(R.id.marker_bicycle) ToggleButton mBicycle;
    @Bind(R.id.marker_help) ToggleButton mHelp;
    @Bind(R.id.marker_speech) ToggleButton mSpeech;
    @Bind(R.id.marker_tea) ToggleButton mTea;
    @Bind(R.id.marker_text) ValidationEditText mMarkerET;

    @Bind(R.id.marker_options_endless) ToggleButton mEndlessTB;
    @Bind(R.id.marker_options_hours) ToggleButton mHoursTB;

    @Bind(R.id.marker_options_fb) ToggleButton mFBTB;
    @Bind(R.id.marker_options_vk) ToggleButton mVKTB;

    @Bind(R.id.marker_visibility) Button mVisibilityBtn;
    /**
     * Extra keys shared with MarkerCreateVisibilityActivity: the list key carries user ids as a
     * JSON array string, and the type key carries the visibility as an int index.
     */
    public static final String VISIBILITY_LIST_KEY = "b4cbd03c236e0c0dd546014966108401";
    public static final String VISIBILITY_TYPE_KEY = "91054bbaaa6dea1ee8e8d1999d261113";

    @Bind(R.id.marker_photo_button) Button mPhotoBtn;
    @Bind(R.id.marker_photo_layout) LinearLayout mPhotoLayout;
    @Bind(R.id.marker_photo_view) ImageView mPhotoView;

    /**
     * Fixed key under which Images stores both the temp capture file and the loaded photo, so one
     * screen holds at most one attachment.
     */
    private static final String ATTACHMENT = "357bd74edad7a5ca38986b70368e07b5";

    private static final int VISIBILITY_CODE = 229;
    private static final int CHECK_PERMISSIONS = 101;

    /**
     * Set only by setTypes, so it stays null until the user taps a type button.
     */
    private MarkerType mType;
    private Location mLocation;

    private MenuItem mDone;
    private ProgressDialog mProgressDialog;
    /**
     * Starts as ALL; only the visibility result in onActivityResult changes it.
     */
    private MarkerVisibility mMarkerVisibility = MarkerVisibility.ALL;
    /**
     * Null until endlessClick or hoursClick runs, because neither duration toggle is chosen at
     * start.
     */
    private MarkerDuration mDuration;
    private String[] mVisibilityArray;
    /**
     * User ids for the LIST_OF_FRIENDS visibility; replaced as a whole on every visibility result.
     */
    private List<Long> mUsersIds = new ArrayList<>();
    /**
     * isPhotoLoad means a photo is shown and can be deleted. isPhotoLoading blocks the photo
     * button while Images is still loading one.
     */
    private boolean isPhotoLoad = false;
    private boolean isPhotoLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_create);
        ButterKnife.bind(this);
        mLocation = getIntent().getParcelableExtra(LOCATION);
        // Calling finish() in onCreate skips the rest of this setup, so the remaining fields stay
        // unset for that instance.
        if (mLocation == null) finish();
        else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setText(getString(R.string.marker_crete_title));
            mProgressDialog.setCancelable(false);
            mToolbar.setTitle(getString(R.string.marker_crete_title));
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            mToolbar.setNavigationOnClickListener(finishClick());
            mToolbar.inflateMenu(R.menu.menu_marker_create);
            mToolbar.setOnMenuItemClickListener(this);
            mDone = mToolbar.getMenu().findItem(R.id.menu_marker_done);
            // The done item stays hidden until onTextChanged sees non-empty text, so an empty
            // marker cannot be submitted.
            mDone.setVisible(false);
            mMarkerET.addTextChangedListener(new ValidationTextWatcher(mMarkerET, "pattern_empty", this));
            mVisibilityArray = getResources().getStringArray(R.array.marker_visibility);
            // MarkerVisibility.valueOf with an enum returns its int position, which is used here
            // as an index into the visibility label array.
            mVisibilityBtn.setText(mVisibilityArray[MarkerVisibility.valueOf(mMarkerVisibility)]);
            // Held until destroy, so the server's answer to an upload reaches this screen even
            // while it is paused.
            MarkersClient.getInstance().addListener(this);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The images listener is registered only between onResume and onPause, so its callbacks
        // that fire while paused do not reach this screen.
        Images.getInstance().addListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        Images.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MarkersClient.getInstance().removeListener(this);
        // Deletes the stored attachment so the photo does not outlive this screen.
        Images.removeFile(ATTACHMENT);
    }

    @Override
    public void onImageDownloadingComplete(String file) {
        // Only the attachment key counts. Picasso's cached copy is invalidated first because each
        // new photo reuses the same file path, and without that step the previous image would be
        // shown.
        if (file.equals(ATTACHMENT)) {
            isPhotoLoading = false;
            isPhotoLoad = true;
            Picasso.with(this).invalidate(Images.getImageFile(file));
            Picasso.with(this).load(Images.getImageFile(file)).into(mPhotoView);
            mPhotoLayout.setVisibility(View.VISIBLE);
            mPhotoBtn.setText(getString(R.string.marker_create_del_photo));
        }
    }
    /**
     * Failure and cancel only clear the loading flag, which unblocks the photo button; isPhotoLoad
     * keeps whatever state it had before.
     */
    @Override
    public void onImageDownloadingFailed(String file) {
        isPhotoLoading = false;
    }
    @Override
    public void onImageDownloadingCancelled(String file) {
        isPhotoLoading = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are not handled here and are not passed to the Facebook callback
        // manager either.
        if (resultCode != RESULT_CANCELED) {
            // Camera: photo written to the temp file; gallery: photo picked, its uri in the intent
            if (requestCode == PhotoDialog.CAMERA_CAPTURE) {
                try {
                    isPhotoLoading = true;
                    // A camera capture wrote into the temp file handed to PhotoDialog, so it is
                    // read back from that path.
                    Images.getInstance().loadImage(Images.getTempFile(ATTACHMENT), ATTACHMENT);
                } catch (Exception e) {
                    isPhotoLoading = false;
                    e.printStackTrace();
                }
            } else if (requestCode == PhotoDialog.GALLERY_CAPTURE || requestCode == PhotoDialog.GALLERY_CAPTURE_KITKAT) {
                try {
                    isPhotoLoading = true;
                    Images.getInstance().loadImage(data.getData(), ATTACHMENT);
                } catch (Exception e) {
                    isPhotoLoading = false;
                    e.printStackTrace();
                }
            } else if(requestCode == VISIBILITY_CODE) {
                try {
                    // A missing type extra falls back to index 0.
                    mMarkerVisibility = MarkerVisibility.valueOf(data.getIntExtra(VISIBILITY_TYPE_KEY, 0));
                    mVisibilityBtn.setText(mVisibilityArray[MarkerVisibility.valueOf(mMarkerVisibility)]);
                    String userIds = data.getStringExtra(VISIBILITY_LIST_KEY);
                    // Cleared before refilling so the list holds only the latest selection; when
                    // the extra is absent the list stays empty.
                    mUsersIds.clear();
                    if (userIds != null) {
                        JSONArray jsonArray = new JSONArray(userIds);
                        for(int i = 0; i < jsonArray.length(); i++){
                            mUsersIds.add(jsonArray.getLong(i));
                        }
                    }
                    int userCount = mUsersIds.size();
                    // For a friends list the label shows the count instead, for example three ids
                    // give the visibility label, ": " and the plural form for 3.
                    if (mMarkerVisibility.equals(MarkerVisibility.LIST_OF_FRIENDS)) {
                        mVisibilityBtn.setText(getString(R.string.marker_create_visibility) + ": "
                                + getResources().getQuantityString(R.plurals.chat_participants, userCount, userCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every non-cancelled result is also passed to Facebook's callback manager, which lets
            // a Facebook login or share started from this screen complete.
            CallbackManager callbackManager = FacebookShare.getInstance().getCallbackManager();
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The progress dialog stays up until onMarkerPut or one of the errors handled in
        // onClientError closes it. Shares go out as soon as the item is tapped, independently of
        // the marker upload.
        if (item.getItemId() == R.id.menu_marker_done) {
            mProgressDialog.show();
            final String text = mMarkerET.getText().toString();
            final Bitmap bitmap = Images.getImage(ATTACHMENT);
            final LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            if (mFBTB.isChecked()) {
                FacebookShare.getInstance().postMarker(this, new ShareItem(text, mLocation, bitmap));
            }
            if (mVKTB.isChecked()) {
                VkShare.getInstance().postMarker(this, new ShareItem(text, mLocation, bitmap));
            }
            if (bitmap != null) {
                // JPEG compression and Base64 encoding run on a new thread so the work on a large
                // bitmap stays off the UI thread; values captured in final locals are what that
                // thread sends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                        byte[] bytes = stream.toByteArray();
                        // NO_WRAP produces the encoded photo as one line with no line breaks.
                        String photo = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        MarkersClient.getInstance().putMarker(latLng, text, mType, mDuration,
                                mMarkerVisibility, mUsersIds, photo);
                    }
                }).start();
            } else {
                // With no attachment an empty string is sent as the photo.
                MarkersClient.getInstance().putMarker(latLng, text, mType, mDuration,
                        mMarkerVisibility, mUsersIds, "");
            }
        }
        return false;
    }

    @Override
    public void onMarkerPut(Marker marker) {
        // Any put result delivered to this listener cleans up the attachment and closes the
        // screen.
        Images.removeFile(ATTACHMENT);
        mProgressDialog.cancel();
        finish();
    }

    @Override
    public void onClientError(String key, String error) {
        // Only these three keys close the progress dialog; the screen stays open so the user can
        // try again.
        boolean failed = key.equals("markers:put") ||
                key.equals("error_no_network") ||
                key.equals("error_server_version");
        if (failed) {
            mProgressDialog.cancel();
        }
    }

    @Override
    public void onTextChanged(EditText editText, String text) {
        // Runs on every text edit, so the done item appears and disappears as the field fills and
        // empties.
        mDone.setVisible(!Utils.isStringEmpty(text));
    }

    @OnClick(R.id.marker_visibility)
    public void visibilityClick() {
        try {
            // Sends the current ids and the visibility index so the picker opens with the present
            // choice; the answer returns under VISIBILITY_CODE.
            Intent intent = new Intent(this, MarkerCreateVisibilityActivity.class);
            intent.putExtra(VISIBILITY_LIST_KEY, new JSONArray(mUsersIds).toString());
            intent.putExtra(VISIBILITY_TYPE_KEY, MarkerVisibility.valueOf(mMarkerVisibility));
            startActivityForResult(intent, VISIBILITY_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.marker_options_fb)
    public void fbShareClick() {
        // A ToggleButton flips its state before the click handler runs, so this reads the new
        // state. Turning the toggle on starts login, a failed login turns it back off, and turning
        // it off does nothing else.
        boolean isFBChecked = mFBTB.isChecked();
        if (isFBChecked) {
            FacebookShare.getInstance().auth(this, new FacebookShare.LUFacebookShareLoginListener() {
                @Override
                public void onLogin() {

                }

                @Override
                public void onError() {
                    mFBTB.setChecked(false);
                }
            });
        }
    }

    @OnClick(R.id.marker_options_vk)
    public void vkShareClick() {
        boolean isVKChecked = mVKTB.isChecked();
        // Follows the same pattern as the Facebook toggle: only switching it on starts VK auth,
        // and an auth error unchecks it.
        if (isVKChecked) {
            Log.e("MarkerCreateActivity", "vkShareClick() isNotChecked, auth with vk");
            VkShare.getInstance().auth(this,
                    new VkShare.LUVKShareLoginListener() {
                        @Override
                        public void onLogin() {
                            Log.e("MarkerCreateActivity", "vkShareClick() onLogin");
                        }

                        @Override
                        public void onError() {
                            Log.e("MarkerCreateActivity", "vkShareClick() onError");
                            mVKTB.setChecked(false);
                        }
                    }, "offline", "photos", "wall");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CHECK_PERMISSIONS) {
            // Once the storage permission is granted, the photo dialog reopens without the user
            // having to tap again.
            if (Permissions.verify(grantResults)) {
                showDialog();
            }
        }
    }

    public void showDialog() {
        // When Permissions.check returns false the method stops, and onRequestPermissionsResult
        // brings control back here after a grant. Taps while a photo is still loading are ignored.
        if (!Permissions.check(this, Utils.STORAGE_PERMISSIONS, CHECK_PERMISSIONS)
                || isPhotoLoading) {
            return;
        }
        // With a photo already shown, the button offers to delete it; without one, it opens the
        // capture/gallery picker.
        if (isPhotoLoad) {
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setText(getString(R.string.marker_create_del_photos));
            dialog.setOkButton(getString(R.string.app_delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the view, the flag and the button label, and deletes the stored file,
                    // which is where onMenuItemClick reads the photo from.
                    mPhotoView.setImageBitmap(null);
                    mPhotoLayout.setVisibility(View.GONE);
                    isPhotoLoad = false;
                    mPhotoBtn.setText(getString(R.string.marker_create_add_photo));
                    Images.removeFile(ATTACHMENT);
                    dialog.cancel();
                }
            });
            dialog.setCancelButton(getString(R.string.app_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            final PhotoDialog dialog = new PhotoDialog(this);
            // The camera writes into this temp file, and onActivityResult reads CAMERA_CAPTURE
            // results back from the same path.
            dialog.setTempFile(Images.getTempFile(ATTACHMENT));
            dialog.show();
        }
    }

    @OnClick(R.id.marker_photo_button)
    public void photoButtonClick() {
        showDialog();
    }

    @OnClick(R.id.marker_options_endless)
    public void endlessClick() {
        // The two duration toggles act as a radio pair: the tapped one is forced on even when the
        // tap had just switched it off, and the other is switched off.
        mEndlessTB.setChecked(true);
        mHoursTB.setChecked(false);
        mDuration = MarkerDuration.ENDLESS;
    }

    @OnClick(R.id.marker_options_hours)
    public void hoursClick() {
        // Same pairing as endlessClick, with the roles reversed.
        mEndlessTB.setChecked(false);
        mHoursTB.setChecked(true);
        mDuration = MarkerDuration.TIMED;
    }

    @OnClick(R.id.marker_speech)
    public void speechClick() {
        setTypes(R.id.marker_speech);
    }

    @OnClick(R.id.marker_auto)
    public void autoClick() {
        setTypes(R.id.marker_auto);
    }

    @OnClick(R.id.marker_bicycle)
    public void bicycleClick() {
        setTypes(R.id.marker_bicycle);
    }

    @OnClick(R.id.marker_help)
    public void helpClick() {
        setTypes(R.id.marker_help);
    }

    @OnClick(R.id.marker_tea)
    public void teaClick() {
        setTypes(R.id.marker_tea);
    }

    /**
     * Maps a button id to a type and checks only that button; for example, marker_bicycle gives
     * SPORT and unchecks the other four. An id outside these five leaves mType unchanged but
     * unchecks all five.
     */
    private void setTypes(int type) {
        switch (type) {
            case R.id.marker_auto: mType = MarkerType.TRANSPORT; break;
            case R.id.marker_bicycle: mType = MarkerType.SPORT; break;
            case R.id.marker_help: mType = MarkerType.HELP; break;
            case R.id.marker_speech: mType = MarkerType.CHATTING; break;
            case R.id.marker_tea: mType = MarkerType.OTHER; break;
        }
        mSpeech.setChecked(type == R.id.marker_speech);
        mAuto.setChecked(type == R.id.marker_auto);
        mBicycle.setChecked(type == R.id.marker_bicycle);
        mHelp.setChecked(type == R.id.marker_help);
        mTea.setChecked(type == R.id.marker_tea);
    }
}
