/*
 * Renders one chat row as one of three things: a date separator, a system line (typing, join,
 * leave, ban) with an avatar, or a message bubble on the own or the other side. init must run
 * first, because it binds the child views and creates the single attachment adapter that both
 * bubble lists share. After that, setDateMessage or setChatMessage fills the row for each item and
 * leaves only one of the date text and the three layouts visible. While attached, the view listens
 * to the socket clients so a downloaded avatar can be refreshed. Photo taps, attachment taps and
 * long presses are passed on to the hosting context or to a MessageDialog.
 */
package me.norderex.norderex.views.chat;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.norderex.norderex.LUApplication;
import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseRelativeLayout;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.MessageDialog;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.entity.BlackList;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.MessageType;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.adapters.AttachmentsBigAdapter;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

public class ChatMessageView extends BaseRelativeLayout implements AttachmentBigView.AttachmentBigViewListener {

    @Bind(R.id.message_layout_type) RelativeLayout mLayoutType;
    @Bind(R.id.message_text_type) TextView mTextType;
    @Bind(R.id.message_photo_type) CircleImageView mPhotoType;

    @Bind(R.id.message_layout_other) RelativeLayout mLayoutOther;
    @Bind(R.id.message_time_other) TextView mTimeOther;
    @Bind(R.id.message_text_other) TextView mTextOther;
    @Bind(R.id.message_photo_other) CircleImageView mPhotoOther;
    @Bind(R.id.message_view_other) View mViewOther;
    @Bind(R.id.message_attachments_other) RecyclerView mRecyclerOther;

    @Bind(R.id.message_layout_own) RelativeLayout mLayoutOwn;
    @Bind(R.id.message_time_own) TextView mTimeOwn;
    @Bind(R.id.message_text_own) TextView mTextOwn;
    @Bind(R.id.message_photo_own) CircleImageView mPhotoOwn;
    @Bind(R.id.message_view_own) View mViewOwn;
    @Bind(R.id.message_attachments_own) RecyclerView mRecyclerOwn;

    @Bind(R.id.message_date) TextView mDate;

    /**
     * Set once in init. When neither flag is set the chat is private, which changes avatar loading
     * and the long-press options.
     */
    private boolean isGroupChat = false;
    private boolean isMarkerChat = false;

    private Chat mChat;
    private User mUser;
    private ChatMessage mMessage;
    /**
     * The view's own copy of the current message's attachments, refilled on each setChatMessage.
     * Positions reported to the listener index into this list.
     */
    private List<Attachment> mAttachments = new ArrayList<>();
    private AttachmentsBigAdapter mAdapter;

    private Context mContext;
    private ChatMessageViewListener mListener;

    public interface ChatMessageViewListener {
        void showAttachments(List<Attachment> attachments, int position);
        void showUser(User user);
    }

    /**
     * The hosting context must implement ChatMessageViewListener, otherwise this cast throws
     * ClassCastException while the view is built.
     */
    public ChatMessageView(Context context) {
        super(context);
        mContext = context;
        mListener = (ChatMessageViewListener) context;
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mListener = (ChatMessageViewListener) context;
    }

