/*
 * Shows one support ticket's message thread and lets the user reply with text and photo
 * attachments. onCreate reads the ticket id from the intent, loads the ticket from the local
 * database and builds the message list. onResume registers the activity with three socket clients,
 * whose callbacks onSupportMessageListed, onSupportMessageAdd and onCurrentUserAuthorize refresh
 * the list and the empty view. A refresh gesture re-requests the messages, and scrolling to the
 * far end of the reversed list requests older ones. Attachments are picked through PhotoDialog and
 * named from a shared counter. At send time SendMessageTask loads, JPEG-compresses and
 * Base64-encodes them one by one, then hands everything to SupportClient.addMessage.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.PhotoDialog;
import me.norderex.norderex.dialogs.ProgressDialog;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.ServerClient;
import me.norderex.norderex.socket.SupportClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.adapters.AttachmentsSmallAdapter;
import me.norderex.norderex.ui.adapters.SupportMessagesAdapter;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Permissions;
import me.norderex.norderex.utils.Utils;
import me.norderex.norderex.views.refresh.SwipeRefreshLayoutBottom;
import me.norderex.norderex.views.support.SupportMessageView;

/**
 * Besides the two listener interfaces, the activity is passed as the
 * ServerClient.RequestWriteCallback for upload progress, both directly to addMessage and through
 * SendMessageTask.
 */
public class SupportTicketActivity extends BaseActivity implements SupportMessageView.SupportMessageViewListener, AttachmentsSmallAdapter.AttachmentsAdapterListener {

    /**
     * Attachment names are this prefix followed by the counter mAttachmentNumber.
     */
    private static final String PHOTO_PREFIX = "temp_attachment_";
    /**
     * Request code that ties showDialog's permission request to the handling in
     * onRequestPermissionsResult.
     */
    private static final int CHECK_STORAGE_PERMISSIONS = 101;

    @Bind(R.id.support_refresh)
    SwipeRefreshLayoutBottom mRefreshLayout;

    @Bind(R.id.support_loading_messages)
    ProgressBar mLoadingMessages;

    @Bind(R.id.support_send_progress)
    ProgressBar mSendMessageProgress;

    @Bind(R.id.support_empty)
    TextView mEmpty;

    @Bind(R.id.support_edit_text)
    EditText mEditText;

    @Bind(R.id.support_list)
    RecyclerView mList;

    @Bind(R.id.support_toolbar)
    Toolbar mToolbar;

    @Bind(R.id.support_attachments)
    RecyclerView mAttachmentsRecycler;

    private ProgressDialog mProgressDialog;

    private long mTicketId;
    private SupportTicket mTicket;

    private boolean isMessagesUpdating = false;
    /**
     * Stays true until the first list arrives, so onResume requests messages on every resume until
     * then.
     */
    private boolean isFirstUpdate = true;
    private boolean isGCMUpdating = false;

    /**
     * Running sum of vertical scroll deltas; the refresh gesture is enabled only while it is zero.
     * For example, scrolling by 300 and then by -300 brings it back to 0 and re-enables refresh.
     */
    private int mRecyclerOverScroll = 0;

