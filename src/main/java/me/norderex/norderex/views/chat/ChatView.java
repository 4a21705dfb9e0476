/*
 * Shows one chat as a list item: its title, a preview of the last message with an unread
 * highlight, and a grid of one to four participant avatars. setChat loads participants, the last
 * message and users from the database into the view's lists. setLastMessage then fills the text
 * and colours, and setUsers picks the logo layout and passes photo paths to setImages. init must
 * run before setChat, because it binds the views and fills mPhotosMap with the four image lists
 * keyed by size. While attached, the view is registered with the user, friends and chat clients,
 * and onPhotoDownload reloads the whole item when a photo arrives for one of its users.
 */
package me.norderex.norderex.views.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseLinearLayout;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.ChatDialog;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.MessageType;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

public class ChatView extends BaseLinearLayout {

    @Bind({ R.id.logo_solo_image })
    List<ImageView> sList;

    @Bind({ R.id.logo_duo_one, R.id.logo_duo_two })
    List<ImageView> dList;

    @Bind({ R.id.logo_trio_one, R.id.logo_trio_two, R.id.logo_trio_three })
    List<ImageView> tList;

    @Bind({ R.id.logo_quartet_one, R.id.logo_quartet_two, R.id.logo_quartet_three, R.id.logo_quartet_four })
    List<ImageView> qList;

    @Bind(R.id.chat_item_layout)
    RelativeLayout mMainLayout;

    @Bind(R.id.chat_item_message_layout)
    RelativeLayout mMessageLayout;

    @Bind(R.id.chat_item_footer)
    View mFooter;

    @Bind(R.id.chat_item_user_photo)
    CircleImageView mUserPhoto;

    @Bind(R.id.chat_item_title)
    TextView mChatTitleTV;

    @Bind(R.id.chat_item_user_message)
    TextView mUserMessageTV;

    @Bind(R.id.logo_solo)
    RelativeLayout mSoloLayout;

    @Bind(R.id.logo_duo)
    RelativeLayout mDuoLayout;

    @Bind(R.id.logo_trio)
    RelativeLayout mTrioLayout;

    @Bind(R.id.logo_quartet)
    RelativeLayout mQuartetLayout;

    private Chat mChat;

    private ChatMessage mLastMessage;

    private List<User> mUsers = new ArrayList<User>();

    private List<ChatParticipant> mParticipants = new ArrayList<ChatParticipant>();

    /**
     * Maps an avatar count from 1 to 4 to the image list of the matching logo layout; filled by
     * init and read by setImages.
     */
    private HashMap<Integer, List<ImageView>> mPhotosMap = new HashMap<Integer, List<ImageView>>();

    private Context mContext;

    private ChatViewListener mListener;

    /**
     * The context must implement ChatViewListener or the cast throws ClassCastException; the same
     * holds for all three constructors.
     */
    public ChatView(Context context) {
        super(context);
        mContext = context;
        mListener = (ChatViewListener) context;
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mListener = (ChatViewListener) context;
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mListener = (ChatViewListener) context;
    }

    /**
     * Removes this view from the listener lists of the three clients it joined in
     * onAttachedToWindow, so registration lasts only while the view is attached.
     */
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
     * Passes the current chat to the listener; mChat stays null until setChat has been called.
     */
    @OnClick(R.id.chat_item_layout)
    public void click() {
        if (mListener != null) {
            mListener.showChat(mChat);
        }
    }

    /**
     * Binding comes first because the four lists are null until ButterKnife fills them, and
     * mPhotosMap would otherwise store nulls.
     */
    public void init() {
        ButterKnife.bind(this, this);
        mPhotosMap.put(1, sList);
        mPhotosMap.put(2, dList);
        mPhotosMap.put(3, tList);
        mPhotosMap.put(4, qList);
    }

    @OnLongClick(R.id.chat_item_layout)
    public boolean onLongClick() {
        Log.e("ChatView", "OnLongClick() show dialog");
        ChatDialog dialog = new ChatDialog(mContext, mChat);
        dialog.show();
        return true;
    }

