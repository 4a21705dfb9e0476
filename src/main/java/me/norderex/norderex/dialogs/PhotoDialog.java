/*
 * Lets the user pick a photo source: each button starts an external activity for a result on the
 * owning Activity, then closes the dialog. The camera path asks the camera app to write into a
 * temp file held by the dialog, while the gallery path picks any image by MIME type. The request
 * codes tell the Activity which path a result belongs to.
 */
package me.norderex.norderex.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;

import me.norderex.norderex.R;
import me.norderex.norderex.utils.Images;

public class PhotoDialog extends Dialog {

    public static final String PICTURE_EDIT_KEY = "PICTURE_EDIT_KEY";

    public static final String PICTURE_EDIT_CAMERA = "PICTURE_EDIT_CAMERA";
    public static final String PICTURE_EDIT_GALLERY = "PICTURE_EDIT_GALLERY";
    public static final String PICTURE_EDIT_GALLERY_URI = "PICTURE_EDIT_GALLERY_URI";

    public static final String CROP_PICTURE = "picture_crop";

    /**
     * Request codes passed to startActivityForResult so the Activity's results can be told apart.
     */
    public static final int CAMERA_CAPTURE = 1124;
    public static final int GALLERY_CAPTURE = 1125;
    public static final int GALLERY_CAPTURE_KITKAT = 1126;
    public static final int PICTURE_CROP = 1127;

    private Activity mContext;
    private File mFile;

    public PhotoDialog(Activity context) {
        super(context, R.style.AppTheme_ProgressDialog);
        // The camera writes to this file; setTempFile replaces it and only matters if called
        // before cameraClick.
        mFile = Images.getTempFile();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo);
        ButterKnife.bind(this);
        mContext = context;
    }

    @OnClick(R.id.lu_photo_dialog_camera)
    public void cameraClick() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Launches only if some app can handle the capture; otherwise the dialog still closes.
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivityForResult(takePictureIntent, CAMERA_CAPTURE);
        }
        cancel();
    }

    @OnClick(R.id.lu_photo_dialog_gallery)
    public void galleryClick() {
        // Below KitKat the GET_CONTENT picker is used; from KitKat on, OPEN_DOCUMENT is used with
        // its own request code so the result handler can treat the returned document URI
        // separately.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            mContext.startActivityForResult(intent, GALLERY_CAPTURE);
        } else{
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            mContext.startActivityForResult(intent, GALLERY_CAPTURE_KITKAT);
        }
        cancel();
    }

    public void setTempFile(File file) {
        mFile = file;
    }
}
