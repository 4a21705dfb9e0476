/*
 * Resolves Friend records to users through the local database and shows them as UserFriendView
 * rows sorted with User.UserLastNameComparator. setData replaces the list in two steps, clearing
 * first and filling after the lookup. Row clicks go to the listener passed in.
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
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.utils.Friends;
import me.norderex.norderex.views.users.UserFriendView;
import me.norderex.norderex.views.users.UserViewListener;

public class UserFriendsAdapter extends RecyclerView.Adapter<UserFriendsAdapter.ViewHolder> implements UserViewListener {

    private LayoutInflater mInflater;
    private List<User> mFriends = new ArrayList<>();
    private UserViewListener mListener = null;

    public UserFriendsAdapter(Context context, UserViewListener listener) {

        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    public void setData(User user, List<Friend> friends) {

        mFriends.clear();
        // The empty list is shown at once; if the lookup throws it stays empty.
        notifyDataSetChanged();

        try {
            // The Friend list itself is not sorted here; ordering is applied to the fetched users
            // instead.
            List<Long> userIds = Friends.getOpponentUserIds(user, friends);

            List<User> users = DB.getUserDao().getUsersById(userIds);
            mFriends.addAll(users);
            // Sorts after the lookup, so the order returned by getUsersById does not matter here.
            Collections.sort(mFriends, new User.UserLastNameComparator());

            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UserFriendsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserFriendView view = (UserFriendView) mInflater.inflate(R.layout.user_friend_view, parent, false);
        return new UserFriendsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserFriendsAdapter.ViewHolder holder, int position) {

        final User friend = mFriends.get(position);
        final UserFriendView view = (UserFriendView) holder.itemView;
        // Passes the outer listener, so row clicks do not go through this adapter's
        // userViewClicked.
        view.setData(friend, mListener);
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    @Override
    public void userViewClicked(User user) {

        // A null listener means clicks are dropped.
        if (mListener != null)
            mListener.userViewClicked(user);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(UserFriendView itemView) {
            super(itemView);
        }
    }
}