    /**
     * Fills the title, preview text, author photo and unread colours from mChat, mLastMessage and
     * mUsers, resetting the widgets first because setChat can run again on this view for another
     * chat.
     */
    private void setLastMessage() {

        if (mChat.isGroup()) {
            mChatTitleTV.setText(mChat.getTitle());
        }

        if (mLastMessage == null) {
            mUserPhoto.setVisibility(View.GONE);
            mUserMessageTV.setVisibility(View.GONE);
        }

        mChatTitleTV.setText("");
        mUserMessageTV.setText("");
        mUserPhoto.setVisibility(View.VISIBLE);
        mUserPhoto.setImageResource(R.drawable.x_default_avatar);
        mUserMessageTV.setVisibility(View.VISIBLE);

        // Cancels any pending Picasso load into the photo so a slow request for a previous chat
        // cannot replace the default avatar set here.
        Picasso.with(mContext).cancelRequest(mUserPhoto);
        mUserPhoto.setImageDrawable(getResources().getDrawable(R.drawable.x_default_avatar));

        // With no users loaded, the item keeps this reset state and both backgrounds keep their
        // earlier colours.
        if (mUsers.size() == 0){
            return;
        }

        View unreadView = null;

        // Group path: the message layout is highlighted when the last message is unread, and
        // typing, join, leave and ban messages show a fixed string instead of the message text.
        if (!mChat.isPrivate()){

            if (mLastMessage != null && !mLastMessage.isRead()){
                unreadView = mMessageLayout;
            }

            User lastMessageUser = null;
            if (mLastMessage != null){
                lastMessageUser = getUserById(mLastMessage.getUserId());
            }

            mChatTitleTV.setText(mChat.getTitle());
            mUserPhoto.setVisibility(lastMessageUser == null ? View.GONE : View.VISIBLE);

            if (mLastMessage != null) {
                if (mLastMessage.isTypingMessage()) {
                    mUserMessageTV.setText(mContext.getString(R.string.chat_message_user_typing));
                } else if(mLastMessage.getType() == MessageType.JOIN) {
                    mUserMessageTV.setText(mContext.getString(R.string.chat_message_user_join));
                } else if(mLastMessage.getType() == MessageType.LEAVE) {
                    mUserMessageTV.setText(mContext.getString(R.string.chat_message_user_leave));
                } else if(mLastMessage.getType() == MessageType.BAN) {
                    mUserMessageTV.setText(mContext.getString(R.string.chat_message_user_ban));
                } else {
                    mUserMessageTV.setText(mLastMessage.getText());
                }
            } else {
                mUserMessageTV.setText(mContext.getString(R.string.chat_message_nothing));
            }

            if (lastMessageUser != null && lastMessageUser.isPhotoExists()){
                Picasso.with(mContext)
                        .load(Images.getImageFile(lastMessageUser.getPhoto()))
                        .into(mUserPhoto);
            }
        } else if (mChat.isPrivate()){

            // A private chat with no last message is treated as the other user's, which hides the
            // author photo.
            boolean otherUserMessage = true;

            if (mLastMessage != null){
                otherUserMessage = mLastMessage.getUserId() != CurrentUser.getInstance().getId();

                if (!mLastMessage.isRead()){
                    // An unread message from the other user highlights the whole item; an unread
                    // message from the current user highlights only the message layout.
                    unreadView = otherUserMessage ? mMainLayout : mMessageLayout;
                }
            }

            User user = getUserToPrivateChat();

            mUserPhoto.setVisibility(otherUserMessage ? View.GONE : View.VISIBLE);
            mChatTitleTV.setText(user != null ? user.getFullName() : "");
            mUserMessageTV.setText(mLastMessage != null ? mLastMessage.getText() : "");
        }

        int unreadColor = getResources().getColor(R.color.chat_unread);
        int readColor = getResources().getColor(R.color.chat_read);

        // equals with a null unreadView is false, so with nothing unread both layouts get the read
        // look.
        mMainLayout.setBackgroundColor(mMainLayout.equals(unreadView) ? unreadColor : readColor);


        mMessageLayout.setBackgroundResource(mMessageLayout.equals(unreadView)
                ? R.drawable.button_chat_unread : R.drawable.button_chat_read);
    }

    /**
     * Linear scan that keeps the last match and returns null when no loaded user has the id, for
     * example when the author is missing from mUsers.
     */
    private User getUserById(long id){
        User u = null;
        for (User user : mUsers) {
            if (user.getId() == id){
                u = user;
            }
        }
        return u;
    }

    /**
     * Returns the last user in mUsers who is not the current user, or null when the list is empty
     * or holds only the current user.
     */
    private User getUserToPrivateChat() {
        User u = null;
        for (User user : mUsers) {
            if (!user.isCurrentUser()){
                u = user;
            }
        }
        return u;
    }

