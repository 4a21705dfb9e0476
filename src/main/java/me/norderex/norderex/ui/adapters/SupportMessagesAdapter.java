/*
 * Shows the messages of one support ticket in a RecyclerView, read from the local database and
 * interleaved with date separator entries. getData fills the message and attachment lists. It runs
 * at construction and again through update or setData, and every bind reads from those lists. Each
 * row is a SupportMessageView given its message plus the attachments whose support message id
 * matches that message's id.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;
import me.norderex.norderex.views.support.SupportMessageView;

public class SupportMessagesAdapter extends RecyclerView.Adapter<SupportMessagesAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Sorted messages with the date separators inserted; indexes here are adapter positions.
     */
    private List<SupportMessage> mMessages = new ArrayList();
    /**
     * Attachments for all entries of mMessages, filtered per row by getAttachments.
     */
    private List<Attachment> mAttachments = new ArrayList<>();
    private SupportTicket mTicket;

    public SupportMessagesAdapter(Context context, SupportTicket ticket) {

        mInflater = LayoutInflater.from(context);
        mTicket = ticket;

        getData();
    }

    /**
     * Reloads from the database and redraws all rows; returns the new row count, separators
     * included.
     */
    public int update() {

        int result = getData();
        notifyDataSetChanged();

        return result;
    }

    public void setData(SupportTicket ticket) {

        mTicket = ticket;
        update();
    }

    private int getData() {

        // With no ticket the lists are left untouched, so the previous rows and their count stay.
        if (mTicket != null) {

            mMessages.clear();
            mAttachments.clear();

            // The lists are cleared before the try, so a throwing query leaves only what was added
            // before it, possibly nothing.
            try {
                List<SupportMessage> messages = DB.getSupportMessageDao().getMessagesByTicketId(mTicket.getId());
                // Ordering comes from SupportMessagesComparator, and the separator step below
                // depends on it, since it only reacts to a day earlier than the one before.
                Collections.sort(messages, new SupportMessage.SupportMessagesComparator());
                mMessages.addAll(sortMessagesDates(messages));

                // Ids are taken from mMessages, so the separator entries contribute their ids too.
                List<Long> ids = new ArrayList<>();
                for (SupportMessage message : mMessages)
                    ids.add(message.getId());

                mAttachments.addAll(DB.getAttachmentDao().getAttachmentsBySupportMessagesId(ids));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mMessages.size();
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        SupportMessageView view = (SupportMessageView) viewHolder.itemView;
        // Position counts separator entries too, as they sit in mMessages.
        view.bind(mMessages.get(position), getAttachments(mMessages.get(position).getId()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        SupportMessageView view = (SupportMessageView) mInflater.inflate(R.layout.support_message, viewGroup, false);
        view.bind();
        return new ViewHolder(view);
    }

    // Inserts date separator messages wherever the day changes between consecutive messages
    private List<SupportMessage> sortMessagesDates(List<SupportMessage> messages) {

        List<SupportMessage> list = new ArrayList<>();
        // Day of the message that opened the current group; null until the first message.
        Date oldDate = null;

        for (SupportMessage message : messages) {

            Date newDate = getDate(message);

            if (oldDate != null) {

                Calendar newCal = Calendar.getInstance();
                newCal.setTime(newDate);

                Calendar oldCal = Calendar.getInstance();
                oldCal.setTime(oldDate);

                boolean isNeedToCreate = false;

                // Compares year, then month, then day. A separator is made only when this message
                // falls on an earlier calendar day than oldDate, in the device's default time
                // zone; a later day adds none. For example, with days 5, 5, 4 the third message is
                // on day 4 < 5, so a separator is added.
                if (newCal.get(Calendar.YEAR) < oldCal.get(Calendar.YEAR))
                    isNeedToCreate = true;
                else if ((newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)) && ((newCal.get(Calendar.MONTH) < oldCal.get(Calendar.MONTH))))
                    isNeedToCreate = true;
                else if ((newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)) && (newCal.get(Calendar.MONTH) == oldCal.get(Calendar.MONTH)) && (newCal.get(Calendar.DAY_OF_MONTH) < oldCal.get(Calendar.DAY_OF_MONTH)))
                    isNeedToCreate = true;

                if (isNeedToCreate) {

                    SupportMessage dateMessage = new SupportMessage();
                    dateMessage.setIsDateMessage(true);
                    // The separator takes the time of the message just before it in the input, so
                    // it carries the date of the group it closes. For days 5, 5, 4 the result is
                    // m1, m2, [day 5], m3, then the trailing [day 4].
                    dateMessage.setCreated(messages.get(messages.indexOf(message) - 1).getCreated());
                    // oldDate moves only when a separator is made, so same-day messages keep
                    // comparing against the day that opened the group.
                    oldDate = newDate;
                    list.add(dateMessage);
                }

                list.add(message);
            } else {

                list.add(message);
                oldDate = newDate;
            }
        }

        // Closes the final group with a separator carrying the last entry's time; an empty input
        // skips this because oldDate stays null.
        if (oldDate != null && !list.get(list.size() - 1).isDateMessage()) {

            SupportMessage dateMessage = new SupportMessage();
            dateMessage.setIsDateMessage(true);
            dateMessage.setCreated(list.get(list.size() - 1).getCreated());
            list.add(dateMessage);
        }

        return list;
    }

    public Date getDate(SupportMessage message) {
        // created is in seconds and times 1000 gives milliseconds, e.g. 1500000000 becomes
        // 1500000000000; the 1000L keeps the product in long arithmetic.
        return new Date(message.getCreated() * 1000L);
    }

    private List<Attachment> getAttachments(long messageId) {

        // Linear scan of all attachments for each bound row; returns an empty list when none
        // match.
        List<Attachment> attachments = new ArrayList<>();

        for (Attachment attachment : mAttachments)
            if (attachment.getSupportMessageId() == messageId)
                attachments.add(attachment);

        return attachments;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(SupportMessageView itemView) {
            super(itemView);
        }
    }
}
