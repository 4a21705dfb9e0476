/*
 * Shows one profile guest as a row with name, photo, online dot and, only when the viewed profile
 * is the current user's, the visit date. Fields are bound after inflation, and setData then fills
 * them and stores the user and listener that the click and photo callbacks read later. While
 * attached, the view is registered with UserClient, and a download for the shown user's id reloads
 * the photo.
 */
package me.norderex.norderex.views.users;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseLinearLayout;
import me.norderex.norderex.entity.Guest;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

public class UserGuestView extends BaseLinearLayout {

    @Bind(R.id.user_guest_layout)
    RelativeLayout mLayout;

    @Bind(R.id.user_guest_photo)
    CircleImageView mPhoto;

    @Bind(R.id.user_guest_name)
    TextView mName;

    @Bind(R.id.user_guest_online)
    View mOnline;

    @Bind(R.id.user_guest_visit_layout)
    RelativeLayout mVisitLayout;

    @Bind(R.id.user_guest_when_visited)
    TextView mWhenVisited;

    private User mUser;

    private UserViewListener mListener;

    public UserGuestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGuestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserGuestView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding here and removing in onDetachedFromWindow keeps the shared client from holding
        // rows that have left the window.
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
        // Binding here, after the children exist, gives every @Bind field its view before setData
        // uses them.
        ButterKnife.bind(this, this);
    }

    @OnClick(R.id.user_guest_layout)
    public void userViewClicked() {
        if (mListener != null) {
            // The user passed is userEntity from the last setData call, not profileUser.
            mListener.userViewClicked(mUser);
        }
    }

    @Override
    public void onPhotoDownload(long userId, String hash) {
        // Only a download for the shown user's id reloads; the hash is not used, and mUser must
        // already be set.
        if (userId != mUser.getId()) {
            return;
        }

        updateUserPhoto();
    }

    /**
     * userEntity supplies what the row shows; profileUser only decides whether the visit row is
     * visible, and guestEntity only supplies its date text.
     */
    public void setData(User profileUser, Guest guestEntity, User userEntity, UserViewListener userViewListener) {
        mUser = userEntity;
        mListener = userViewListener;
        mName.setText(mUser.getFullName());
        // A lastOnline of 0 gives the green circle, any other value the gray one.
        mOnline.setBackgroundResource(mUser.getLastOnline() == 0 ?
                R.drawable.light_green_circle : R.drawable.light_gray_circle);
        // The check is on profileUser, not the shown user; GONE also removes the row's space from
        // the layout.
        mVisitLayout.setVisibility(profileUser.isCurrentUser() ? View.VISIBLE : View.GONE);
        // The date text is set even when the visit row is GONE.
        mWhenVisited.setText(guestEntity.getDate(getContext()));
        updateUserPhoto();
    }

    private void updateUserPhoto() {
        if (mUser.isPhotoExists()) {
            Picasso.with(getContext()).load(Images.getImageFile(mUser.getPhoto())).into(mPhoto);
        } else {
            mPhoto.setImageResource(R.drawable.x_default_avatar);
        }
    }
}
