/*
 * Lays a delete label over the bottom of a crop-filled thumbnail, with both views built in code.
 * The image is read from the Images store under the bound name and cleared when no file exists
 * yet. While the view is in a window it listens to Images and reloads when a file of exactly that
 * name completes. The delete label hands the name back to the caller's listener, and failed or
 * cancelled downloads change nothing.
 */
package me.norderex.norderex.views.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.norderex.norderex.R;
import me.norderex.norderex.utils.Images;

/**
 * A thumbnail of a photo picked for sending, with a button that takes it off the list. The photo
 * may still be copied into place; the thumbnail appears once it is there.
 */
public class AttachmentSmallView extends RelativeLayout implements Images.ImageUtilsListener {

    private ImageView mImage;
    private TextView mRemove;
    private String mName;

    public AttachmentSmallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AttachmentSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachmentSmallView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRemove = new TextView(context);
        mRemove.setText(R.string.app_delete);
        mRemove.setTextColor(Color.WHITE);
        // A semi-transparent black strip keeps the white text readable over any photo.
        mRemove.setBackgroundColor(0xAA000000);
        mRemove.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The label is added after the image, so it draws on top of it, pinned to the bottom edge.
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(mRemove, params);
    }

    public void setAttachment(final String name, final AttachmentSmallViewListener listener) {
        mName = name;
        showPhoto();
        mRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null, or this click throws. It receives the same name
                // the view was bound with.
                listener.removeAttachment(name);
            }
        });
    }

    private void showPhoto() {
        // A missing file sets a null bitmap. This clears any thumbnail left from an earlier
        // binding when a reused view is bound to a new name.
        mImage.setImageBitmap(Images.isFileExists(mName) ? Images.getImage(mName) : null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Images.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Images.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onImageDownloadingComplete(String filename) {
        // Before setAttachment runs, mName is null and no filename matches. After that, only an
        // event carrying exactly the bound name redraws the view.
        if (filename.equals(mName)) {
            showPhoto();
        }
    }

    @Override
    public void onImageDownloadingFailed(String filename) {

    }

    @Override
    public void onImageDownloadingCancelled(String filename) {

    }

    public interface AttachmentSmallViewListener {
        void removeAttachment(String path);
    }
}
