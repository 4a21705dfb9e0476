/*
 * Shows one selectable user in a chat member list. setUser draws the name, photo and check mark
 * from a UserChecked. Tapping the row flips its checked state and reports it to the hosting
 * context. The child views are bound in onFinishInflate, so setUser works only after the view has
 * been inflated from a layout. While attached, the view registers with the user, friends and chat
 * clients, and a photo download callback redraws the avatar.
 */
package me.norderex.norderex.views.chat;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseLinearLayout;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.entity.UserChecked;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

public class ChatFriendView extends BaseLinearLayout {
    @Bind(R.id.chat_user_item_layout) RelativeLayout mLayout;
    @Bind(R.id.chat_user_item_photo) CircleImageView mUserPhoto;
    @Bind(R.id.chat_user_item_check) ImageView mCheck;
    @Bind(R.id.chat_user_item_name) TextView mUsername;

    private ChatFriendViewListener mListener;
    private UserChecked mUser;

    /**
     * Each constructor casts the context to ChatFriendViewListener, so the hosting context must
     * implement it or construction throws ClassCastException.
     */
    public ChatFriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mListener = (ChatFriendViewListener) context;
    }

    public ChatFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListener = (ChatFriendViewListener) context;
    }

    public ChatFriendView(Context context) {
        super(context);
        mListener = (ChatFriendViewListener) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserClient.getInstance().removeListener(this);
        FriendsClient.getInstance().removeListener(this);
        ChatClient.getInstance().removeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UserClient.getInstance().addListener(this);
        FriendsClient.getInstance().addListener(this);
        ChatClient.getInstance().addListener(this);
    }

    /**
     * Toggles the selection on the object passed to setUser rather than on a copy, so the state
     * stays with the list entry; the listener then receives that same object.
     */
    @OnClick (R.id.chat_user_item_layout)
    public void clicked() {
        mUser.reverseChecked();
        mCheck.setVisibility(mUser.isChecked() ? View.VISIBLE : View.GONE);

        if (mListener != null) {
            mListener.chatFriendViewChecked(mUser);
        }
    }

    /**
     * Redraws the avatar from mUser's own photo: a stored file loads through Picasso, and
     * otherwise the default avatar is shown.
     */
    @Override
    public void onPhotoDownload(long userId, String photoHash) {
        if (mUser.isPhotoExists()) {
            Picasso.with(getContext()).load(Images.getImageFile(mUser.getPhoto())).into(mUserPhoto);
        } else {
            mUserPhoto.setImageResource(R.drawable.x_default_avatar);
        }
    }

    public void setUser(UserChecked user) {
        mUser = user;
        // Names are escaped so they are shown as text, not parsed as markup
        String html = TextUtils.htmlEncode(String.valueOf(mUser.getFirstName())) + " " + "<b>"
                + TextUtils.htmlEncode(String.valueOf(mUser.getLastName())) + "</b>";

        // Html.fromHtml turns the markup into styled text with the last name in bold;
        // String.valueOf makes a null name appear as the text null.
        mUsername.setText(Html.fromHtml(html));
        mCheck.setVisibility(mUser.isChecked() ? View.VISIBLE : View.GONE);

        if (mUser.isPhotoExists()) {
            Picasso.with(getContext()).load(Images.getImageFile(mUser.getPhoto())).into(mUserPhoto);
        } else {
            mUserPhoto.setImageResource(R.drawable.x_default_avatar);
        }
    }

    /**
     * Implemented by the context that hosts the view; it receives the user each time that user's
     * checked state is toggled.
     */
    public interface ChatFriendViewListener
    {
        void chatFriendViewChecked(User user);
    }
}
