/*
 * Draws one row of a likes list: the avatar and name of the person, plus text about the liked
 * marker. setData stores the like, user, marker and listener, then fills the texts in one of two
 * layouts depending on whether the like is incoming. Taps on the row or on the person are handed
 * to MarkerLikesListener. While attached, the row listens to UserClient and reloads the avatar
 * when that user's photo finishes downloading.
 */
package me.norderex.norderex.views.markers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseLinearLayout;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

public class MarkerLikeView extends BaseLinearLayout {

    @Bind(R.id.marker_user)
    CircleImageView mUserPhoto;
    @Bind(R.id.marker_user_name)
    TextView mUserName;
    @Bind(R.id.marker_place)
    TextView mMarkerPlace;
    @Bind(R.id.marker_text)
    TextView mMarkerText;

    private User mUser = null;
    private MarkerLike mLike = null;
    private Marker mMarker = null;

    /**
     * May stay null; clicks are then ignored and no extra-likes prefix is added.
     */
    private MarkerLikesListener mListener = null;

    public MarkerLikeView(Context context) {
        super(context);
    }

    public MarkerLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal on detach, so only rows on screen react to photo downloads.
        UserClient.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserClient.getInstance().removeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this, this);
    }

    @Override
    public void onPhotoDownload(long user_id, String photo) {
        // Rows for other users ignore the event, as does a row whose setData has not run yet.
        if (mUser != null && user_id == mUser.getId()) {
            updateUserPhoto();
        }
    }

    @OnClick(R.id.marker_layout)
    public void clicked() {
        if (mListener != null) {
            mListener.markerLikeClicked(mLike);
        }
    }

    @OnClick({R.id.marker_user, R.id.marker_user_name})
    public void userClicked() {
        if (mListener != null) {
            mListener.markerLikeUserClicked(mUser);
        }
    }

    /**
     * like, user and marker are used without null checks, so all three must be non-null; listener
     * is optional.
     */
    public void setData(MarkerLike like, User user, Marker marker, MarkerLikesListener listener) {
        mLike = like;
        mUser = user;
        mMarker = marker;
        mListener = listener;

        mUserName.setText(mUser.getFullName());
        // For incoming likes, the composed text goes into mMarkerPlace with up to 5 lines, and
        // mMarkerText is emptied.
        if (like.isIncoming()) {
            String likeText = getContext()
                    .getResources()
                    .getString(
                            R.string.likes_like_string,
                            mMarker.getText()
                    );
            if (mListener != null) {
                // For example, addCount 2 picks the plural string for 2 and puts it, plus a space,
                // in front of the like text. A count of 0 or less leaves the text unchanged.
                int addCount = mListener.getMarkerLikeAddCount(mLike);
                if (addCount > 0) {
                    String addText = getContext()
                            .getResources()
                            .getQuantityString(
                                    R.plurals.likes_add_string,
                                    addCount,
                                    addCount
                            );
                    likeText = addText + " " + likeText;
                }
            }
            mMarkerPlace.setText(likeText);
            mMarkerText.setText("");
            mMarkerPlace.setSingleLine(false);
            // setSingleLine(false) resets the line limit itself, so the limit of 5 has to be set
            // after it.
            mMarkerPlace.setMaxLines(5);
        } else {
            // Outgoing likes keep the place line empty and single-line and show the marker text in
            // mMarkerText.
            mMarkerPlace.setText("");
            mMarkerPlace.setSingleLine(true);
            mMarkerText.setText(mMarker.getText());
            mMarkerPlace.setMaxLines(1);
        }
        updateUserPhoto();
    }

    private void updateUserPhoto() {
        // Unlike setData's callers, this dereferences mUser directly, so it relies on setData
        // having stored a user.
        if (mUser.isPhotoExists()) {
            Picasso
                    .with(getContext())
                    .load(
                            Images.getImageFile(
                                    mUser.getPhoto()
                            )
                    )
                    .into(mUserPhoto);
        } else {
            // Any pending load for this image view is cancelled, so a photo requested for an
            // earlier user cannot land after the default avatar is set.
            Picasso.with(getContext()).cancelRequest(mUserPhoto);
            mUserPhoto.setImageResource(R.drawable.x_default_avatar);
        }
    }

}