    public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mListener = (ChatMessageViewListener) context;
    }

    /**
     * mUser is the user from the last setChatMessage, or null after setDateMessage.
     */
    @OnClick(R.id.message_photo_other) public void otherUserPhotoClick() {
        if (mListener != null) {
            mListener.showUser(mUser);
        }
    }

    /**
     * Unregisters from the same three singleton clients that onAttachedToWindow joins, so a row
     * that leaves the window stops receiving their callbacks.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserClient.getInstance().removeListener(this);
        FriendsClient.getInstance().removeListener(this);
        ChatClient.getInstance().removeListener(this);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UserClient.getInstance().addListener(this);
        FriendsClient.getInstance().addListener(this);
        ChatClient.getInstance().addListener(this);
    }

    /**
     * The position comes from indexOf, so it is the first equal entry in mAttachments, or -1 when
     * nothing matches.
     */
    @Override public void showAttachments(Attachment attachment) {
        if (mListener != null) {
            mListener.showAttachments(mAttachments, mAttachments.indexOf(attachment));
        }
    }

    /**
     * Redraws the avatar only when the downloaded photo belongs to this row's user, for example id
     * 42 on a row whose mUser has id 42.
     */
    @Override public void onPhotoDownload(long id, String hash) {
        if (mUser != null && mUser.getId() == id) {
            updateUserPhoto();
        }
    }

    /**
     * Must be called before either set method. It binds the child views and creates mAdapter, and
     * setChatMessage clears mAdapter without a null check.
     */
    public void init(boolean isGroup, boolean isMarker) {
        ButterKnife.bind(this, this);
        isGroupChat = isGroup;
        isMarkerChat = isMarker;

        // One adapter serves both recyclers, which works because only one bubble is visible at a
        // time. It is built with half the screen width, the same lower bound the posted sizing
        // uses.
        mAdapter = new AttachmentsBigAdapter(mContext, new ArrayList<Attachment>(), LUApplication.SCREEN_WIDTH / 2, this);

        mRecyclerOther.setAdapter(mAdapter);
        mRecyclerOther.setLayoutManager(new LinearLayoutManager(mContext));

        mRecyclerOwn.setAdapter(mAdapter);
        mRecyclerOwn.setLayoutManager(new LinearLayoutManager(mContext));

        mPhotoOwn.setVisibility(GONE);
        mViewOwn.setVisibility(VISIBLE);
        mPhotoOther.setVisibility(VISIBLE);
        mViewOther.setVisibility(isMarkerChat || isGroupChat ? GONE : VISIBLE);
    }

    @OnLongClick
    public boolean onLongClick() {
        // Date rows, and system or typing lines of a user not stored, have no user to act on.
        if (mUser == null) {
            return false;
        }
        boolean isPrivateChat = !isGroupChat && !isMarkerChat;
        BlackList blackList = null;
        // A failed blacklist lookup is printed and leaves blackList null, which the checks below
        // treat as not blocked.
        try {
            blackList = DB.getBlackListDao().getBlackListByBoth(CurrentUser.getInstance().getId(), mUser.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ban is offered only outside private chats, for another user, when the current user
        // created the chat. Block is offered only in a private chat with another user who is not
        // yet blacklisted.
        boolean showBan = !isPrivateChat && !mUser.isCurrentUser() && mChat.getCreatorUserId() == CurrentUser.getInstance().getId();
        boolean canBlock = isPrivateChat && !mUser.isCurrentUser() && blackList == null;
        new MessageDialog(mContext, mChat, mUser, mMessage, showBan, canBlock).show();

        return false;
    }

    /**
     * Turns the row into a date separator. All three layouts are hidden and mUser is cleared, so a
     * long press on this row returns at once.
     */
    public void setDateMessage(ChatMessage message) {
        mLayoutOther.setVisibility(GONE);
        mLayoutOwn.setVisibility(GONE);
        mLayoutType.setVisibility(GONE);
        mDate.setVisibility(VISIBLE);
        mUser = null;
        Log.e("ChatMessageView", "Timezone = " + Calendar.getInstance().getTimeZone());
        // created is in seconds, and multiplying by 1000L gives milliseconds as a long. For
        // example, 86400 becomes 86400000 ms, shown as 02 January 1970 in UTC. The format uses the
        // device's default zone and locale.
        mDate.setText(new SimpleDateFormat("dd MMMM yyyy").format(new Date(message.getCreated() * 1000L)));
        setBackgroundColor(getResources().getColor(R.color.chat_message_old));
    }

    /**
     * Non-text messages go to the system-line layout. Text messages choose the own or the other
     * bubble by checking whether user is the current user, so user must be non-null for them.
     */
    public void setChatMessage(Chat chat, ChatMessage message, User user, List<Attachment> attachments) {
        mDate.setVisibility(GONE);

        mMessage = message;
        mChat = chat;
        mUser = user;

        // The caller's items are copied into the row's own list. Clearing the adapter removes the
        // previous message's attachments until the posted sizing code calls setContent again.
        mAttachments.clear();
        mAttachments.addAll(attachments);
        mAdapter.clear();

        if ( ! mMessage.isTextMessage()) {
            enableTypeView();
        } else {
            setBackgroundColor(getResources().getColor(mMessage.isRead() ? R.color.chat_message_old : R.color.chat_message_new));
            if (mUser.isCurrentUser()) {
                enableOwnView();
            } else {
                enableOtherView();
            }
        }
    }

    /**
     * Cancelling the pending Picasso request before setting the default avatar stops a load
     * started for an earlier message from replacing it.
     */
    private void enableTypeView() {
        setBackgroundColor(getResources().getColor(R.color.chat_message_old));
        mLayoutOther.setVisibility(GONE);
        mLayoutOwn.setVisibility(GONE);
        mLayoutType.setVisibility(VISIBLE);
        if (mUser != null && mUser.isPhotoExists()) {
            Picasso.with(mContext).load(mUser.getPhotoFile()).into(mPhotoType);
        } else {
            Picasso.with(mContext).cancelRequest(mPhotoType);
            mPhotoType.setImageResource(R.drawable.x_default_avatar);
        }
        if (mMessage.isTypingMessage()) {
            mTextType.setText(mContext.getString(R.string.chat_message_user_typing));

        } else if (mMessage.getType() == MessageType.JOIN) {
            mTextType.setText(mContext.getString(R.string.chat_message_user_join));

        } else if (mMessage.getType() == MessageType.LEAVE) {
            mTextType.setText(mContext.getString(R.string.chat_message_user_leave));

        } else if (mMessage.getType() == MessageType.BAN) {
            mTextType.setText(mContext.getString(R.string.chat_message_user_ban));
        }
    }

    /**
     * Text and attachment list are each hidden when empty, so a message with only attachments
     * shows just the list.
     */
    private void enableOwnView() {
        mLayoutType.setVisibility(GONE);
        mLayoutOther.setVisibility(GONE);
        mLayoutOwn.setVisibility(VISIBLE);

        mTimeOwn.setText(mMessage.getTime());
        mTextOwn.setText(mMessage.getText());
        mTextOwn.setVisibility(mMessage.isNoText() ? GONE : VISIBLE);
        mRecyclerOwn.setVisibility(mAttachments.size() == 0 ? GONE : VISIBLE);

        // Sizing is posted so it runs after layout, when the text view has a real width. Before
        // layout getWidth returns 0 and the half-screen floor alone would decide.
        mTextOwn.post(new Runnable() {
            @Override public void run() {
                // The list is as wide as the text but never narrower than half the screen. For
                // example, text 300 px wide on a 1080 px screen gives 540.
                int width = Math.max(ChatMessageView.this.mTextOwn.getWidth(), LUApplication.SCREEN_WIDTH / 2);
                mAdapter.setContent(mAttachments, width);
                int newHeight = 0;
                // Each attachment is scaled to that width keeping its aspect ratio, and the
                // heights are summed. At width 540, a 1080 by 720 image gives ratio 0.5 and 360
                // px, so two such images give 720 px.
                for (Attachment attachment : mAttachments) {
                    float ratio = (float) width / attachment.getWidth();
                    int h = (int) (attachment.getHeight() * ratio);
                    newHeight = newHeight + h;
                }
                mRecyclerOwn.getLayoutParams().width = width;
                mRecyclerOwn.getLayoutParams().height = newHeight;
            }
        });
    }

    /**
     * Mirrors enableOwnView for other users' messages, and also loads the author avatar. The
     * posted sizing uses mTextOther's width in the same way.
     */
    private void enableOtherView() {
        mLayoutType.setVisibility(GONE);
        mLayoutOther.setVisibility(VISIBLE);
        mLayoutOwn.setVisibility(GONE);

        mTimeOther.setText(mMessage.getTime());
        mTextOther.setText(mMessage.getText());
        mTextOther.setVisibility(mMessage.isNoText() ? GONE : VISIBLE);

        updateUserPhoto();

        mRecyclerOther.setVisibility(mAttachments.size() == 0 ? GONE : VISIBLE);

        mTextOther.post(new Runnable() {
            @Override public void run() {
                int width = Math.max(ChatMessageView.this.mTextOther.getWidth(), LUApplication.SCREEN_WIDTH / 2);
                mAdapter.setContent(mAttachments, width);
                int newHeight = 0;
                for (Attachment attachment : mAttachments) {
                    float ratio = (float) width / attachment.getWidth();
                    int h = (int) (attachment.getHeight() * ratio);
                    newHeight = newHeight + h;
                }
                mRecyclerOther.getLayoutParams().width = width;
                mRecyclerOther.getLayoutParams().height = newHeight;
            }
        });
    }

    /**
     * Resets to the default avatar, then loads the real photo only in group or marker chats, so
     * private chats keep the default. mUser must be non-null here.
     */
    private void updateUserPhoto() {
        Picasso.with(mContext).cancelRequest(mPhotoOther);
        mPhotoOther.setImageResource(R.drawable.x_default_avatar);
        if ((isGroupChat || isMarkerChat) && mUser.isPhotoExists()) {
            Picasso.with(mContext).load(Images.getImageFile(mUser.getPhoto())).into(mPhotoOther);
        }
    }

}
