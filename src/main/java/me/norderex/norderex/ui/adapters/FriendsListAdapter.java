/*
 * Shows one category of users in a RecyclerView: the FriendsType given at construction picks the
 * list and a text filter narrows it. notifyDataChanged reloads that list from Friends, swaps it
 * into mUsers, reports the new count to the listener and redraws only when the ids differ from the
 * old list. setFilter stores a new filter and reloads, and for the global type it first asks
 * FriendsClient to search. Rows are FriendView items bound by user id, and clicks go to the
 * listener.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.FriendsType;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Friends;
import me.norderex.norderex.views.FriendView;

public class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private FriendsListAdapterListener mListener;

    private FriendsType mCurrentType = FriendsType.TYPE_FRIENDS;
    private String mFilter = "";
    private long mUserId;

    private List<User> mUsers = new ArrayList<>();

    /**
     * The constructor reloads with isNeedNotify false, yet onDataChanged is still called on the
     * listener here without a null check, so the listener must already be usable when the adapter
     * is built.
     */
    public FriendsListAdapter(Context context, final FriendsType type, String filter, FriendsListAdapterListener listener, long userId) {
        mUserId = userId;
        mListener = listener;
        mCurrentType = type;
        mInflater = LayoutInflater.from(context);
        mFilter = filter;

        notifyDataChanged(false);
    }

    public void notifyDataChanged() {
        notifyDataChanged(true);
    }

    public void notifyDataChanged(boolean isNeedNotify) {
        // Each reload, including the one run from the constructor, first calls getBadge on the
        // shared UserClient, before the list is rebuilt.
        UserClient.getInstance().getBadge();

        List<User> newUsers = new ArrayList<>();

        // Every case except TYPE_GLOBAL is scoped to mUserId; TYPE_GLOBAL is filtered only by
        // mFilter. A type without a case falls to default and leaves the list empty.
        switch (mCurrentType) {
            case TYPE_FRIENDS:
                newUsers.addAll(Friends.getAllFriends(mUserId, mFilter));
                break;
            case TYPE_ONLINE:
                newUsers.addAll(Friends.getOnlineFriends(mUserId, mFilter));
                break;
            case TYPE_INBOX:
                newUsers.addAll(Friends.getInboxRequests(mUserId, mFilter));
                break;
            case TYPE_OUTBOX:
                newUsers.addAll(Friends.getOutboxRequests(mUserId, mFilter));
                break;
            case TYPE_BLACKLIST:
                newUsers.addAll(Friends.getBlackList(mUserId, mFilter));
                break;
            case TYPE_GLOBAL:
                newUsers.addAll(Friends.getGlobal(mFilter));
                break;
            default:
                break;
        }

        // This must run before mUsers is cleared, because it compares the new list against the old
        // contents.
        final boolean isContainsNew = isContainsNew(newUsers);

        mUsers.clear();
        mUsers.addAll(newUsers);

        // The count is reported on every reload, even when nothing changed and even when
        // isNeedNotify is false.
        mListener.onDataChanged(mUsers.size());

        // A reorder counts as a change: old ids [1,2] and new ids [2,1] give true, so the rows
        // redraw.
        if (isNeedNotify && isContainsNew) {
            notifyDataSetChanged();
        }
    }

    public void setFilter(String filter) {
        if (mCurrentType == FriendsType.TYPE_GLOBAL) {
            FriendsClient.getInstance().search(filter);
        }
        // The search call gets the filter as passed, before a null filter is turned into "" for
        // the local reload.
        mFilter = filter == null ? "" : filter;
        notifyDataChanged(true);
    }

    /**
     * True when the sizes differ or some position holds another id than before, so a reorder or
     * old [1,2] and new [1,1] give true.
     */
    private boolean isContainsNew(List<User> newUsers) {
        boolean isChanged;
        if (mUsers.size() != newUsers.size()) {
            isChanged = true;
        } else {
            isChanged = false;

            for (int i = 0; i < newUsers.size(); i++) {
                if (newUsers.get(i).getId() != mUsers.get(i).getId()) {
                    isChanged = true;
                }
            }
        }

        return isChanged;
    }

    public interface FriendsListAdapterListener {
        void onDataChanged(int count);

        void onItemClick(User user);
    }

    /**
     * The superclass version calls the two-argument onBindViewHolder, so payloads are ignored and
     * every bind redraws the whole row.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final FriendView friendView = (FriendView) viewHolder.itemView;

        friendView.setUser(mUsers.get(position).getId());
        // The click reads mUsers at the position captured at bind time, so it uses whatever user
        // the current list holds at that index.
        friendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(mUsers.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The friends_item layout must have a FriendView root or the cast throws; attachToRoot is
        // false because RecyclerView attaches rows itself.
        return new ViewHolder((FriendView) mInflater.inflate(R.layout.friends_item, viewGroup, false));
    }

    /**
     * Gives every item the same inset on all four sides, read once in pixels from
     * friends_adapter_divider, so two neighbouring items end up twice that far apart: a margin of
     * 8 px leaves a 16 px gap.
     */
    public static class Decoration extends RecyclerView.ItemDecoration {

        private int margin;

        public Decoration(Context context) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.friends_adapter_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(margin, margin, margin, margin);
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(FriendView holderView) {
            super(holderView);
        }
    }

}
