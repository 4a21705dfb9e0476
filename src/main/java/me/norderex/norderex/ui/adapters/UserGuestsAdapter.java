/*
 * Shows guest visits as UserGuestView rows, pairing each Guest record with its User loaded from
 * the local database. setData keeps two parallel lists, the sorted guests and their users, plus
 * the user passed in. onBindViewHolder reads both lists at the same position.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Guest;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.utils.Guests;
import me.norderex.norderex.views.users.UserGuestView;
import me.norderex.norderex.views.users.UserViewListener;

public class UserGuestsAdapter extends RecyclerView.Adapter<UserGuestsAdapter.ViewHolder> implements UserViewListener {

    private LayoutInflater mInflater;
    private List<User> mGuestUsers = new ArrayList<>();
    private List<Guest> mGuests = new ArrayList<>();
    private UserViewListener mListener = null;
    /**
     * User passed to setData; handed to every row together with its guest and guest user.
     */
    private User mUser = null;

    public UserGuestsAdapter(Context context, UserViewListener listener) {

        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    public void setData(User user, List<Guest> guests) {

        mGuestUsers.clear();
        mGuests.clear();
        // Cleared rows are shown right away; on exception both lists stay empty.
        notifyDataSetChanged();

        mUser = user;

        try {
            // Sorting a copy leaves the caller's list in its order.
            List<Guest> guestsCopy = new ArrayList<>(guests);
            Collections.sort(guestsCopy, new Guest.GuestsComparator());

            List<Long> userIds = Guests.getGuestUserIds(guestsCopy);

            // Binding needs one user per guest, in the sorted guest order, since rows pair the two
            // lists by index; the two counts are logged below.
            List<User> users = DB.getUserDao().getUsersById(userIds);

            Log.e("UserGuestsAdapter", "Guests copy count = " + guestsCopy.size());
            Log.e("UserGuestsAdapter", "Their users count = " + users.size());

            mGuestUsers.addAll(users);
            // Guests are added after users, so a throw before this point leaves both lists empty.
            mGuests.addAll(guestsCopy);

            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UserGuestsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserGuestView view = (UserGuestView) mInflater.inflate(R.layout.user_guest_view, parent, false);
        return new UserGuestsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserGuestsAdapter.ViewHolder holder, int position) {

        final User user = mGuestUsers.get(position);
        final Guest guest = mGuests.get(position);
        final UserGuestView view = (UserGuestView) holder.itemView;
        view.setData(mUser, guest, user, mListener);
    }

    @Override
    public int getItemCount() {
        // Row count follows the guests, and each row also reads mGuestUsers at the same index.
        return mGuests.size();
    }

    @Override
    public void userViewClicked(User user) {

        // Forwards clicks only when a listener exists.
        if (mListener != null)
            mListener.userViewClicked(user);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(UserGuestView itemView) {
            super(itemView);
        }
    }
}
