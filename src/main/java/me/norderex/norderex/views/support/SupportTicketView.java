/*
 * Shows a support ticket as a list row: its title, topic and the date of a message, a footer, and
 * either the support icon or the current user's photo, depending on who wrote that message. bind()
 * must run once to attach the views; bind(withFooter, ...) then stores the ticket, message and
 * topic and redraws through updateView. While attached, the row listens to UserClient so the user
 * photo is redrawn when the current user's photo download finishes. Tapping the row asks the
 * hosting Context to open the ticket by id.
 */
package me.norderex.norderex.views.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseLinearLayout;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;
import me.norderex.norderex.entity.SupportTopic;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

public class SupportTicketView extends BaseLinearLayout {
    @Bind(R.id.support_photo) CircleImageView mUserPhoto;
    @Bind(R.id.support_photo_user) ImageView mSupportPhoto;
    @Bind(R.id.support_title) TextView mTitle;
    @Bind(R.id.support_theme) TextView mTheme;
    @Bind(R.id.support_date) TextView mDate;
    @Bind(R.id.support_footer) View mFooter;
    private Context mContext;
    private SupportTicket mTicket;
    private SupportMessage mMessage;
    private SupportTicketViewListener mListener;
    private SupportTopic mTopic;

    /**
     * Each constructor casts the Context to SupportTicketViewListener, so a Context that does not
     * implement it throws ClassCastException.
     */
    public SupportTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mListener = ((SupportTicketViewListener)context);
    }

    public SupportTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mListener = ((SupportTicketViewListener)context);
    }

    public SupportTicketView(Context context) {
        super(context);
        mContext = context;
        mListener = ((SupportTicketViewListener)context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserClient.getInstance().removeListener(this);
    }

    /**
     * Registration lasts only while the row is attached, matching the removal in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UserClient.getInstance().addListener(this);
    }

    public void bind() {
        ButterKnife.bind(this, this);
    }

    public void bind(boolean withFooter, SupportTicket ticket, SupportMessage message, SupportTopic topic) {
        mFooter.setVisibility(withFooter?View.VISIBLE:View.GONE);
        mTicket = ticket;
        mMessage = message;
        mTopic = topic;
        updateView();
    }

    @Override
    public void onPhotoDownload(long id, String photo) {
        // Redraws only when this row shows the current user's photo, that is, for a non-support
        // message and a download for the current user's id.
        if (mMessage != null && !mMessage.isSupportUser() && CurrentUser.getInstance().getId() == id) {
            updateView();
        }
    }

    @OnClick(R.id.ticket_layout)
    public void clicked() {
        // Nothing happens before a ticket has been bound.
        if (mListener != null && mTicket != null) mListener.openTicket(mTicket.getId());
    }

    private void updateView() {
        // A missing ticket, message or topic leaves its text view INVISIBLE with empty text, so
        // the row keeps its space.
        mTitle.setVisibility(mTicket == null?View.INVISIBLE:View.VISIBLE);
        mTitle.setText(mTicket == null?"":mTicket.getTitle());
        mDate.setVisibility(mMessage == null?View.INVISIBLE:View.VISIBLE);
        mDate.setText(mMessage == null?"":mMessage.getDate(mContext));
        mTheme.setVisibility(mTopic == null?View.INVISIBLE:View.VISIBLE);
        mTheme.setText(mTopic == null?"":mTopic.getTitle());
        // With no message both photos are GONE; a support message shows only mSupportPhoto, and
        // any other message shows only mUserPhoto.
        mSupportPhoto.setVisibility(mMessage != null && mMessage.isSupportUser()?View.VISIBLE:View.GONE);
        mUserPhoto.setVisibility(mMessage == null || mMessage.isSupportUser()?View.GONE:View.VISIBLE);
        if (mMessage != null && !mMessage.isSupportUser()) {
            // When the current user has a photo it is loaded from its local file, and otherwise
            // the default avatar is set directly.
            if (CurrentUser.getInstance().isPhotoExists()) {
                Picasso.with(mContext).load(Images.getImageFile(CurrentUser.getInstance().getPhoto())).into(mUserPhoto);
            } else {
                mUserPhoto.setImageResource(R.drawable.x_default_avatar);
            }
        }
    }

    public interface SupportTicketViewListener {
        void openTicket(long ticketId);
    }
}
