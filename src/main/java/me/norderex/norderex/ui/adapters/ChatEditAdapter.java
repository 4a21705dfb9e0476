/*
 * Lists a chat's members for editing in a fixed order. Loading is a chain: participants come from
 * the database, then their distinct users, then the current user's friend records, and finally
 * sortUsers builds mSortedUsers. Each step calls the next only after its own query succeeds. The
 * finished order is the creator, then the current user, then friends of the current user, then
 * everyone else. The finished list is reported to the listener. notifyDataChanged reruns the whole
 * chain and then refreshes the list.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.views.chat.ChatUserView;

public class ChatEditAdapter extends RecyclerView.Adapter<ChatEditAdapter.ViewHolder> {
    private List<ChatParticipant> mParticipants = new ArrayList<>();
    private List<User> mUsers = new ArrayList<>();
    private List<User> mSortedUsers = new ArrayList<>();
    private List<Friend> mFriends = new ArrayList<>();
    private Chat mChat;
    private LayoutInflater mInflater;
    private Listener mListener;

    public ChatEditAdapter(Context context, Chat chat) {
        mInflater = LayoutInflater.from(context);
        // The context must implement Listener, or this cast throws.
        mListener = (Listener) context;
        mChat = chat;

        getChatParticipants();
    }

    /**
     * First link of the load chain. An exception here or in any later step is printed, and later
     * steps are skipped.
     */
    private void getChatParticipants() {
        mParticipants.clear();
        try {
            mParticipants.addAll(DB.getChatParticipantDao().getAllByChatId(mChat.getId()));
            getUsers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUsers() {
        mUsers.clear();
        try {
            List<Long> ids = new ArrayList<>();
            for (ChatParticipant cp : mParticipants) {
                // Several participant rows can share a user, so ids are deduplicated before the
                // user query.
                if (!ids.contains(cp.getUserId())) {
                    ids.add(cp.getUserId());
                }
            }
            mUsers.addAll(DB.getUserDao().getUsersById(ids));
            getFriends();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFriends() {
        mFriends.clear();
        try {
            // Friend records for the current user. sortUsers treats a user as a friend if they
            // appear on either side of any record.
            mFriends = DB.getFriendDao().getFriendsByUserId(CurrentUser.getInstance().getId());
            sortUsers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyDataChanged() {
        getChatParticipants();
        notifyDataSetChanged();
    }

    /**
     * Ordering is creator, current user, friends, then others, with the last two groups each
     * sorted by User.UserComparator. If the creator or the current user is not among the loaded
     * users, mSortedUsers keeps its previous contents and the listener is not called.
     */
    private void sortUsers() {
        User chatCreator = null;
        for (User user : mUsers) {
            if (user.getId() == mChat.getCreatorUserId()) {
                chatCreator = user;
            }
        }
        if (chatCreator != null) {
            User currentUser = null;
            for (User user : mUsers) {
                if (user.isCurrentUser()) {
                    currentUser = user;
                }
            }
            if (currentUser != null) {
                List<User> friends = new ArrayList<>();
                for (User user : mUsers) {
                    boolean isFriendOfChat = false;
                    for (Friend friend : mFriends) {
                        if (friend.getFromUserId() == user.getId()
                                || friend.getToUserId() == user.getId()) {
                            // The creator and the current user are excluded here so they are not
                            // repeated in the friends group.
                            if (user.getId() != currentUser.getId()
                                    && user.getId() != chatCreator.getId()) {
                                isFriendOfChat = true;
                            }
                        }
                    }
                    if (isFriendOfChat) {
                        friends.add(user);
                    }
                }
                Collections.sort(friends, new User.UserComparator());

                List<User> others = new ArrayList<>();
                for (User user : mUsers) {
                    if (user.getId() != chatCreator.getId()
                            && user.getId() != currentUser.getId()
                            && !friends.contains(user)) {
                        others.add(user);
                    }
                }
                Collections.sort(others, new User.UserComparator());

                mSortedUsers.clear();
                mSortedUsers.add(chatCreator);
                // When the current user created the chat, they appear once, as the creator.
                if (chatCreator.getId() != currentUser.getId()) {
                    mSortedUsers.add(currentUser);
                }
                mSortedUsers.addAll(friends);
                mSortedUsers.addAll(others);

                if (mListener != null) {
                    mListener.userSorted(mSortedUsers);
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((ChatUserView) mInflater.inflate(R.layout.chat_edit_user_item, parent, false));
    }

    /**
     * Positions index mSortedUsers, which stays empty until the first full sort succeeds.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ChatUserView) holder.itemView).setData(mChat, mSortedUsers.get(position));
    }

    @Override
    public int getItemCount() {
        return mSortedUsers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(ChatUserView itemView) {
            super(itemView);
        }
    }

    public interface Listener {
        void userSorted(List<User> users);
    }
}
