/*
 * Shows one participant of a chat with avatar and name. The chat creator's row is highlighted, and
 * a delete icon appears only when the creator views another member's row. setData binds the views
 * and must run before any click, since deleteClick reads the chat and user it stores. Confirming
 * the dialog asks ChatClient to remove that participant from the chat.
 */
package me.norderex.norderex.views.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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
import me.norderex.norderex.dialogs.CommonDialog;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

public class ChatUserView extends RelativeLayout {

    @Bind(R.id.chat_user_item_layout) RelativeLayout mLayout;
    @Bind(R.id.chat_user_item_photo) CircleImageView mPhoto;
    @Bind(R.id.chat_user_item_delete) ImageView mDeleteView;
    @Bind(R.id.chat_user_item_name) TextView mUsername;

    private User mUser;
    private Chat mChat;

    private Context mContext;


    public ChatUserView(Context context) {
        super(context);
        mContext = context;
    }

    public ChatUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public ChatUserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Only the OK button removes the participant, using the chat and user stored by the last
     * setData. Both buttons close the dialog.
     */
    @OnClick(R.id.chat_user_item_delete) public void deleteClick() {
        final CommonDialog dialog = new CommonDialog(mContext);
        dialog.setText(getResources().getString(R.string.chat_edit_delete_participant_alert));
        dialog.setOkButton(getResources().getString(R.string.app_delete), new View.OnClickListener() {
            @Override public void onClick(View view) {
                ChatClient.getInstance().removeParticipant(mChat, mUser);
                dialog.cancel();
            }
        });
        dialog.setCancelButton(getResources().getString(R.string.app_cancel), new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Binds the views on every call, so it also works as the first call after inflation. user must
     * be non-null. String.valueOf shows a missing name as the word null.
     */
    public void setData(Chat chat, User user) {
        ButterKnife.bind(this, this);
        mChat = chat;
        mUser = user;

        // INVISIBLE keeps the icon's space in the layout. For example, with creator id 7 and
        // current user 7, every row shows the icon except user 7's own.
        mDeleteView.setVisibility(mChat.getCreatorUserId() == CurrentUser.getInstance().getId() && !user.isCurrentUser() ? VISIBLE : INVISIBLE);
        mLayout.setBackgroundColor(mChat.getCreatorUserId() == user.getId() ? getResources().getColor(R.color.chat_creator) : Color.WHITE);

        // Names are escaped so they are shown literally inside the markup
        mUsername.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(mUser.getFirstName())) + " <b>"
                + TextUtils.htmlEncode(String.valueOf(mUser.getLastName())) + "</b>"));

        // The photo loads asynchronously through Picasso from the file that Images resolves for
        // the stored photo name. Without a photo the default avatar is set directly.
        if (mUser.isPhotoExists()) {
            Picasso.with(mContext).load(Images.getImageFile(mUser.getPhoto())).into(mPhoto);
        } else {
            mPhoto.setImageResource(R.drawable.x_default_avatar);
        }
    }
}
