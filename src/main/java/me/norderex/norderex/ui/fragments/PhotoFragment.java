/*
 * Shows one full-size photo in a zoomable image view, taking it from a marker, a user or an
 * attachment record chosen by id. onCreateView builds or loads an Attachment into mAttachment,
 * draws whatever copy is already stored locally, then asks for the largest photo. While the
 * fragment is resumed it listens to AttachmentClient. attachmentLoaded redraws the image from its
 * local file when a loaded attachment with the same id arrives, showing mProgress while the tiles
 * are set up.
 */
package me.norderex.norderex.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.image.TileBitmapDrawable;
import me.norderex.norderex.image.TouchImageView;
import me.norderex.norderex.socket.AttachmentClient;
import me.norderex.norderex.utils.Images;

public class PhotoFragment extends BaseFragment {
    
    private static final String ATTACHMENT_KEY = "ATTACHMENT_KEY";
    private static final String IS_MARKER_KEY = "IS_MARKER_KEY";
    private static final String IS_USER_KEY = "IS_USER_KEY";

    @Bind(R.id.photo)
    TouchImageView mPhoto;

    @Bind(R.id.photo_progress)
    RelativeLayout mProgress;
    
    private Attachment mAttachment;

    /**
     * Only one flag is stored, and isMarker wins over isUser, so (true, true) records just the
     * marker flag. An absent flag later reads as false, so (false, false) means a plain attachment
     * id.
     */
    public static PhotoFragment newInstance(String id, boolean isMarker, boolean isUser) {
        Bundle bundle = new Bundle();
        bundle.putString(ATTACHMENT_KEY, id);
        if (isMarker) {
            bundle.putBoolean(IS_MARKER_KEY, true);
        } else if (isUser) {
            bundle.putBoolean(IS_USER_KEY, true);
        }
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public PhotoFragment() {
        
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        ButterKnife.bind(this, view);
        mPhoto.setMaxScale(2);
        try {
            // The id arrives as a string, so a null or non-numeric value makes parseLong throw and
            // the catch below leaves no attachment.
            long id = Long.parseLong(getArguments().getString(ATTACHMENT_KEY));
            boolean isMarker  = getArguments().getBoolean(IS_MARKER_KEY);
            boolean isUser  = getArguments().getBoolean(IS_USER_KEY);
            if (isMarker) {
                Marker marker = DB.getMarkerDao().getMarkerById(id);
                // The marker's photo is wrapped in a fresh Attachment so the display path below
                // treats all three sources alike. Local sizes start at zero until attachmentLoaded
                // copies the loaded ones.
                mAttachment = new Attachment();
                mAttachment.setWidth(marker.getPhotoWidth());
                mAttachment.setHeight(marker.getPhotoHeight());
                mAttachment.setLocalWidth(0);
                mAttachment.setLocalHeight(0);
                mAttachment.setPhoto(marker.getPhoto());
                mAttachment.setPhotoUrl(marker.getPhotoUrl());
                mAttachment.loadMaxPhoto();
            } else {
                if (isUser) {
                    User user = DB.getUserDao().getUserById(id);
                    mAttachment = new Attachment();
                    mAttachment.setWidth(user.getOriginalPhotoWidth());
                    mAttachment.setHeight(user.getOriginalPhotoHeight());
                    mAttachment.setLocalWidth(0);
                    mAttachment.setLocalHeight(0);
                    mAttachment.setPhoto(user.getOriginalPhoto());
                    mAttachment.setPhotoUrl(user.getOriginalPhotoUrl());
                } else {
                    mAttachment = DB.getAttachmentDao().getAttachmentById(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup leaves no attachment to show.
            mAttachment = null;
        }
        if (mAttachment != null) {
            // Called directly because the listener is not registered until onResume. This draws
            // any copy already on disk before the full-size load is requested.
            attachmentLoaded(mAttachment);
            mAttachment.loadMaxPhoto();
        }
        return view;
    }

    @Override
    public void onResume() {
        // Registration is paired with removal in onPause, so load callbacks reach this fragment
        // only while it is resumed.
        super.onResume();
        AttachmentClient.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AttachmentClient.getInstance().removeListener(this);
    }

    @Override
    public void attachmentLoaded(Attachment attachment) {
        // Ignores callbacks for other attachments, and does nothing when no attachment was
        // resolved.
        if (mAttachment != null && attachment.getId() == mAttachment.getId()) {
            mAttachment.setLocalSizes(attachment.getLocalWidth(), attachment.getLocalHeight());
            // The image is read from the local file named by mAttachment's photo. mProgress stays
            // visible between the start and end of tile initialization.
            TileBitmapDrawable.attachTileBitmapDrawable(mPhoto, Images.getImageFile(mAttachment.getPhoto()).getAbsolutePath(), null, new TileBitmapDrawable.OnInitializeListener() {
                @Override
                public void onStartInitialization() {
                    mProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEndInitialization() {
                    mProgress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception ex) {

                }
            });
        }
    }
}