    private LinearLayoutManager mManager;
    private SupportMessagesAdapter mAdapter;
    private AttachmentsSmallAdapter mAttachmentsAdapter;
    /**
     * The number of the last attachment name given. It only grows, so a removed attachment's name
     * is never given again.
     */
    private int mAttachmentNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_ticket);
        ButterKnife.bind(this);

        // -1564 is only a default: getLongExtra returns it when the extra is absent, and the check
        // below then closes the screen.
        mTicketId = getIntent().getLongExtra("support_ticket_id", -1564);

        if (mTicketId == -1564) {
            finish();
        } else {

            try {
                // A database failure closes the activity, and return skips the rest of the setup.
                mTicket = DB.getSupportTicketDao().getTicketById(mTicketId);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }

            mProgressDialog = new ProgressDialog(this);

            // A ticket not yet stored locally leaves mTicket null. The dialog stays up until
            // onSupportMessageListed delivers the ticket and cancels it.
            if (mTicket == null) {
                mProgressDialog.setText(getString(R.string.launch_auth));
                mProgressDialog.show();
                isGCMUpdating = true;
            } else {
                // -23 is only the default returned when the intent has no gcm_message_type. Any
                // other value shows the updating dialog until the next list arrives.
                int type = getIntent().getIntExtra("gcm_message_type", -23);
                if (type != -23) {
                    mProgressDialog.setText(getString(R.string.app_updating));
                    mProgressDialog.show();
                    isGCMUpdating = true;
                }
            }

            mRefreshLayout.setColorSchemeResources(R.color.main_feeds, R.color.main_friends, R.color.main_messages,
                    R.color.main_map, R.color.main_settings);
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pulling sends the same request as onResume and onCurrentUserAuthorize, with
                    // NO_LONG_VALUE in place of a message id.
                    SupportClient.getInstance().getMessages(mTicketId, SupportClient.NO_LONG_VALUE);
                }
            });
            mRefreshLayout.setEnabled(true);

            mManager = new LinearLayoutManager(this);
            // Reverse layout puts position 0 at the bottom, so the highest positions sit at the
            // top of the screen.
            mManager.setReverseLayout(true);
            // The ticket may be null here; onSupportMessageListed then passes it to the adapter
            // through setData.
            mAdapter = new SupportMessagesAdapter(this, mTicket);
            // Hide empty field
            mList.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            mEmpty.setVisibility(mAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
            // Set list in recycler and recycler params
            mList.setAdapter(mAdapter);
            mList.setLayoutManager(mManager);
            mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    mRecyclerOverScroll += dy;
                    mRefreshLayout.setEnabled(mRecyclerOverScroll == 0);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // With the reversed layout, position count - 1 is the topmost item, so this
                    // fires once the user has scrolled all the way up. For example, with 20 items
                    // and position 19 visible, an idle scroll calls getMessages with
                    // getLocalMinMessageId.
                    int lastItem = mManager.findLastVisibleItemPosition();
                    int count = mAdapter.getItemCount();
                    if (lastItem == count - 1) {
                        // isMessagesUpdating blocks repeat requests until onSupportMessageListed
                        // clears it.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !isMessagesUpdating && mTicket.isNeedLoadOldMessages()) {
                            isMessagesUpdating = true;
                            mLoadingMessages.setVisibility(View.VISIBLE);
                            SupportClient.getInstance().getMessages(mTicket.getId(), mTicket.getLocalMinMessageId());
                        }
                    }
                }
            });
            mAttachmentsAdapter = new AttachmentsSmallAdapter(this);
            mAttachmentsRecycler.setAdapter(mAttachmentsAdapter);
            // Attachment thumbnails scroll horizontally in their own list, separate from the
            // message list.
            mAttachmentsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mAttachmentsRecycler.setItemAnimator(new DefaultItemAnimator());

            mToolbar.setTitle("");
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            mToolbar.setNavigationOnClickListener(finishClick());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are added here and removed in onPause, so socket callbacks reach this activity
        // only while it is in the foreground.
        GlobalClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
        SupportClient.getInstance().addListener(this);

        // The first fetch needs an initialised, authorised user. If that is not yet the case,
        // onCurrentUserAuthorize sends the same request once authorisation arrives.
        if (CurrentUser.getInstance().init(this)) {
            if (CurrentUser.getInstance().isAuthorized()) {
                if (isFirstUpdate) {
                    SupportClient.getInstance().getMessages(mTicketId, SupportClient.NO_LONG_VALUE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
        SupportClient.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        // The adapter is null when onCreate stopped early, for a missing ticket id or a database
        // error.
        if (mAttachmentsAdapter != null) {
            mAttachmentsAdapter.removeAllAttachments();
        }
        super.onDestroy();
    }

    @Override
    public void onClientError(String what, String error) {

    }

    @Override
    public void onSupportMessageListed(SupportTicket ticket, List<SupportMessage> messages) {
        // Lists for other tickets are ignored. A matching list clears every loading flag, closes
        // the dialog and stops both loading indicators. update returns the item count, which
        // chooses between the list and the empty text.
        if (mTicketId == ticket.getId()) {
            // setData is needed only when onCreate built the adapter with a null ticket.
            if (mTicket == null) {
                mAdapter.setData(ticket);
            }
            mProgressDialog.cancel();
            isGCMUpdating = false;
            isMessagesUpdating = false;
            isFirstUpdate = false;
            mTicket = ticket;
            int count = mAdapter.update();

            mList.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            mEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            mRefreshLayout.setRefreshing(false);
            mLoadingMessages.setVisibility(View.GONE);

        }
    }

    @Override
    public void onSupportMessageAdd(SupportMessage message) {
        try {
            if (message.getSupportTicketId() == mTicket.getId()) {
                // The ticket is re-read from the database so the adapter sees the stored message.
                // Any exception is printed and the screen is left as it was.
                mTicket = DB.getSupportTicketDao().getTicketById(mTicket.getId());
                int count = mAdapter.update();
                mList.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                mEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCurrentUserAuthorize() {
        // The dialog is null only if onCreate stopped early. Otherwise its text changes to the
        // updating message while the messages are fetched.
        if (mProgressDialog != null) {
            mProgressDialog.setText(getString(R.string.app_updating));
        }
        SupportClient.getInstance().getMessages(mTicketId, SupportClient.NO_LONG_VALUE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // This name must equal the one showDialog gave PhotoDialog's temp file. Both use the
            // next number, so after two photos it is "temp_attachment_3".
            String name = PHOTO_PREFIX + String.valueOf(++mAttachmentNumber);
            // A photo taken with the camera, or an image picked from the gallery
            if (requestCode == PhotoDialog.CAMERA_CAPTURE) {
                Images.getInstance().loadImage(Images.getTempFile(name), name);
            } else if (requestCode == PhotoDialog.GALLERY_CAPTURE || requestCode == PhotoDialog.GALLERY_CAPTURE_KITKAT) {
                Images.getInstance().loadImage(data.getData(), name);
            }
            // The adapter keeps names only. SendMessageTask later reads the image loaded under the
            // same name through Images.getImageFile.
            mAttachmentsAdapter.addAttachment(name);
            mAttachmentsRecycler.setVisibility(mAttachmentsAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * AttachmentsSmallAdapter.AttachmentsAdapterListener
     */
    @Override
    public void showAttachments(List<Attachment> attachments, int position) {
        // GalleryActivity receives the attachment ids as strings under ATTACHMENTS_KEY and the
        // tapped index under POSITION_KEY.
        ArrayList<String> attachmentIds = new ArrayList<>();
        for (Attachment attachment : attachments) {
            attachmentIds.add(String.valueOf(attachment.getId()));
        }
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putStringArrayListExtra("ATTACHMENTS_KEY", attachmentIds);
        intent.putExtra("POSITION_KEY", position);
        startActivity(intent);
    }

    /**
     * AttachmentsSmallAdapter.AttachmentsAdapterListener
     */
    @Override
    public void attachmentRemoved() {
        // Hides the thumbnail strip once the last attachment is gone.
        mAttachmentsRecycler.setVisibility(mAttachmentsAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * AttachmentsSmallAdapter.AttachmentsAdapterListener
     */
    @Override
    public void attachmentLoaded(Attachment attachment) {

    }

    @OnClick(R.id.support_attachments_button)
    public void attachmentsClick() {
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CHECK_STORAGE_PERMISSIONS:
                // The dialog reopens only when the storage permission is granted; a refusal leaves
                // it closed.
                if (Permissions.verify(grantResults)) {
                    showDialog();
                }
                break;
        }
    }

    public void showDialog() {
        // When check returns false, nothing opens here. The dialog opens from
        // onRequestPermissionsResult if the user then grants access.
        if (Permissions.check(this, Utils.STORAGE_PERMISSIONS, CHECK_STORAGE_PERMISSIONS)) {
            // Reads the next number without taking it; only a RESULT_OK in onActivityResult
            // increments mAttachmentNumber, so a cancelled dialog uses up no number.
            String name = PHOTO_PREFIX + String.valueOf(mAttachmentNumber + 1);
            PhotoDialog dialog = new PhotoDialog(this);
            dialog.setTempFile(Images.getTempFile(name));
            dialog.show();
        }
    }

    @OnClick(R.id.support_send_button)
    public void sendClick() {
        String text = mEditText.getText().toString();

        // With attachments, the message is sent even when the text is empty. Without them, an
        // empty text sends nothing. The box is cleared at once, before any upload finishes.
        if (mAttachmentsAdapter.getItemCount() != 0) {
            new SendMessageTask(mTicket, text, mAttachmentsAdapter.getContent(), this).start();
            mEditText.setText("");
        } else {
            if (!text.equals("")) {
                SupportClient.getInstance().addMessage(mTicket.getId(), text, new ArrayList<String>(), this);
                mEditText.setText("");
            }
        }
    }

    /**
     * ServerClient.RequestWriteCallback
     *
     * @param progress;
     */
    @Override
    public void onWriteProgressChanged(final double progress) {
        // post runs the update on the view's UI thread, whatever thread reports progress. Progress
        // runs from 0 to 1, so 0.42 shows as 42, and the bar hides only at exactly 1.0.
        mSendMessageProgress.post(new Runnable() {
            @Override
            public void run() {
                mSendMessageProgress.setProgress((int) (progress * 100));
                mSendMessageProgress.setVisibility(progress == 1.0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Chains through start: each load callback calls start again for the next attachment. Once
     * every attachment has been tried, start sends the text with the encoded photos and empties
     * the attachment list.
     */
    private class SendMessageTask extends SimpleImageLoadingListener {

        /**
         * Created with the task on the calling thread, so posts from the encoding thread run start
         * back on that thread.
         */
        private Handler mHandler = new Handler();

        private String mText = "";
        private List<String> mAttachments = new ArrayList<>();
        private List<String> mEncodedPhotos = new ArrayList<>();
        private ServerClient.RequestWriteCallback mCallback;
        /**
         * Index of the attachment being loaded; it starts at -1 so the first start moves it to 0.
         * With two attachments, start loads at 0 and 1 and sends at 2.
         */
        private int mCount = -1;

        /**
         * Holds the ticket given at creation, so a later change to the activity's mTicket does not
         * change where this message goes.
         */
        private SupportTicket mTicket;

        public SendMessageTask(SupportTicket ticket, String text, List<String> attachments, ServerClient.RequestWriteCallback callback) {
            mTicket = ticket;
            mText = text;
            // The names go into the task's own list, so clearing the adapter during sending does
            // not change what is loaded.
            mAttachments.addAll(attachments);
            mCallback = callback;
        }

        public void start() {
            mCount += 1;

            if (mCount != mAttachments.size()) {
                // Each image is read from the file Images.getImageFile gives for its stored name,
                // passed to ImageLoader as a file Uri string.
                ImageLoader.getInstance().loadImage(Uri.fromFile(Images.getImageFile(mAttachments.get(mCount))).toString(), this);
            } else {
                SupportClient.getInstance().addMessage(mTicket.getId(), mText, mEncodedPhotos, mCallback);

                // The thumbnails are cleared only after the message is handed to SupportClient,
                // and attachmentRemoved then hides the empty strip.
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
                    // encode and save
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Compression and encoding run off the UI thread. JPEG at quality 70 and
                    // Base64 without line breaks turn each photo into a single string.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    final String encodedPhoto = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    mEncodedPhotos.add(encodedPhoto);
                    loadedImage.recycle();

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
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed or cancelled load skips that attachment, so fewer encoded photos than names
            // can be sent.
            start();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            start();
        }
    }

}
