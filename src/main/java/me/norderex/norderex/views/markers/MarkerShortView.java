/*
 * Shows one marker as a compact row: the author's photo and name, the date, an optional address
 * and text, a camera icon when the marker has a photo, and one icon for the marker type. setData
 * stores the marker, user and listener, then fills every view through updateView. The photo parts
 * are refreshed again when MarkersClient or UserClient report a finished load for the same marker
 * or user id, and the row only hears those reports while it is attached to a window. Clicks are
 * passed to the MarkersListener with the current marker.
 */
package me.norderex.norderex.views.markers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseLinearLayout;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.MarkerType;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Utils;
import me.norderex.norderex.views.CircleImageView;

public class MarkerShortView extends BaseLinearLayout {
    @Bind(R.id.marker_photo) CircleImageView mPhoto;
    @Bind(R.id.marker_name) TextView mNameTV;
    @Bind(R.id.marker_place) TextView mPlaceTV;
    @Bind(R.id.marker_text) TextView mTextTV;
    @Bind(R.id.marker_date) TextView mDateTV;
    @Bind(R.id.marker_camera) ImageView mCamera;
    @Bind({R.id.marker_speech, R.id.marker_auto, R.id.marker_bicycle, R.id.marker_help, R.id.marker_tea})
    List<ImageView> mTypes;
    private User mUser;
    private Marker mMarker;
    private MarkersListener mListener;

    public MarkerShortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarkerShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerShortView(Context context) {
        super(context);
    }

    /**
     * Registration follows window attachment, so the clients only call back rows on screen and
     * drop their reference once the row is detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MarkersClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MarkersClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
    }

    /**
     * Fields are bound only after inflation, so they are null before this point and setData must
     * not be called earlier.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this, this);
    }

    /**
     * Both click handlers do nothing until setData has supplied a listener.
     */
    @OnClick(R.id.marker_more)
    public void moreClick() {
        if (mListener != null) {
            mListener.showMarkerDialog(mMarker);
        }
    }

    @OnClick(R.id.marker_layout)
    public void allClick() {
        if (mListener != null) {
            mListener.showMarker(mMarker);
        }
    }

    /**
     * Relies on setData having run, since mMarker is read without a null check; events for other
     * markers are ignored.
     */
    @Override
    public void onMarkerPhotoLoaded(Marker marker) {
        if (mMarker.getId() == marker.getId()) {
            markerPhoto();
        }
    }

    @Override
    public void onPhotoDownload(long id, String photo) {
        if (mUser.getId() == id) {
            userPhoto();
        }
    }

    /**
     * Resetting to the default avatar first keeps a reused row from showing the previous user's
     * photo until userPhoto loads the new one.
     */
    public void setData(Marker marker, User user, MarkersListener listener) {
        mPhoto.setImageResource(R.drawable.x_default_avatar);
        mMarker = marker;
        mUser = user;
        mListener = listener;
        updateView();
    }

    private void updateView() {
        userPhoto();
        markerPhoto();
        mNameTV.setText(mUser.getFullName());
        mDateTV.setText(mMarker.getDate(getContext()));
        mPlaceTV.setText(mMarker.getAddress());
        // An empty address or text collapses its view with GONE instead of leaving a blank gap.
        mPlaceTV.setVisibility(Utils.isStringEmpty(mMarker.getAddress())?View.GONE:View.VISIBLE);
        mTextTV.setText(mMarker.getText());
        mTextTV.setVisibility(Utils.isStringEmpty(mMarker.getText())?View.GONE:View.VISIBLE);
        // Only the icon whose list position equals type is shown: a type of 2 shows just the
        // bicycle icon, and a value outside 0 to 4 hides all five.
        int type = MarkerType.valueOf(mMarker.getType());
        for (int i = 0; i < mTypes.size(); i++) {
            mTypes.get(i).setVisibility(type == i ? View.VISIBLE : View.GONE);
        }
    }

    private void userPhoto() {
        if (mUser != null && mUser.isPhotoExists()) {
            Picasso.with(getContext()).load(mUser.getPhotoFile()).into(mPhoto);
        } else {
            // Cancelling any pending Picasso request for this view stops a late load from
            // replacing the default avatar set on the next line.
            Picasso.with(getContext()).cancelRequest(mPhoto);
            mPhoto.setImageResource(R.drawable.x_default_avatar);
        }
    }

    private void markerPhoto() {
        mCamera.setVisibility(mMarker.isPhotoExists(false)?View.VISIBLE:View.GONE);
    }
}
