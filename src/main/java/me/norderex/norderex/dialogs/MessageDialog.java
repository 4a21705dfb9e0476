/*
 * Shows an action menu for one chat message: the caller passes the chat, the user and the message
 * it concerns, plus flags that show or hide the ban and black-list buttons. Each click handler
 * closes the dialog and either hands the stored objects to a singleton socket client or copies the
 * message text to the clipboard.
 */
package me.norderex.norderex.dialogs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.norderex.norderex.R;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;

public class MessageDialog extends Dialog {

    @Bind(R.id.message_ban)
    Button mBan;
    @Bind(R.id.message_add_to_black_list)
    Button mAddToBlackList;

    private User mUser;
    private Chat mChat;
    private ChatMessage mMessage;

    private Context mContext;

    /**
     * The content view must be set before ButterKnife.bind, because binding looks the buttons up
     * in that layout, and the buttons are used right after, so these steps must stay in this
     * order.
     */
    public MessageDialog(Context context, Chat chat, User user, ChatMessage message, boolean showBan, boolean showAddToBlackList) {
        super(context, R.style.AppTheme_ProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ButterKnife.bind(this);
        mChat = chat;
        mUser = user;
        mMessage = message;
        mContext = context;
        // GONE rather than INVISIBLE keeps the layout from reserving space for a button the caller
        // turned off.
        mBan.setVisibility(showBan ? View.VISIBLE : View.GONE);
        mAddToBlackList.setVisibility(showAddToBlackList ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.message_ban)
    public void banClick() {
        cancel();
        ChatClient.getInstance().banParticipant(mChat, mUser);
    }

    @OnClick(R.id.message_add_to_black_list)
    public void addToBlackListClick() {
        cancel();
        FriendsClient.getInstance().addToBlackList(mUser);
    }

    @OnClick(R.id.message_dialog_copy)
    public void copyClick() {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label comes from a string resource, and only the message text is copied.
        ClipData clip = ClipData.newPlainText(mContext.getString(R.string.app_insert), mMessage.getText());
        clipboard.setPrimaryClip(clip);
        cancel();
        Toast.makeText(mContext, mContext.getString(R.string.chat_message_dialog_copy_end), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.chat_message_dialog_delete)
    public void deleteClick() {
        cancel();
        ChatClient.getInstance().deleteMessage(mMessage);
    }

}
