/*
 * Shows one user as a row with name, photo and online dot. After inflation the fields are bound,
 * and setData fills them from a User and stores the click listener. While attached, the view is
 * registered with UserClient so that photo downloads for its user reload the image, and a tap on
 * the row hands the stored user to the listener.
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
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

public class UserFriendView extends BaseLinearLayout {

    @Bind(R.id.user_friend_layout)
    RelativeLayout mLayout;

    @Bind(R.id.user_friend_photo)
    CircleImageView mPhoto;

    @Bind(R.id.user_friend_name)
    TextView mName;

    @Bind(R.id.user_friend_online)
    View mOnline;

    private User mUser;

    private UserViewListener mListener;

    public UserFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserFriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserFriendView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal on detach so the shared client stops calling a view
        // that has left the window.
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
    public void onPhotoDownload(long userId, String hash) {
        // Every attached row receives every download, so only the row whose user id matches
        // reloads; mUser must already be set by setData.
        if (userId != mUser.getId()) {
            return;
        }

        updateUserPhoto();
    }

    @OnClick(R.id.user_friend_layout)
    public void userViewClicked() {
        if (mListener != null) {
            mListener.userViewClicked(mUser);
        }
    }

    public void setData(User user, UserViewListener userViewListener) {
        mUser = user;
        mListener = userViewListener;
        mName.setText(mUser.getFullName());
        // A lastOnline of 0 selects the green circle; any other value selects the gray one.
        mOnline.setBackgroundResource(mUser.getLastOnline() == 0 ?
                R.drawable.light_green_circle : R.drawable.light_gray_circle);
        updateUserPhoto();
    }

    private void updateUserPhoto() {
        // Without a photo the default avatar is set, which also replaces any image left from a
        // previously shown user.
        if (mUser.isPhotoExists()) {
            Picasso.with(getContext()).load(Images.getImageFile(mUser.getPhoto())).into(mPhoto);
        } else {
            mPhoto.setImageResource(R.drawable.x_default_avatar);
        }
    }
}
