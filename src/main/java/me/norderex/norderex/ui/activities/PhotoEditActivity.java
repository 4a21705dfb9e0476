/*
 * Crops a picture chosen from the gallery or just taken with the camera, then uploads it as the
 * current user's photo. The PICTURE_EDIT_KEY extra selects where the image is loaded from in
 * onCreate. The done menu item takes the cropped bitmap and shrinks it on a background thread.
 * sendPhoto then encodes both the crop and the uncropped image as Base64 JPEG. It posts the save,
 * profile update and upload to the main thread through mHandler, and finishes the activity.
 */
package me.norderex.norderex.ui.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.isseiaoki.simplecropview.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.dialogs.ProgressDialog;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Utils;

public class PhotoEditActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /** Constants*/
    private static final int MAX_SIDE_LENGTH = 400;

    /** Layout */
    @Bind(R.id.photo_edit_toolbar) Toolbar mToolbar;
    @Bind(R.id.photo_edit_image) CropImageView mImage;

    /** Objects */
    private Bitmap mBitmap;
    /**
     * This Handler is created while the activity is constructed on the main thread, so the
     * runnables posted from sendPhoto run on that thread.
     */
    private Handler mHandler = new Handler();
    private ProgressDialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);
        ButterKnife.bind(this);

        String key = getIntent().getStringExtra("PICTURE_EDIT_KEY");
        switch (key) {
            // The gallery image is loaded synchronously from the Uri string passed in
            // PICTURE_EDIT_GALLERY_URI.
            case "PICTURE_EDIT_GALLERY":
                mImage.setImageBitmap(ImageLoader.getInstance()
                        .loadImageSync(getIntent().getParcelableExtra("PICTURE_EDIT_GALLERY_URI").toString()));
                break;
            case "PICTURE_EDIT_CAMERA":
                // considerExifParams applies the EXIF orientation of the camera file, so the photo
                // is shown upright before cropping.
                DisplayImageOptions options =  new DisplayImageOptions.Builder().considerExifParams(true).build();
                mImage.setImageBitmap(ImageLoader.getInstance()
                        .loadImageSync(Uri.fromFile(Images.getTempFile()).toString(), options));
                break;
            default:
                // finish only schedules the close, so the toolbar setup below still runs on the
                // way out.
                finish();
                break;
        }

        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.inflateMenu(R.menu.menu_photo_edit);
        mToolbar.setTitle(getString(R.string.photo_edit_title));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(finishClick());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.menu_photo_edit_done) {
            mDialog = new ProgressDialog(this);
            mDialog.setText(getString(R.string.photo_edit_wait));
            mDialog.show();

            // The crop is read on the UI thread, before the worker starts, and is stored in a
            // field that both the worker and sendPhoto use.
            mBitmap = mImage.getCroppedBitmap();
            // RESULT_OK carries no data, so the caller learns of the new photo only through
            // CurrentUser and the upload.
            setResult(Activity.RESULT_OK);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    int width = mBitmap.getWidth();
                    int height = mBitmap.getHeight();
                    // Only the width is tested, and the output is always square. For example, an
                    // 800x600 crop becomes 400x400, while a 300x900 crop is left as it is.
                    if(width > MAX_SIDE_LENGTH) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, MAX_SIDE_LENGTH, MAX_SIDE_LENGTH, false);
                    }
                    sendPhoto();
                }
            }).start();
        }
        // Returning false means the menu click is not reported as consumed.
        return false;
    }

    private void sendPhoto() {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // The JPEG is encoded at quality 60, and the MD5 of its Base64 text becomes the photo's
        // hash. That hash is used as the saved image name and as the user's photo value.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
        final String photo = Base64.encodeToString(bao.toByteArray(), Base64.NO_WRAP);
        final String photoHash = Utils.md5(photo);

        bao = new ByteArrayOutputStream();
        // The uncropped image in the view is encoded the same way and uploaded as the original.
        // Its hash is computed but never used below.
        mImage.getImageBitmap().compress(Bitmap.CompressFormat.JPEG, 60, bao);
        final String photoOriginal = Base64.encodeToString(bao.toByteArray(), Base64.NO_WRAP);
        final String photoOriginalHash = Utils.md5(photoOriginal);

        // The save, the profile update and the upload run later on the main thread, in that order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Images.saveImage(mBitmap, photoHash);
                CurrentUser.getInstance().setPhoto(photoHash);
                UserClient.getInstance().uploadPhoto(photo, photoOriginal);
            }
        });
        // The dialog closes and the activity finishes right after the post, without waiting for
        // the posted work or the upload to complete.
        mDialog.cancel();
        finish();
    }
}
