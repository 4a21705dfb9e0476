/*
 * Renders one support chat entry as a date separator, a message from support, or a message from
 * the user. bind() attaches the views and must run before bind(SupportMessage, List). That second
 * method copies the attachments, creates one AttachmentsBigAdapter shared by both attachment
 * lists, hides the optional parts and then picks the date, support or own layout. The message
 * paths post their sizing work so it runs after the text has been measured, then size and reveal
 * the attachment list. Tapping an attachment reports the whole list and its position to the
 * hosting Context.
 */
package me.norderex.norderex.views.support;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.norderex.norderex.LUApplication;
import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseRelativeLayout;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.ui.adapters.AttachmentsBigAdapter;
import me.norderex.norderex.views.chat.AttachmentBigView;

public class SupportMessageView extends BaseRelativeLayout implements AttachmentBigView.AttachmentBigViewListener {
    @Bind(R.id.message_layout_other) RelativeLayout mLayoutSupport;
    @Bind(R.id.message_time_other) TextView mTimeSupport;
    @Bind(R.id.message_text_other) TextView mTextSupport;
    @Bind(R.id.message_attachments_other) RecyclerView mRecyclerSupport;
    @Bind(R.id.message_layout_own) RelativeLayout mLayoutOwn;
    @Bind(R.id.message_time_own) TextView mTimeOwn;
    @Bind(R.id.message_text_own) TextView mTextOwn;
    @Bind(R.id.message_attachments_own) RecyclerView mRecyclerOwn;
    @Bind(R.id.message_date) TextView mDate;
    private Context mContext;
    private List<Attachment> mAttachments = new ArrayList<>();
    private AttachmentsBigAdapter mAdapter;
    private SupportMessageViewListener mListener;
    private SupportMessage mMessage;

    /**
     * The Context is cast to the listener, so creating this view with a Context that does not
     * implement SupportMessageViewListener throws ClassCastException.
     */
    public SupportMessageView(Context context) {
        super(context);
        mContext = context;
        mListener = ((SupportMessageViewListener)context);
    }

    public SupportMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mListener = ((SupportMessageViewListener)context);
    }

    public SupportMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mListener = ((SupportMessageViewListener)context);
    }

    public void bind() {
        ButterKnife.bind(this, this);
    }

    public void bind(SupportMessage message, List<Attachment> attachments) {
        // A new adapter is built on every call and first sized to half the screen width; setOwn or
        // setSupport later updates it with the measured width.
        mAdapter = new AttachmentsBigAdapter(mContext, attachments, LUApplication.SCREEN_WIDTH/2, this);
        mAttachments.clear();
        mAttachments.addAll(attachments);
        // Both lists stay hidden until the posted sizing step knows their height, and the date row
        // stays hidden unless setDate shows it.
        mRecyclerSupport.setVisibility(View.GONE);
        mRecyclerSupport.setAdapter(mAdapter);
        mRecyclerSupport.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerOwn.setAdapter(mAdapter);
        mRecyclerOwn.setVisibility(View.GONE);
        mRecyclerOwn.setLayoutManager(new LinearLayoutManager(mContext));
        mMessage = message;
        mDate.setVisibility(View.GONE);
        // Only a date row has a background; setDate sets it again below.
        setBackgroundResource(0);
        mLayoutOwn.setVisibility(mMessage.isSupportUser()?View.GONE:View.VISIBLE);
        mLayoutSupport.setVisibility(!mMessage.isSupportUser()?View.GONE:View.VISIBLE);
        // A date message takes the setDate path even when it is also marked as from support, and
        // setDate then hides both message layouts.
        if (message.isDateMessage()) {
            setDate(message);
        } else if (message.isSupportUser()){
            setSupport();
        } else {
            setOwn();
        }
    }

    @Override
    public void showAttachments(Attachment attachment) {
        // indexOf gives -1 for an attachment that is not in the copied list.
        if (mListener != null) mListener.showAttachments(mAttachments, mAttachments.indexOf(attachment));
    }

    public void setDate(SupportMessage message) {
        mLayoutSupport.setVisibility(View.GONE);
        mLayoutOwn.setVisibility(View.GONE);
        mDate.setVisibility(View.VISIBLE);
        // getCreated holds seconds, and multiplying by 1000L in long arithmetic gives the
        // milliseconds Date expects, so 1500000000 becomes 1500000000000 without int overflow. The
        // pattern prints the full month name in the default locale.
        mDate.setText(new SimpleDateFormat("dd MMMM yyyy").format(new Date(message.getCreated()*1000L)));
        setBackgroundColor(getResources().getColor(R.color.chat_message_old));
    }

    private void setOwn() {
        mTimeOwn.setText(mMessage.getTime());
        mTextOwn.setText(mMessage.getText());
        // Posting defers the work until after layout, when getWidth returns the measured width
        // instead of 0.
        mTextOwn.post(new Runnable() {
            @Override
            public void run() {
                // The list is as wide as the text bubble but never narrower than half the screen.
                int maxWidth = LUApplication.SCREEN_WIDTH/2;
                if (mTextOwn.getWidth() > maxWidth) {
                    maxWidth = mTextOwn.getWidth();
                }
                mAdapter.setContent(mAttachments, maxWidth);
                int height = 0;
                for (Attachment attachment : mAttachments) {
                    // Each attachment is scaled to maxWidth with its aspect ratio kept: an 800 by
                    // 600 image at a maxWidth of 540 adds 600 * 0.675 = 405 pixels. Each term is
                    // truncated before it is summed.
                    height += (int) (attachment.getHeight() * ((float) maxWidth / (float) attachment.getWidth()));
                }
                mRecyclerOwn.getLayoutParams().width = maxWidth;
                mRecyclerOwn.getLayoutParams().height = height;
                mRecyclerOwn.setVisibility(mAttachments.size() == 0?View.GONE:View.VISIBLE);
            }
        });
    }

    /**
     * Uses the same sizing as setOwn, applied to the support side's text and list.
     */
    private void setSupport() {
        mTimeSupport.setText(mMessage.getTime());
        mTextSupport.setText(mMessage.getText());
        mTextSupport.post(new Runnable() {
            @Override
            public void run() {
                int maxWidth = LUApplication.SCREEN_WIDTH/2;
                if (mTextSupport.getWidth() > maxWidth) {
                    maxWidth = mTextSupport.getWidth();
                }
                mAdapter.setContent(mAttachments, maxWidth);
                int height = 0;
                for (Attachment attachment : mAttachments) {
                    height += (int) (attachment.getHeight() * ((float) maxWidth / (float) attachment.getWidth()));
                }
                mRecyclerSupport.getLayoutParams().width = maxWidth;
                mRecyclerSupport.getLayoutParams().height = height;
                mRecyclerSupport.setVisibility(mAttachments.size() == 0?View.GONE:View.VISIBLE);
            }
        });
    }

    /**
     * Implemented by the hosting Context, which receives every attachment of the message and the
     * index of the tapped one.
     */
    public interface SupportMessageViewListener {
        void showAttachments(List<Attachment> attachments, int position);
    }
}
