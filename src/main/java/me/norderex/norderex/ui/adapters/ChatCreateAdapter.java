/*
 * Holds the friend list for picking chat members: it loads sorted friends once, keeps a filtered
 * subset for display, and records each user's checked state on the shared UserChecked objects.
 * setFilter rebuilds the subset, reports its size to the listener and refreshes the list.
 * setCheckedUsers rewrites the checked flags and then reapplies the last filter. Sticky headers
 * group adjacent rows by the first character of the last name.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.entity.UserChecked;
import me.norderex.norderex.utils.Friends;
import me.norderex.norderex.utils.Utils;
import me.norderex.norderex.views.chat.ChatFriendView;

public class ChatCreateAdapter
        extends RecyclerView.Adapter<ChatCreateAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<ChatCreateAdapter.HeaderViewHolder> {
    /**
     * Full loaded list. Checked state lives on these objects, so it survives any filter.
     */
    private List<UserChecked> mUsers = new ArrayList<>();
    /**
     * Rows actually shown. It is rebuilt from mUsers on every setFilter call.
     */
    private List<UserChecked> mFilteredUsers = new ArrayList<>();
    /**
     * Last filter applied. setCheckedUsers reuses it to rebuild the same subset.
     */
    private String mFilter;
    private LayoutInflater mInflater;
    private ChatCreateListener mListener;

    public ChatCreateAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // The context must implement ChatCreateListener, or this cast throws ClassCastException.
        mListener = (ChatCreateListener) context;
        try {
            mUsers = Friends.getSortedFriendsForChats();
            // Runs only if loading succeeds. On an exception mUsers stays empty and no filter is
            // set.
            setFilter("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFilter(String filter) {
        mFilter = filter;

        mFilteredUsers.clear();
        for (UserChecked user : mUsers) {
            // An empty filter keeps every user in loaded order.
            if (filter.equals("")) {
                mFilteredUsers.add(user);
            } else {
                // With spaces, every word must appear, case-insensitively, in the first or last
                // name. For example, "ar ov" keeps a user whose first name contains "ar" and last
                // name contains "ov": found reaches 2, which equals the word count. split drops
                // trailing empty words, but a double space yields an empty word, and that word
                // matches every name.
                if (filter.contains(" ")) {
                    String[] filterWords = filter.split(" ");
                    int found = 0;
                    for (String string : filterWords) {
                        if (user.getFirstName().toLowerCase().contains(string.toLowerCase())
                                || user.getLastName().toLowerCase().contains(string.toLowerCase())) {
                            found++;
                        }
                    }
                    if (found == filterWords.length) {
                        mFilteredUsers.add(user);
                    }
                } else {
                    if (user.getFirstName().toLowerCase().contains(filter.toLowerCase())
                            || user.getLastName().toLowerCase().contains(filter.toLowerCase())) {
                        mFilteredUsers.add(user);
                    }
                }
            }
        }

        if (mListener != null) {
            mListener.onUserFiltered(mFilteredUsers.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Scans the full list, not the filtered one, so users hidden by the filter still count when
     * checked.
     */
    public List<UserChecked> getCheckedUsers() {
        List<UserChecked> users = new ArrayList<>();
        for (UserChecked user : mUsers) {
            if (user.isChecked()) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Checks exactly the users whose id is in usersIds and unchecks the rest. Ids that match no
     * loaded user are ignored.
     */
    public void setCheckedUsers(List<Long> usersIds) {
        for (UserChecked user : mUsers) {
            boolean isChecked = false;
            for (long id : usersIds) {
                if (user.getId() == id) {
                    isChecked = true;
                }
            }
            user.setIsChecked(isChecked);
        }
        setFilter(mFilter);
    }

    public int getCheckedCount() {
        return getCheckedUsers().size();
    }

    @Override
    public int getItemCount() {
        return mFilteredUsers.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ChatFriendView view = (ChatFriendView) viewHolder.itemView;
        view.setUser(mFilteredUsers.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder((ChatFriendView) mInflater.inflate(R.layout.chat_user_item, viewGroup, false));
    }

    @Override
    public long getHeaderId(int position) {
        String lastName = mFilteredUsers.get(position).getLastName();
        // The header id is the first character's code, so names starting with the same exact
        // character share a header and case matters. An empty last name maps to -2.
        return !Utils.isStringEmpty(lastName) ? lastName.charAt(0) : -2;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new HeaderViewHolder(mInflater.inflate(R.layout.chat_user_header_item, viewGroup, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
        viewHolder.setLabel(mFilteredUsers.get(position).getLastName());
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.chat_user_item_header_title);
        }

        public void setLabel(String text) {
            // Shows only the first character, matching the grouping in getHeaderId.
            label.setText(Utils.isStringEmpty(text) ? "" : text.substring(0, 1));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(ChatFriendView holderView) {
            super(holderView);
        }
    }

    public interface ChatCreateListener {
        void onUserFiltered(int count);
    }
}
