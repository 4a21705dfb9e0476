/*
 * Shows one chat, chosen by the KEY_CHAT_ID extra. It reads the chat, its participants and users
 * from the local database, draws a header whose avatar layout depends on the user count, lists
 * messages in a reversed RecyclerView, and sends text with optional photo attachments. While
 * resumed it listens to the chat, global, user and friends clients; their callbacks filter by chat
 * id, reload state through getChatData and refresh the adapter. When onCreate sets isGCMUpdating,
 * the logo, attachment and send handlers do nothing until onMessageFound ends the fetch. Picked
 * photos are queued by name in the attachments strip and encoded one at a time by SendMessageTask
 * before sending.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.PhotoDialog;
import me.norderex.norderex.dialogs.ProgressDialog;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.ServerClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.text.ChatMessageTextWatcher;
import me.norderex.norderex.ui.adapters.AttachmentsSmallAdapter;
import me.norderex.norderex.ui.adapters.ChatMessagesAdapter;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Markers;
import me.norderex.norderex.utils.Permissions;
import me.norderex.norderex.utils.Utils;
import me.norderex.norderex.views.chat.ChatMessageView;
import me.norderex.norderex.views.refresh.SwipeRefreshLayoutBottom;

public class ChatActivity extends BaseActivity
        implements ChatMessagesAdapter.ChatMessagesListener,
        AttachmentsSmallAdapter.AttachmentsAdapterListener,
        ChatMessageView.ChatMessageViewListener {

    private static final String PHOTO_PREFIX = "temp_attachment_";

    public static final String KEY_CHAT_ID = "KEY_CHAT_ID";

    /**
     * Request code under which the storage permission result returns to
     * onRequestPermissionsResult.
     */
    private final static int CHECK_PERMISSIONS = 101;
    /**
     * Request code for ChatEditActivity. A RESULT_OK under it closes this screen as well.
     */
    private static final int CHAT_SETTINGS = 113;

    @Bind(R.id.chat_toolbar)                Toolbar mToolbar;
    @Bind(R.id.chat_refresh)                SwipeRefreshLayoutBottom mRefreshLayout;
    @Bind(R.id.chat_loading_messages)       ProgressBar mLoadingMessages;
    @Bind(R.id.chat_send_progress)          ProgressBar mSendMessageProgress;
    @Bind(R.id.chat_empty)                  TextView mEmpty;
    @Bind(R.id.chat_edit_text)              EditText mEditText;
    @Bind(R.id.chat_list)                   RecyclerView mList;
    @Bind(R.id.chat_attachments)            RecyclerView mAttachmentsRecycler;
    @Bind(R.id.chat_title)                  TextView mChatTitle;
    @Bind(R.id.chat_sub_title)              TextView mChatSubTitle;
    @Bind(R.id.chat_send_layout)            LinearLayout mSendLayout;

    @Bind(R.id.logo_solo)                   RelativeLayout mSoloLayout;
    @Bind(R.id.logo_duo)                    RelativeLayout mDuoLayout;
    @Bind(R.id.logo_trio)                   RelativeLayout mTrioLayout;
    @Bind(R.id.logo_quartet)                RelativeLayout mQuartetLayout;

    @Bind({R.id.logo_solo_image})           List<ImageView> sList;
    @Bind({R.id.logo_duo_one, R.id.logo_duo_two}) List<ImageView> dList;
    @Bind({R.id.logo_trio_one, R.id.logo_trio_two, R.id.logo_trio_three}) List<ImageView> tList;
    @Bind({R.id.logo_quartet_one, R.id.logo_quartet_two, R.id.logo_quartet_three, R.id.logo_quartet_four}) List<ImageView> qList;
    /**
     * Maps a photo count from 1 to 4 to the bound ImageView list of that size, so
     * initGroupChatInterface can pick a list by count and fill it by index.
     */
    private HashMap<Integer, List<ImageView>> mPhotosMap = new HashMap<>();

    private long mChatId;
    private Chat mChat;
    private List<User> mUsers = new ArrayList<>();
    private List<ChatParticipant> mParticipants = new ArrayList<>();
    private LinearLayoutManager mManager;
    private ChatMessagesAdapter mAdapter;
    private AttachmentsSmallAdapter mAttachmentsAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * True while a request for an older page is out. The scroll listener sets it and
     * updateChatData clears it, which keeps scrolling from firing duplicate requests.
     */
    private boolean isMessagesUpdating = false;
    /**
     * Set in onCreate when the chat is not stored yet or the intent carries a gcm_message_type
     * extra; onMessageFound clears it.
     */
    private boolean isGCMUpdating = false;
    /**
     * Running sum of every vertical scroll delta, so zero means the list is back where it started.
     */
    private int mRecyclerOverScroll = 0;
    /**
     * The number of the last attachment name given. It only grows, so a removed attachment's name
     * is never given again.
     */
    private int mAttachmentNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Binding has to follow setContentView, because the views must already exist for the
        // lookups to succeed.
        ButterKnife.bind(this);

        mChatTitle.setSingleLine(true);
        mProgressDialog = new ProgressDialog(this);

        // The keys equal each list's size, so a count of 3 yields the three trio views.
        mPhotosMap.put(1, sList);
        mPhotosMap.put(2, dList);
        mPhotosMap.put(3, tList);
        mPhotosMap.put(4, qList);

        // The Chat.NO_ID default marks a missing chat id, and the screen closes at once. An extra
        // that really holds that value closes it too.
        mChatId = getIntent().getLongExtra(KEY_CHAT_ID, Chat.NO_ID);
        if (mChatId == Chat.NO_ID) finish();
        else {
            // Local data is read first. mChat stays null when the chat is not stored yet, and the
            // check below handles that case.
            try { getChatData(false); } catch (Exception e) { e.printStackTrace(); }

            // The progress dialog stays up until onMessageFound cancels it.
            if (mChat == null) {
                mProgressDialog.setText(getString(R.string.launch_auth));
                mProgressDialog.show();
                isGCMUpdating = true;
            } else if (getIntent().getIntExtra("gcm_message_type", -23) != -23) {
                mProgressDialog.setText(getString(R.string.app_updating));
                mProgressDialog.show();
                isGCMUpdating = true;
            }

            mRefreshLayout.setColorSchemeResources(R.color.main_feeds, R.color.main_friends, R.color.main_messages, R.color.main_map, R.color.main_settings);
            // Pulling at the bottom edge asks for messages newer than the adapter's latest update
            // mark.
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // NO_LONG_VALUE sits in the first bound here, in the second bound for older
                    // pages, and in both bounds after authorization.
                    ChatClient.getInstance().getChatMessages(mChatId, ChatClient.NO_LONG_VALUE, mAdapter.getMaxWhenUpdated());
                }
            });
            mRefreshLayout.setEnabled(true);

            mManager = new LinearLayoutManager(this);
            // Reverse layout puts position 0 at the bottom, so the highest position is the top of
            // the screen, where the oldest loaded message sits.
            mManager.setReverseLayout(true);

            mAdapter = new ChatMessagesAdapter(this, mChat);
            mList.setAdapter(mAdapter);
            mList.setLayoutManager(mManager);
            mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    mRecyclerOverScroll += dy;
                    // Pull-to-refresh works only at the starting position. For example, scrolling
                    // 120 px one way disables it, and scrolling 120 px back brings the sum to 0
                    // and enables it again.
                    mRefreshLayout.setEnabled(mRecyclerOverScroll == 0);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int lastItem = mManager.findLastVisibleItemPosition();
                    int count = mAdapter.getItemCount();
                    // An older page is requested only when scrolling has stopped with the last
                    // position visible. With 50 items, that means findLastVisibleItemPosition
                    // returns 49 while the list is idle.
                    if (lastItem == count - 1 && newState == RecyclerView.SCROLL_STATE_IDLE)
                        if (!isMessagesUpdating && mChat.isNeedLoadOldMessages()) {
                            isMessagesUpdating = true;
                            mLoadingMessages.setVisibility(View.VISIBLE);
                            // Asks for messages below the lowest locally stored id, and refreshes
                            // the profiles of the chat's users alongside.
                            ChatClient.getInstance().getChatMessages(mChatId, mChat.getLocalMinMessageId(), ChatClient.NO_LONG_VALUE);
                            UserClient.getInstance().showProfileUsers(mUsers);
                        }
                }
            });

            mAttachmentsAdapter = new AttachmentsSmallAdapter(this);
            mAttachmentsRecycler.setAdapter(mAttachmentsAdapter);
            mAttachmentsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mAttachmentsRecycler.setItemAnimator(new DefaultItemAnimator());

            mToolbar.setTitle("");
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            mToolbar.setNavigationOnClickListener(finishClick());

            mEditText.addTextChangedListener(new ChatMessageTextWatcher(mChat));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered only between onResume and onPause, so a paused screen gets no
        // callbacks. updateMessages then catches up on anything missed meanwhile.
        ChatClient.getInstance().addListener(this);
        GlobalClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
        FriendsClient.getInstance().addListener(this);
        updateMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        ChatClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
        FriendsClient.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Pending attachments are dropped when the screen is destroyed. A screen closed in
        // onCreate for a missing chat id has no adapter.
        if (mAttachmentsAdapter != null) mAttachmentsAdapter.removeAllAttachments();
        super.onDestroy();
    }

    @OnClick({R.id.chat_title, R.id.chat_sub_title})
    public void chatTitleClick() {
        // Marker chats take this branch whether or not isGCMUpdating is set. Other chats go
        // through chatLogoClick, which checks it.
        if (mChat.isMarker()) {
            Marker chatMarker = mChat.getMarker();
            if (chatMarker == null || chatMarker.isDestroyed()) Markers.showMarkerDeletedDialog(this);
            else {
                Intent intent = new Intent(this, MarkerActivity.class);
                intent.putExtra("marker_id", mChat.getMarkerId());
                startActivity(intent);
            }
        } else chatLogoClick();
    }

    /**
     * Shows the solo layout with the first user's avatar, name and online state. It expects mUsers
     * to hold at least one user, since get(0) throws on an empty list.
     */
    private void initPrivateChatInterface() {
        mSoloLayout.setVisibility(View.VISIBLE);
        mDuoLayout.setVisibility(View.GONE);
        mTrioLayout.setVisibility(View.GONE);
        mQuartetLayout.setVisibility(View.GONE);

        ImageView imageView = mPhotosMap.get(1).get(0);
        User user = mUsers.get(0);
        if (user.isPhotoExists()) imageView.setImageBitmap(Images.getImage(user.getPhoto()));
        else imageView.setImageResource(R.drawable.x_default_avatar);
        mChatTitle.setText(user.getFullName());
        mChatSubTitle.setText(user.getOnline(this));
    }

    /**
     * Fills the header for a group chat: title, participant-count subtitle, and one of the four
     * avatar layouts chosen by the number of users.
     */
    private void initGroupChatInterface() {
        // фото участников чата
        List<String> photos = new ArrayList<>();
        for (User user : mUsers) if (user.isPhotoExists()) photos.add(user.getPhoto());

        int cpCount = mUsers.size();

        // Заполняем заголовок
        mChatTitle.setText(mChat.getTitle());
        // The number shown is one more than the users in mUsers. For example, 3 users pick the
        // plural form for 4 and print 4.
        mChatSubTitle.setText(getResources().getQuantityString(R.plurals.chat_participants, cpCount + 1, cpCount + 1));

        // Выбираем лейаут, в котором будет содержимое
        mSoloLayout.setVisibility(cpCount == 1 || cpCount == 0 ? View.VISIBLE : View.GONE);
        mDuoLayout.setVisibility(cpCount == 2 ? View.VISIBLE : View.GONE);
        mTrioLayout.setVisibility(cpCount == 3 ? View.VISIBLE : View.GONE);
        mQuartetLayout.setVisibility(cpCount > 3 ? View.VISIBLE : View.GONE);

        // Вставляем изображения в лейаут
        int count = cpCount > 3 ? 4 : cpCount == 0 ? 1 : cpCount;
        for (int i = 0; i < count; i++) {
            ImageView imageView = mPhotosMap.get(count).get(i);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.x_default_avatar));
            // photos holds only users that have one, so slot i shows the i-th available photo
            // rather than user i's. For example, 3 users of whom only the last has a photo: the
            // first slot loads that photo and the other two keep the default avatar.
            if (photos.size() - 1 < i) imageView.setImageDrawable(getResources().getDrawable(R.drawable.x_default_avatar));
            else Picasso.with(this).load(Images.getImageFile(photos.get(i))).into(imageView);
        }
    }

    /**
     * Hides the send row for a banned user by setting its height to 0, and restores its natural
     * height otherwise.
     */
    private void toggleInputInterface() {
        if (mChat.isBanned()) {
            Log.e("ChatActivity", "isBanned");
            Utils.hideKeyboardFrom(this, mEditText);
            mSendLayout.getLayoutParams().height = 0;
        } else {
            Log.e("ChatActivity", "isNotBanned");
            mSendLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Changing the existing LayoutParams in place does not trigger a new layout by itself, so
        // requestLayout is needed to apply the new height.
        mSendLayout.requestLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from chat settings closes this screen too. Any other OK result is taken as a
        // photo pick.
        if (resultCode == RESULT_OK && requestCode == CHAT_SETTINGS) finish();
        else if (resultCode == RESULT_OK) {
            // The name uses the next number, e.g. "temp_attachment_3" after two photos. It matches
            // the temp file set in showAttachmentsDialog, as only this raises the number.
            String attachment = PHOTO_PREFIX + String.valueOf(++mAttachmentNumber);
            // A camera capture reads the image from that temp file. Gallery picks read it from the
            // returned URI.
            if (requestCode == PhotoDialog.CAMERA_CAPTURE) Images.getInstance().loadImage(Images.getTempFile(attachment), attachment);
            else if (requestCode == PhotoDialog.GALLERY_CAPTURE || requestCode == PhotoDialog.GALLERY_CAPTURE_KITKAT)
                Images.getInstance().loadImage(data.getData(), attachment);
            // The strip shows once it holds an attachment, and attachmentRemoved hides it again
            // when it empties.
            mAttachmentsAdapter.addAttachment(attachment);
            mAttachmentsRecycler.setVisibility(mAttachmentsAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showAttachments(List<Attachment> attachments, int position) {
        // Attachment ids are turned into strings because the gallery receives them as a string
        // list extra.
        ArrayList<String> ids = new ArrayList<>();
        for (Attachment attachment : attachments) ids.add(String.valueOf(attachment.getId()));

        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putStringArrayListExtra("ATTACHMENTS_KEY", ids);
        intent.putExtra("POSITION_KEY", position);
        startActivity(intent);
    }

    @Override
    public void showUser(User user) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("id", user.getId());
        startActivity(intent);
    }

    @Override
    public void attachmentRemoved() {
        mAttachmentsRecycler.setVisibility(mAttachmentsAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.chat_image)
    public void chatLogoClick() {
        // Если происходят обновления, делать ничего нельзя
        if (!isGCMUpdating) {
            // Если чат - приват, показываем профиль пользователя
            if (!mChat.isPrivate()) {
                // Group chats open settings for a result, and onActivityResult finishes this
                // screen when that result is RESULT_OK.
                Intent intent = new Intent(this, ChatEditActivity.class);
                intent.putExtra("chat_id", mChat.getId());
                startActivityForResult(intent, CHAT_SETTINGS);
            } else {
                Intent intent = new Intent(this, ProfileActivity.class);
                // In a private chat the only listed user is the other person, so the first entry
                // of mUsers is the profile shown.
                intent.putExtra("id", mUsers.get(0).getId());
                startActivity(intent);
            }
        }
    }

    @OnClick(R.id.chat_attachments_button)
    public void attachmentsClick() { if (!isGCMUpdating) showAttachmentsDialog(); }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After a grant the dialog is opened again. A denial, or any other request code, does
        // nothing.
        if (requestCode == CHECK_PERMISSIONS && Permissions.verify(grantResults)) showAttachmentsDialog();
    }

    public void showAttachmentsDialog() {
        // The dialog opens only when Permissions.check passes; otherwise a grant reported under
        // CHECK_PERMISSIONS reopens it through onRequestPermissionsResult.
        if (Permissions.check(this, Utils.STORAGE_PERMISSIONS, CHECK_PERMISSIONS)) {
            // The counter is read here but not raised, so a cancelled dialog does not use up a
            // number.
            String attachment = PHOTO_PREFIX + String.valueOf(mAttachmentNumber + 1);
            PhotoDialog dialog = new PhotoDialog(this);
            dialog.setTempFile(Images.getTempFile(attachment));
            dialog.show();
        }
    }

    // Метод обновления ЧАТА
    private void getChatData(boolean isOnlyChat) {
        try {
            mChat = DB.getChatDao().getChatById(mChatId);
            if (!isOnlyChat) {
                // Вытаскиваем из базы данных всех участников чата и записываем их в mParticipants
                mParticipants.clear();
                mParticipants.addAll(DB.getChatParticipantDao().getByChatId(mChatId));
                // На основании списка ParticipantChat, запрашиваем юзеров, записываем их в mUsers
                mUsers.clear();
                mUsers = DB.getUserDao().getUsersByParticipants(mParticipants);
            }
            if (mChat != null) {
                if (!mChat.isPrivate()) initGroupChatInterface();
                else initPrivateChatInterface();
                toggleInputInterface();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Acts only for the shown chat. Any update for it ends the wait for an older page, so the flag
     * and spinner are cleared before the reload, and the adapter then gets the newly read chat
     * object.
     */
    private void updateChatData(long chatId, boolean isOnlyChat) {
        if (mChatId == chatId) {
            isMessagesUpdating = false;
            mLoadingMessages.setVisibility(View.GONE);
            getChatData(isOnlyChat);
            mAdapter.setChat(mChat);
        }
    }

    /**
     * Redraws the header only when some given user id is among the chat's users. For example, an
     * update for ids 7 and 9 when mUsers holds 3, 7 and 12 matches 7 and redraws.
     */
    private void updateChatData(List<User> users) {
        boolean isChatUsers = false;
        for (User user : users)
            for (User chatUser : mUsers)
                if (user.getId() == chatUser.getId())
                    isChatUsers = true;
        if (isChatUsers && mChat != null) {
            if (!mChat.isPrivate()) initGroupChatInterface();
            else initPrivateChatInterface();
        }
    }

    @Override
    public void onChatTitleChanged(Chat chat) { updateChatData(chat.getId(), true); }

    @Override
    public void onChatParticipantAdded(Chat chat, List<User> users) {
        if (chat.getId() == mChatId) updateChatData(chat.getId(), false);
    }

    @Override
    public void onChatParticipantRemoved(Chat chat, List<User> users) {
        if (chat.getId() == mChatId) updateChatData(chat.getId(), false);
    }

    @Override
    public void onChatParticipantBanned(Chat chat, User user) {
        Log.e("ChatActivity", "onChatParticipantBanned() chat.getId() = " + chat.getId() + ", mChat.getId() = " + mChat.getId());
        // updateChatData itself ignores other chats. toggleInputInterface runs either way and
        // re-checks the ban state of the current chat.
        updateChatData(chat.getId(), false);
        toggleInputInterface();
    }

    /**
     * A listed page triggers a full reload, which also clears isMessagesUpdating and the spinner.
     */
    @Override
    public void onChatMessagesListed(long chatId, List<ChatMessage> messages) { if (chatId == mChatId) updateChatData(chatId, false); }

    @Override
    public void onChatMessagesAdded(long chatId, List<ChatMessage> messages) { if (chatId == mChatId) mAdapter.setMessagesUpdates(chatId); }

    @Override
    public void onChatMessagesRead(long chatId, List<ChatMessage> messages) { if (chatId == mChatId)  mAdapter.setMessagesUpdates(chatId); }

    /**
     * There is no chat check here; the adapter looks the message up by id.
     */
    @Override
    public void onChatMessageRemoved(long messageId) { mAdapter.messageRemoved(messageId); }

    /**
     * The typing indicator is shown for this chat only, and never for marker chats.
     */
    @Override
    public void onChatMessageTyping(Chat chat, User user) { if (chat.getId() == mChatId && !chat.isMarker()) mAdapter.setTypingMessage(chat, user); }

    /**
     * Only the id matters for the membership check in updateChatData, so a User built from the id
     * is enough.
     */
    @Override
    public void onPhotoDownload(long userId, String photoHash) { updateChatData(Collections.singletonList(new User(userId))); }

    @Override
    public void onUserProfileEdit(User user) { updateChatData(Collections.singletonList(user)); }

    @Override
    public void onUserProfileShow(List<User> users) { updateChatData(users); }

    @Override
    public void onWriteProgressChanged(final double progress) {
        // post runs the update on the UI thread. A progress of 0.42 shows 42, and the bar hides
        // only at exactly 1.
        mSendMessageProgress.post(new Runnable() {
            @Override
            public void run() {
                mSendMessageProgress.setProgress((int) (progress * 100));
                mSendMessageProgress.setVisibility(progress == 1 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClientError(String type, String error) {}

    @Override
    public void onCurrentUserAuthorize() {
        // The dialog switches from the authorization text to the updating text while the first
        // fetch runs.
        if (mProgressDialog != null) mProgressDialog.setText(getString(R.string.app_updating));
        ChatClient.getInstance().getChatMessages(mChatId, ChatClient.NO_LONG_VALUE, ChatClient.NO_LONG_VALUE);
    }

    @Override
    public void onMessageFound(int count, long maxWhenUpdated) {
        // A chat that was missing at onCreate may be stored by now, so it is loaded on the first
        // result.
        if (mChat == null) getChatData(false);
        mEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        mRefreshLayout.setRefreshing(false);
        mProgressDialog.cancel();
        // The end of a fetch releases the logo, attachment and send handlers.
        isGCMUpdating = false;
    }

    private void updateMessages() {
        // Nothing is fetched unless the user initializes and is authorized. Otherwise
        // onCurrentUserAuthorize makes the request once authorization succeeds.
        if (CurrentUser.getInstance().init(this)) {
            if (CurrentUser.getInstance().isAuthorized()) {
                ChatClient.getInstance().getChatMessages(mChatId, ChatClient.NO_LONG_VALUE, mAdapter.getMaxWhenUpdated());
                UserClient.getInstance().showProfileUsers(mUsers);
            }
        }
    }

    @OnClick(R.id.chat_send_button)
    public void sendClick() {
        if (!isGCMUpdating) {
            String text = mEditText.getText().toString();
            // With attachments queued, the message goes out even when the text is empty; without
            // them, empty text is ignored. The field clears at once, while the attachments clear
            // only after encoding ends.
            if (mAttachmentsAdapter.getItemCount() != 0) {
                new SendMessageTask(mChat, text, mAttachmentsAdapter.getContent(), this).start();
                mEditText.setText("");
            } else if (!text.equals("")) {
                ChatClient.getInstance().sendMessage(mChat, text, new ArrayList<String>(), this);
                mEditText.setText("");
            }
        }
    }

    /**
     * Encodes queued photos one at a time and then sends them with the text. Each loader callback
     * calls start again, which advances the chain to the next photo.
     */
    private class SendMessageTask extends SimpleImageLoadingListener {

        private Handler mHandler = new Handler();
        private Chat mChat;
        private String mText = "";
        private List<String> mAttachments = new ArrayList<>();
        private List<String> mEncodedPhotos = new ArrayList<>();
        private ServerClient.RequestWriteCallback mCallback;
        /**
         * Starts at -1 so the first start call lands on index 0.
         */
        private int mCount = -1;

        public SendMessageTask(Chat chat, String text, List<String> attachments, ServerClient.RequestWriteCallback callback) {
            mChat = chat;
            mText = text;
            mAttachments.addAll(attachments);
            mCallback = callback;
        }

        public void start() {
            mCount++;
            // With 2 attachments, the calls load indexes 0 and 1, and the third call reaches 2,
            // which equals the size, so the message is sent.
            if (mCount != mAttachments.size())
                ImageLoader.getInstance().loadImage(Uri.fromFile(Images.getImageFile(mAttachments.get(mCount))).toString(), this);
            else {
                ChatClient.getInstance().sendMessage(mChat, mText, mEncodedPhotos, mCallback);
                mAttachmentsAdapter.removeAllAttachments();
                mAttachmentsAdapter.notifyDataSetChanged();
                attachmentRemoved();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG quality 70 is used, and NO_WRAP keeps line breaks out of the Base64
                    // string.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    String encodedPhoto = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                    mEncodedPhotos.add(encodedPhoto);
                    // The bitmap is recycled once it has been encoded, since only the string is
                    // kept.
                    loadedImage.recycle();

                    // A Handler made without a Looper binds to the constructing thread. sendClick
                    // builds this task on the UI thread, so start and the adapter calls run there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            start();
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) { start(); }

        @Override
        public void onLoadingCancelled(String imageUri, View view) { start(); }
    }
}
