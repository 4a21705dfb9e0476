/*
 * Shows a list of users as UserFriendView rows, either resolved from Friend records through the
 * user database or given directly. setData and setUsers both replace the whole list and redraw.
 * Clicks reach the listener given to the constructor, which is also handed to every row.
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

public class UserFollowersAdapter extends RecyclerView.Adapter<UserFollowersAdapter.ViewHolder> implements UserViewListener {

    private LayoutInflater mInflater;
    private List<User> mFollowers = new ArrayList<>();
    private UserViewListener mListener = null;

    public UserFollowersAdapter(Context context, UserViewListener listener) {

        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    public void setData(User user, List<Friend> followers) {

        mFollowers.clear();
        // Redraws the emptied list at once, before the database lookup; if the lookup throws, the
        // list stays empty.
        notifyDataSetChanged();

        try {
            // Sorts a copy, so the caller's list keeps its order.
            List<Friend> followersCopy = new ArrayList<>(followers);
            Collections.sort(followersCopy, new Friend.FriendsComparator());

            // Ids come from the sorted copy; the final row order is whatever getUsersById returns.
            List<Long> userIds = Friends.getOpponentUserIds(user, followersCopy);

            List<User> users = DB.getUserDao().getUsersById(userIds);
            mFollowers.addAll(users);

            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows these users as they are, e.g. the likers of a marker. */
    public void setUsers(List<User> users) {
        mFollowers.clear();
        // addAll copies the elements, so later changes to the caller's list do not alter the rows
        // until setUsers runs again.
        mFollowers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public UserFollowersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserFriendView view = (UserFriendView) mInflater.inflate(R.layout.user_friend_view, parent, false);
        return new UserFollowersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserFollowersAdapter.ViewHolder holder, int position) {

        final User follower = mFollowers.get(position);
        final UserFriendView view = (UserFriendView) holder.itemView;
        // Rows get the outer listener directly, not this adapter.
        view.setData(follower, mListener);
    }

    @Override
    public int getItemCount() {
        return mFollowers.size();
    }

    @Override
    public void userViewClicked(User user) {

        // Forwards only when a listener was given; with null the click is dropped.
        if (mListener != null)
            mListener.userViewClicked(user);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(UserFriendView itemView) {
            super(itemView);
        }
    }
}
