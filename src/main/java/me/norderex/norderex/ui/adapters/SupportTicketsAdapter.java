/*
 * Lists the current user's support tickets from the local database, each shown with its topic and
 * with the message whose id is the ticket's local max message id. getTickets loads tickets, those
 * messages and all topics into three lists at construction and on update. onBindViewHolder then
 * matches them to each ticket by ticket id and topic id.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;
import me.norderex.norderex.entity.SupportTopic;
import me.norderex.norderex.views.support.SupportTicketView;

public class SupportTicketsAdapter extends RecyclerView.Adapter<SupportTicketsAdapter.ViewHolder> {

    private List<SupportTicket> mTickets = new ArrayList<>();
    private List<SupportMessage> mMessages = new ArrayList<>();
    private List<SupportTopic> mTopics = new ArrayList<>();
    private LayoutInflater mInflater;

    public SupportTicketsAdapter(Context context) {

        mInflater = LayoutInflater.from(context);

        getTickets();
    }

    public void update() {

        getTickets();
        notifyDataSetChanged();
    }

    private void getTickets() {

        // All three lists are cleared first. A throwing query leaves the lists after it empty, so
        // rows may bind with a null message or topic.
        mTickets.clear();
        mMessages.clear();
        mTopics.clear();

        try {

            mTickets.addAll(DB.getSupportTicketDao().getByUserId(CurrentUser.getInstance().getId()));

            List<Long> messagesIds = new ArrayList<>();

            // One id per ticket; the messages found are matched back to tickets by their ticket id
            // in getLastMessage.
            for (SupportTicket ticket : mTickets)
                messagesIds.add(ticket.getLocalMaxMessageId());

            mMessages.addAll(DB.getSupportMessageDao().getMessagesByIds(messagesIds));
            mTopics.addAll(DB.getSupportTopicDao().getAll());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private SupportMessage getLastMessage(long ticketId) {

        SupportMessage message = null;

        // Keeps the last match in list order; null when the ticket has no loaded message.
        for (SupportMessage dbMessage : mMessages)
            if (dbMessage.getSupportTicketId() == ticketId)
                message = dbMessage;

        return message;
    }

    private SupportTopic getTopic(long topicId) {

        SupportTopic topic = null;

        // Null when no loaded topic has this id.
        for (SupportTopic dbTopic : mTopics)
            if (dbTopic.getId() == topicId)
                topic = dbTopic;

        return topic;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SupportTicketView view = (SupportTicketView) mInflater.inflate(R.layout.support_ticket, parent, false);
        view.bind();
        return new SupportTicketsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SupportTicket ticket = mTickets.get(position);
        SupportTicketView view = (SupportTicketView) holder.itemView;
        // The first argument is true only for the final row.
        view.bind(position == getItemCount() - 1, ticket, getLastMessage(ticket.getId()), getTopic(ticket.getSupportTopicId()));
    }

    @Override
    public int getItemCount() {
        return mTickets.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
