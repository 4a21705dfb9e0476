/*
 * Shows a chat actions dialog whose buttons depend on the chat type flags. Private chats offer
 * deletion through ChatClient. Group and marker chats offer leaving, which removes the current
 * user as a participant. Each click closes the dialog first and then sends the request.
 */
package me.norderex.norderex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.norderex.norderex.R;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.socket.ChatClient;

public class ChatDialog extends Dialog {

    @Bind(R.id.chat_dialog_private)
    Button mDeletePrivateButton;

    @Bind(R.id.chat_dialog_group)
    Button mDeleteGroupButton;

    @Bind(R.id.chat_dialog_marker)
    Button mDeleteMarkerButton;

    private Chat mChat;

    private Context mContext;

    public ChatDialog(Context context, Chat chat) {
        super(context, R.style.AppTheme_ProgressDialog);
        // The no-title feature must be requested before setContentView, and binding needs the
        // content view in place, so these three calls must keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_chat);
        ButterKnife.bind(this);

        mChat = chat;
        mContext = context;

        // Each flag is tested on its own: a chat with several flags set shows several buttons, and
        // a chat with none set shows none.
        mDeletePrivateButton.setVisibility(mChat.isPrivate() ? View.VISIBLE : View.GONE);
        mDeleteGroupButton.setVisibility(mChat.isGroup() ? View.VISIBLE : View.GONE);
        mDeleteMarkerButton.setVisibility(mChat.isMarker() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.chat_dialog_private)
    public void deletePrivateClick() {
        cancel();
        ChatClient.getInstance().delete(mChat);
    }

    @OnClick(R.id.chat_dialog_group)
    public void deleteGroupClick() {
        cancel();
        ChatClient.getInstance().removeParticipant(mChat, CurrentUser.getInstance());
    }

    @OnClick(R.id.chat_dialog_marker)
    public void deleteMarkerClick() {
        cancel();
        ChatClient.getInstance().removeParticipant(mChat, CurrentUser.getInstance());
    }
}
