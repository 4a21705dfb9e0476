/*
 * Screen for writing a new support ticket: the user picks a cached topic, enters a title and text,
 * and may attach photos taken by camera or picked from the gallery. Photos come back through
 * PhotoDialog and onActivityResult and are listed by name in the attachments adapter. On create,
 * the ticket goes to SupportClient either at once or, with attachments, after CreateTicketTask has
 * loaded and encoded each photo in turn. The activity then waits for onSupportTicketAdd or
 * onClientError, and on success returns the new ticket id to its caller as the result.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
import me.norderex.norderex.dialogs.CommonDialog;
import me.norderex.norderex.dialogs.PhotoDialog;
import me.norderex.norderex.dialogs.ProgressDialog;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;
import me.norderex.norderex.entity.SupportTopic;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.SupportClient;
import me.norderex.norderex.ui.adapters.AttachmentsSmallAdapter;
import me.norderex.norderex.ui.adapters.SimpleSpinnerAdapter;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Network;
import me.norderex.norderex.utils.Permissions;
import me.norderex.norderex.utils.Utils;

public class SupportCreateActivity extends BaseActivity {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches on it to
     * reopen the photo dialog.
     */
    private static final int CHECK_STORAGE_PERMISSIONS = 101;
    private static final String PHOTO_PREFIX = "temp_attachment_";
    @Bind(R.id.support_coordinator)
    CoordinatorLayout mCoordinator;
    @Bind(R.id.support_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.support_attachments)
    RecyclerView mAttachmentsRecycler;
    @Bind(R.id.support_spinner)
    AppCompatSpinner mTopicSpinner;
    @Bind(R.id.support_title)
    EditText mTitleET;
    @Bind(R.id.support_text)
    EditText mTextET;
    private AttachmentsSmallAdapter mAttachmentsAdapter;
    /**
     * Topics in the same order as their titles fill the spinner, so the spinner position indexes
     * straight into this list.
     */
    private List<SupportTopic> mTopics = new ArrayList<>();
    private SimpleSpinnerAdapter mTopicsAdapter;
    /**
     * Progress dialog shown while a ticket is being sent; it is cancelled on success or on an
     * invalid-behavior error.
     */
    private ProgressDialog mDialog;
    /**
     * The number of the last attachment name given. It only grows, so a removed attachment's name
     * is never given again.
     */
    private int mAttachmentNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_create);

        ButterKnife.bind(this);

        mDialog = new ProgressDialog(this);
        mDialog.setText(getString(R.string.support_creation));
        mAttachmentsAdapter = new AttachmentsSmallAdapter(this);
        mAttachmentsRecycler.setAdapter(mAttachmentsAdapter);
        mAttachmentsRecycler.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        mAttachmentsRecycler.setItemAnimator(new DefaultItemAnimator());
        mToolbar.setTitle(getString(R.string.support_create));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(finishClick());
        // A failed database read leaves mTopics empty; the spinner then has no items and
        // createClick refuses to send.
        try {
            mTopics = DB.getSupportTopicDao().getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> titles = new ArrayList<>();
        for (SupportTopic topic : mTopics) {
            titles.add(topic.getTitle());
        }
        mTopicsAdapter = new SimpleSpinnerAdapter(this, android.R.layout.simple_spinner_item, titles);
        mTopicSpinner.setAdapter(mTopicsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added on every resume and removed only in onDestroy, not on pause.
        SupportClient.getInstance().addListener(this);
        GlobalClient.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SupportClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
    }

    @Override
    public void onClientError(String type, String error) {
        // Errors not listed here are ignored; only the invalid-behavior case ends the wait by
        // cancelling the progress dialog.
        switch (error) {
            case "error_no_network":
            case "error_no_connection":
                Network.showNetworkSnackBar(this, mCoordinator);
                break;
            case "error_invalid_behavior":
                mDialog.cancel();
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setText(getString(R.string.support_creation_error));
                dialog.setOkButton(getString(R.string.app_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves mAttachmentNumber unchanged, so the next showDialog reuses the
        // same temp name.
        if (resultCode == RESULT_OK) {
            // Attachment names are numbered from 1 by mAttachmentNumber. After two photos the next
            // is "temp_attachment_3", the same name showDialog gave the temp file.
            String photo = PHOTO_PREFIX + String.valueOf(++mAttachmentNumber);
            // A camera capture loads from the temp file under that name; the gallery codes load
            // from the Uri in the result data.
            if (requestCode == PhotoDialog.CAMERA_CAPTURE) {
                Images.getInstance().loadImage(Images.getTempFile(photo), photo);
            } else if (requestCode == PhotoDialog.GALLERY_CAPTURE || requestCode == PhotoDialog.GALLERY_CAPTURE_KITKAT) {
                Images.getInstance().loadImage(data.getData(), photo);
            }
            mAttachmentsAdapter.addAttachment(photo);
            // The new attachment is the last item, so scrolling to the last position keeps it in
            // view in the horizontal list.
            mAttachmentsRecycler.scrollToPosition(mAttachmentsAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CHECK_STORAGE_PERMISSIONS) {
            // Once the user grants access, the photo dialog they asked for is opened.
            if (Permissions.verify(grantResults)) {
                showDialog();
            }
        }
    }

    @Override
    public void onSupportTicketAdd(SupportTicket ticket, SupportMessage message) {
        // The created ticket is recognized by comparing its title with the current title field;
        // any other added ticket is ignored and the progress dialog keeps showing.
        if (ticket.getTitle().equals(mTitleET.getText().toString())) {
            mDialog.cancel();
            Intent intent = new Intent();
            // SupportListActivity reads this extra and opens the ticket screen for that id.
            intent.putExtra("support_ticket_id", ticket.getId());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @OnClick(R.id.support_create)
    public void createClick() {
        String title = mTitleET.getText().toString();
        String text = mTextET.getText().toString();
        // The topic is read before validation, using the spinner position as an index into
        // mTopics. With no topics cached there is none to send, and the ticket is refused below.
        long topicId = mTopics.isEmpty() ? 0 : mTopics.get(mTopicsAdapter.getCurrentPosition()).getId();
        // Checks run in order title, text, topics; the first failing one shows its toast and
        // nothing is sent.
        if (title.equals("")) {
            Toast.makeText(this, getString(R.string.support_create_title_error), Toast.LENGTH_SHORT).show();
        } else if (text.equals("")) {
            Toast.makeText(this, getString(R.string.support_create_text_error), Toast.LENGTH_SHORT).show();
        } else if (mTopics.isEmpty()) {
            Toast.makeText(this, getString(R.string.support_creation_error), Toast.LENGTH_SHORT).show();
        } else if (mAttachmentsAdapter.getItemCount() != 0) {
            // With attachments the progress dialog shows while CreateTicketTask loads them; the
            // ticket is sent only after the last one, from start().
            mDialog.show();
            new CreateTicketTask(topicId, title, text, mAttachmentsAdapter.getContent()).start();
        } else {
            mDialog.show();
            // Without attachments the ticket goes out at once with an empty photo list.
            SupportClient.getInstance().addTicket(topicId, title, text, new ArrayList<String>());
        }
    }

    @OnClick(R.id.chat_attachment_photo)
    public void attachmentsClick() {
        showDialog();
    }

    public void showDialog() {
        // The dialog opens here only when check returns true; otherwise onRequestPermissionsResult
        // calls showDialog again after a grant under CHECK_STORAGE_PERMISSIONS.
        if (Permissions.check(this, Utils.STORAGE_PERMISSIONS, CHECK_STORAGE_PERMISSIONS)) {
            // Peeks at the next number without consuming it; the number is taken only when a photo
            // actually comes back.
            String photo = PHOTO_PREFIX + String.valueOf(mAttachmentNumber + 1);
            PhotoDialog dialog = new PhotoDialog(this);
            dialog.setTempFile(Images.getTempFile(photo));
            dialog.show();
        }
    }

    /**
     * Turns the attachment names into JPEG Base64 strings one at a time and then sends the ticket,
     * acting as the image loader's listener for each photo. Every loader callback leads back to
     * start(), which advances mCount and either loads the next photo or sends.
     */
    private class CreateTicketTask extends SimpleImageLoadingListener {

        /**
         * Created on the thread that builds the task, the UI thread in createClick, so posted
         * start() calls run there.
         */
        private Handler mHandler = new Handler();
        private List<String> mAttachments = new ArrayList<>();
        private List<String> mEncodedPhotos = new ArrayList<>();
        /**
         * Index of the photo being loaded; starting at -1 makes the first start() load index 0.
         */
        private int mCount = -1;
        private String mTitle = "";
        private String mText = "";
        private long mTopicId;

        public CreateTicketTask(long topicId, String title, String text, List<String> attachments) {
            mTopicId = topicId;
            mTitle = title;
            mText = text;
            // Copies the names into the task's own list, so later changes to the adapter do not
            // alter what is sent.
            this.mAttachments.addAll(attachments);
        }

        public void start() {
            mCount++;
            // Example with two attachments: start() loads 0, then 1, and the third call finds
            // mCount 2 equal to the size and sends. With none, the first call sends at once.
            if (mCount != mAttachments.size()) {
                ImageLoader.getInstance().loadImage(Uri.fromFile(
                        Images.getImageFile(mAttachments.get(mCount))).toString(), this);
            } else {
                SupportClient.getInstance().addTicket(mTopicId, mTitle, mText, mEncodedPhotos);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            // Compression and encoding run off the UI thread; the handler then resumes the chain
            // there, so only one photo is in flight at a time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 70, with NO_WRAP so the Base64 string has no line breaks.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    String encodedPhoto = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    mEncodedPhotos.add(encodedPhoto);
                    // The bitmap is recycled after encoding and must not be used again.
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

        /**
         * A photo that fails to load, or whose load is cancelled, is skipped: the chain moves on
         * and mEncodedPhotos ends up with fewer entries than there are attachments.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            start();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            start();
        }
    }
}