    /**
     * Shows the logo layout for the number of participants other than the current user. For
     * example, 5 users show the quartet layout and count becomes 4. 0 users show the solo layout
     * with count 1, so one default avatar is drawn.
     */
    private void setUsers() {

        List<User> users = getParticipantUsers();
        List<String> usersPhotos = new ArrayList<String>();

        for (User user : users) {
            if (user.isPhotoExists()){
                usersPhotos.add(user.getPhoto());
            }
        }

        int count = users.size();

        mSoloLayout.setVisibility(count == 1 || count == 0 ? View.VISIBLE : View.GONE);
        mDuoLayout.setVisibility(count == 2 ? View.VISIBLE : View.GONE);
        mTrioLayout.setVisibility(count == 3 ? View.VISIBLE : View.GONE);
        mQuartetLayout.setVisibility(count > 3 ? View.VISIBLE : View.GONE);

        count = count > 3 ? 4 : count == 0 ? 1 : count;

        setImages(usersPhotos, count);
    }

    /**
     * Fills the first count images of the list for count. usersPhotos holds only users that have a
     * photo, so with 3 users of whom one has a photo, image 0 gets that photo and images 1 and 2
     * keep the default avatar; a path whose file is missing also leaves the default.
     */
    private void setImages(List<String> usersPhotos, int count) {
        for (int i = 0; i < count; i++) {
            ImageView imageView = mPhotosMap.get(count).get(i);
            Picasso.with(mContext).cancelRequest(imageView);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.x_default_avatar));
            if ((usersPhotos.size() - 1) < i){
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.x_default_avatar));
            } else {
                if (Images.isFileExists(usersPhotos.get(i))){
                    Picasso.with(mContext)
                            .load(Images.getImageFile(usersPhotos.get(i)))
                            .into(imageView);
                }
            }
        }
    }

    public void setFooterVisibility(boolean isVisible){
        mFooter.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each database step has its own try block, so a failure in one still lets the others and the
     * redraw run; the lists are cleared first so users of a previous chat do not carry over.
     */
    public void setChat(Chat chat) {
        mChat = chat;

        mUsers.clear();
        mParticipants.clear();

        try {
            mParticipants.addAll(DB.getChatParticipantDao().getAllByChatId(mChat.getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The last message is found through the chat's local maximum message id; if this
            // lookup throws, mLastMessage keeps its earlier value.
            mLastMessage = DB.getChatMessageDao().getLastMessageOfChat(mChat.getLocalMaxMessageId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Participant user ids missing from the chat's own id list are appended to it, so
            // users are fetched once for both sources.
            List<Long> ids = mChat.getUsersIds();
            for (ChatParticipant cp : mParticipants) {
                if (!ids.contains(cp.getUserId())){
                    ids.add(cp.getUserId());
                }
            }

            mUsers.addAll(DB.getUserDao().getUsersById(ids));

            Log.e("ChatView", "ChatView for chat #" + chat.getId());
            for (User user : mUsers) {
                Log.e("ChatView", "mUsers = " + user.getFullName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setLastMessage runs before setUsers; both read the freshly filled mUsers.
        setLastMessage();
        setUsers();
    }

    /**
     * Keeps users that appear among mParticipants and are not the current user, in mUsers order;
     * users found only through the chat's id list are left out.
     */
    private List<User> getParticipantUsers() {
        List<User> users = new ArrayList<User>();
        for (User user : mUsers) {
            boolean isParticipant = false;

            for (ChatParticipant cp : mParticipants) {
                if (user.getId() == cp.getUserId() && !user.isCurrentUser()){
                    isParticipant = true;
                }
            }

            if (isParticipant){
                users.add(user);
            }
        }
        return users;
    }

    /**
     * When the photo belongs to one of this item's users, the item reloads through setChat,
     * refreshing both the preview photo and the avatar grid; downloads for other users are
     * ignored.
     */
    @Override
    public void onPhotoDownload(long userId, String hash) {
        boolean loadedParticipant = false;

        for (User participant : mUsers) {
            if (participant.getId() == userId) {
                loadedParticipant = true;
            }
        }

        if (loadedParticipant){
            setChat(mChat);
        }
    }

    /**
     * Implemented by the context that hosts the view; showChat receives the clicked chat.
     */
    public interface ChatViewListener {
        void showChat(Chat chat);
    }
}
