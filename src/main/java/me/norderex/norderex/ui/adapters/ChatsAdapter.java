/*
 * Shows the chat list for a text filter, optionally limited to marker chats. Each load fetches
 * matching chats through Chats, logs them, and sorts them by local max message id, largest first.
 * The result size is reported to the listener. setFilter stores the new text, reloads and
 * refreshes the list.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.utils.Chats;
import me.norderex.norderex.views.chat.ChatView;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> {
    private final List<Chat> mChats = new ArrayList<>();
    private String mFilter;
    private LayoutInflater mInflater;
    private ChatAdapterListener mListener;
    private boolean mMarkersOnly = false;

    /**
     * The listener may be null, and then no counts are reported.
     */
    public ChatsAdapter(Context context, String filter, ChatAdapterListener listener, boolean markersOnly) {
        mInflater = LayoutInflater.from(context);
        mFilter = filter;
        mListener = listener;
        mMarkersOnly = markersOnly;
        getChatsFromDB();
    }

    public void setFilter(String filter) {
        mFilter = filter;
        getChatsFromDB();
        notifyDataSetChanged();
    }

    private void getChatsFromDB() {
        mChats.clear();
        try {
            mChats.addAll(Chats.getFilteredChats(mFilter, mMarkersOnly));
            for (Chat chat : mChats) {
                Log.e("ChatsAdapter", "Chat #" + chat.getId() + " is marker = " + chat.isMarker());
            }
            Log.e("ChatsAdapter", "getChatsFromDB() got " + mChats.size() + " chats");

            // Descending order. With ids 5 and 9, chat1=5 and chat2=9 give lhs 9 and rhs 5, so the
            // comparator returns 1 and the chat with 9 comes first.
            Collections.sort(mChats, new Comparator<Chat>() {

                @Override
                public int compare(Chat chat1, Chat chat2) {
                    long lhs = chat2.getLocalMaxMessageId();
                    long rhs = chat1.getLocalMaxMessageId();
                    return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reported even after an exception, with whatever mChats holds at that point.
        if (mListener != null) {
            mListener.onChatFiltered(mChats.size());
        }
    }

    @Override
    public int getItemCount() {
        return mChats.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ChatView view = (ChatView) viewHolder.itemView;
        view.setChat(mChats.get(position));
        // Only the last row shows its footer. Binding recomputes this, so the flag follows the row
        // when the list size changes.
        view.setFooterVisibility(position == getItemCount() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ChatView view = (ChatView) mInflater.inflate(R.layout.chat_list_item, viewGroup, false);
        view.init();
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(ChatView holderView) {
            super(holderView);
        }
    }

    public interface ChatAdapterListener {
        void onChatFiltered(int size);
    }
}
