/*
 * Shows one marker with its author: avatar, name, distance, text, date, optional photo, a type
 * icon, and like and chat buttons. setData stores the marker, user, listener and height cap and
 * then fills every view. Most taps go to MarkersListener along with the current marker. The like
 * button instead asks MarkersClient to like or unlike, and the new state comes back through
 * onMarkerLiked or onMarkerUnliked. While attached, the view is registered with MarkersClient and
 * UserClient, and their callbacks refresh it only when the id matches the shown marker or user.
 */
package me.norderex.norderex.views.markers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseLinearLayout;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.MarkerType;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Locations;
import me.norderex.norderex.utils.Utils;
import me.norderex.norderex.views.CircleImageView;

public class MarkerFullView
        extends BaseLinearLayout {

    @Bind(R.id.marker_photo)
    CircleImageView mPhoto;
    @Bind(R.id.marker_name)
    TextView mNameTV;
    @Bind(R.id.marker_place)
    TextView mPlaceTV;
    @Bind(R.id.marker_text)
    TextView mTextTV;
    @Bind(R.id.marker_date)
    TextView mDateTV;
    @Bind(R.id.marker_photo_view)
    ImageView mMarkerPhoto;
    @Bind(R.id.marker_like_button)
    Button mLikeButton;
    @Bind(R.id.marker_chat_button)
    Button mChatButton;
    @Bind({R.id.marker_speech, R.id.marker_auto, R.id.marker_bicycle, R.id.marker_help, R.id.marker_tea})
    List<ImageView> mTypes;

    private Marker mMarker;
    private User mUser;
    private MarkersListener mListener;
    /**
     * Loaded from the database in setData and then changed only by the liked and unliked
     * callbacks. likeButtonClick reads it to decide between like and unlike.
     */
    private boolean isLiked = false;
    /**
     * A value of 0 means the marker photo has no height cap and wraps its content.
     */
    private int mMaxHeight = 0;

    public MarkerFullView(Context context) {
        super(context);
    }

    public MarkerFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while attached, so a view removed from the screen stops getting
        // client events.
        MarkersClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MarkersClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to happen before the long-click setup, because mLikeButton is null until
        // then.
        ButterKnife.bind(this, this);
        // A long press on the like count opens the likers.
        mLikeButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.showMarkerLikes(mMarker);
                }
                // Returning true consumes the long press, so releasing the finger does not also
                // fire likeButtonClick.
                return true;
            }
        });
    }

    @OnClick(R.id.marker_photo)
    public void markerUserClick() {
        // Handlers can run before setData; mListener is then null and the tap does nothing.
        if (mListener != null) {
            mListener.showMarkerUser(mMarker);
        }
    }

    @OnClick(R.id.marker_photo_view)
    public void markerPhotoClick() {
        if (mListener != null) {
            mListener.showMarkerPhoto(mMarker);
        }
    }

    @OnClick(R.id.marker_layout)
    public void markerClick() {
        if (mListener != null) {
            mListener.showMarker(mMarker);
        }
    }

    @OnClick(R.id.marker_like_button)
    public void likeButtonClick() {
        // isLiked is not flipped here. The icon and count change only when MarkersClient reports
        // back through onMarkerLiked or onMarkerUnliked.
        if (isLiked) {
            MarkersClient.getInstance().unlikeMarker(mMarker);
        } else {
            MarkersClient.getInstance().likeMarker(mMarker);
        }
    }

    @OnClick(R.id.marker_chat_button)
    public void chatButtonClick() {
        if (mListener != null) {
            mListener.showMarkerChat(mMarker);
        }
    }

    @OnClick(R.id.marker_more)
    public void moreClick() {
        if (mListener != null) {
            mListener.showMarkerDialog(mMarker);
        }
    }

    @Override
    public void onMarkerPhotoLoaded(Marker marker) {
        // mMarker is null until setData succeeds, so photo events that arrive earlier, or that
        // belong to other markers, are ignored.
        if (mMarker != null && marker.getId() == mMarker.getId()) {
            updateMarkerPhoto();
        }
    }

    @Override
    public void onPhotoDownload(long user_id, String photo) {
        if (mUser != null && user_id == mUser.getId()) {
            updateUserPhoto();
        }
    }

    @Override
    public void onMarkerUnliked(Marker marker) {
        if (mMarker != null && mMarker.getId() == marker.getId()) {
            // Only the count is copied from the event's marker; mMarker stays the same object the
            // listener callbacks receive.
            mMarker.setLikesCount(marker.getLikesCount());
            isLiked = false;
            updateLikeButton();
        }
    }

    @Override
    public void onMarkerLiked(Marker marker) {
        if (mMarker != null && mMarker.getId() == marker.getId()) {
            mMarker.setLikesCount(marker.getLikesCount());
            isLiked = true;
            updateLikeButton();
        }
    }

    private void updateLikeButton() {
        // For example, isLiked true with 3 likes shows the filled heart and the text "3". This
        // needs mMarker to be set.
        int like_resource = isLiked ? R.drawable.ic_heart_blue_18dp : R.drawable.ic_heart_outline_blue_18dp;
        mLikeButton.setCompoundDrawablesWithIntrinsicBounds(like_resource, 0, 0, 0);
        mLikeButton.setText(String.valueOf(mMarker.getLikesCount()));
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public void setData(Marker marker, User user,
                        boolean fullFriendInfo,
                        int maxHeight,
                        MarkersListener listener) {

        Log.e("MarkerFullView", "SetData() marker = "+marker + ", user = "+user);
        // If either the marker or the user is null, the call is ignored and the view keeps its
        // previous content, listener and height cap.
        if (marker != null && user != null) {
            // The avatar is reset before updateView decides whether to load the user's photo file.
            mPhoto.setImageResource(R.drawable.x_default_avatar);
            mListener = listener;
            mMarker = marker;
            mUser = user;
            mMaxHeight = maxHeight;
            updateView(fullFriendInfo);

            // If the database lookup fails, the trace is printed and isLiked and the heart icon
            // keep their earlier values. updateView has already written the count text.
            try {
                isLiked = DB.getMarkerLikeDao().isMarkerLiked(mMarker);
                updateLikeButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Requires mMarker and mUser to be set, so only setData calls it.
     */
    private void updateView(boolean fullFriendInfo) {

        updateUserPhoto();
        updateMarkerPhoto();
        mNameTV.setText(mUser.getFullName());
        mDateTV.setText(mMarker.getDate(getContext()));
        mTextTV.setText(mMarker.getText());

        // Empty marker text hides the text line entirely instead of leaving a blank row.
        mTextTV.setVisibility(Utils.isStringEmpty(mMarker.getText()) ? GONE : VISIBLE);

        // only the icon matching the marker type is shown
        int markerType = MarkerType.valueOf(mMarker.getType());
        // For example, a type value of 2 shows only the third icon and hides the other four. A
        // value outside 0..4 hides all five.
        for (int i = 0; i < mTypes.size(); ++i) {
            mTypes.get(i).setVisibility(markerType == i ? VISIBLE : GONE);
        }

        mLikeButton.setText(String.valueOf(mMarker.getLikesCount()));
        mChatButton.setText(getResources().getString(R.string.marker_discuss));

        // The zero coordinates only appear in the log; the distance text comes from the marker
        // through Locations.getDistanceString.
        onUserLocationUpdated(0, 0);

    }

    @Override
    public void onUserLocationUpdated(double latitude, double longitude) {
        Log.e("MarkerFullView", "onUserLocationUpdated "+latitude+","+longitude);
        mPlaceTV.setText(Locations.getDistanceString(getContext(), mMarker));
        // An empty distance string hides the place line.
        mPlaceTV.setVisibility(Utils.isStringEmpty(mPlaceTV.getText().toString()) ? GONE : VISIBLE);
    }

    private void updateUserPhoto() {
        // Safe to call before setData; with no user, or no photo, the default avatar is shown.
        if (mUser != null && mUser.isPhotoExists()) {
            Picasso
                    .with(getContext())
                    .load(mUser.getPhotoFile())
                    .into(mPhoto);
        }
        else {
            mPhoto.setImageResource(R.drawable.x_default_avatar);
        }
    }

    private void updateMarkerPhoto() {
        if (mMarker != null && mMarker.isPhotoExists(true)) {
            Picasso
                    .with(getContext())
                    .load(mMarker.getPhotoFile())
                    .into(mMarkerPhoto);
            // For example, mMaxHeight 300 fixes the photo at 300 pixels and crops it to fill. A
            // value of 0 lets it wrap its content and scales the whole image to fit.
            if (mMaxHeight > 0) {
                mMarkerPhoto.getLayoutParams().height = mMaxHeight;
                mMarkerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                mMarkerPhoto.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mMarkerPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            mMarkerPhoto.setVisibility(VISIBLE);
        }
        else {
            mMarkerPhoto.setVisibility(GONE);
        }
    }

}
