/*
 * Registration with AttachmentClient follows the window lifecycle, so only views that are on
 * screen hear about loaded copies. Copies are matched to the bound attachment by id, because the
 * delivered object can be a different instance. A click hands the bound attachment to the caller's
 * listener, which may be null.
 */
package me.norderex.norderex.views.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.norderex.norderex.base.BaseRelativeLayout;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.socket.AttachmentClient;
import me.norderex.norderex.utils.Images;

/**
 * One attachment at a given width, its height kept in the photo's proportions. It shows the stored
 * copy at once, asks for a copy of this size and redraws when that copy arrives.
 */
public class AttachmentBigView extends BaseRelativeLayout {

    private ImageView mImage;
    private Attachment mAttachment;

    public AttachmentBigView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AttachmentBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachmentBigView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAttachment(final Attachment attachment, int width, final AttachmentBigViewListener listener) {
        mAttachment = attachment;
        // The height is the width scaled by the photo's height over its width, in integer
        // arithmetic with the product taken first. For example, width 300 with a 1200 by 800 photo
        // gives 300*800/1200 = 200. A width of zero or less falls back to a square of the given
        // width.
        int height = attachment.getWidth() > 0 ? width * attachment.getHeight() / attachment.getWidth() : width;
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view not yet added to a parent has no layout params. In that case the computed size is
        // dropped and the parent's own params decide.
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        showPhoto();
        // The load request comes after showPhoto, so a file that is already stored is on screen
        // while the sized copy is fetched.
        attachment.loadSmallPhoto(width, height);
        // The listener captures this call's attachment, so rebinding a reused view replaces it
        // with one for the new attachment.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showAttachments(attachment);
                }
            }
        });
    }

    private void showPhoto() {
        if (mAttachment != null && Images.isFileExists(mAttachment.getPhoto())) {
            mImage.setImageBitmap(Images.getImage(mAttachment.getPhoto()));
        } else {
            mImage.setImageDrawable(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AttachmentClient.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AttachmentClient.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void attachmentLoaded(Attachment attachment) {
        // Events for other attachments are ignored. Comparing ids instead of references lets a
        // separately built object with the same id update this view.
        if (mAttachment != null && attachment.getId() == mAttachment.getId()) {
            // The new local sizes are copied onto the bound object before redrawing; showPhoto
            // itself reads only getPhoto.
            mAttachment.setLocalSizes(attachment.getLocalWidth(), attachment.getLocalHeight());
            showPhoto();
        }
    }

    public interface AttachmentBigViewListener {
        void showAttachments(Attachment attachment);
    }
}
