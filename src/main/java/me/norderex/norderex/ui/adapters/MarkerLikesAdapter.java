/*
 * Lists marker likes, showing each with the marker it refers to and a related user, both loaded
 * from the local database. setData sorts the likes, loads their markers in one query, drops likes
 * whose marker is missing, then loads the needed users in one query. The adapter implements
 * MarkerLikesListener itself, hands itself to every MarkerLikeView row and forwards each callback
 * to the outer listener when one is set. getMinId gives the smallest shown like id, or 0 when
 * there are none.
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
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.views.markers.MarkerLikeView;
import me.norderex.norderex.views.markers.MarkerLikesListener;

public class MarkerLikesAdapter extends RecyclerView.Adapter<MarkerLikesAdapter.ViewHolder> implements MarkerLikesListener {

    private List<MarkerLike> mLikes = new ArrayList<>();
    private List<User> mUsers = new ArrayList<>();
    private List<Marker> mMarkers = new ArrayList<>();
    private LayoutInflater mInflater;
    private MarkerLikesListener mListener = null;

    /**
     * Clears and notifies first, so the list shows empty during the reload. If any later step
     * throws, the exception is printed, the lists keep whatever was added before it, and no second
     * notify runs.
     */
    public void setData(final List<MarkerLike> markerLikes) {
        mLikes.clear();
        mUsers.clear();
        mMarkers.clear();

        notifyDataSetChanged();

        try {
            mLikes.addAll(markerLikes);
            Collections.sort(mLikes, new MarkerLike.MarkerLikesComparator());

            for (MarkerLike like : mLikes) {
                Log.e("MarkerLikesAdapter", "SetData() marker like sorted id = " + like.getId());
            }

            // The contains check keeps ids distinct: likes on markers 5, 5 and 7 give the query
            // [5, 7].
            List<Long> markerIds = new ArrayList<>();
            for (MarkerLike like : mLikes) {
                if (!markerIds.contains(like.getMarkerId())) {
                    markerIds.add(like.getMarkerId());
                }
            }
            List<Marker> markers = DB.getMarkerDao().getMarkersByIds(markerIds);
            mMarkers.addAll(markers);

            // A like whose marker is no longer stored is not shown, since its row needs the marker.
            List<MarkerLike> likesWithoutMarker = new ArrayList<>();
            for (MarkerLike like : mLikes) {
                if (getMarker(like) == null) {
                    likesWithoutMarker.add(like);
                }
            }
            mLikes.removeAll(likesWithoutMarker);

            // An incoming like needs the user who liked; an outgoing one needs the marker's owner.
            List<Long> userIds = new ArrayList<>();
            for (MarkerLike like : mLikes) {
                long userId;

                if (like.isIncoming()) {
                    userId = like.getUserId();
                } else {
                    // getMarker cannot return null here, because the step above removed every like
                    // without a loaded marker.
                    userId = getMarker(like).getUserId();
                }

                if (!userIds.contains(userId)) {
                    userIds.add(userId);
                }
            }
            List<User> users = DB.getUserDao().getUsersById(userIds);
            mUsers.addAll(users);

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void markerLikeClicked(final MarkerLike markerLike) {
        if (mListener != null) {
            mListener.markerLikeClicked(markerLike);
        }
    }

    @Override
    public void markerLikeUserClicked(final User user) {
        if (mListener != null) {
            mListener.markerLikeUserClicked(user);
        }
    }

    @Override
    public int getMarkerLikeAddCount(final MarkerLike like) {
        // With no outer listener the count is 0.
        return mListener != null ? mListener.getMarkerLikeAddCount(like) : 0;
    }

    @Override
    public void markerLikeRowFragmentBound(int position) {
        if (mListener != null) {
            mListener.markerLikeRowFragmentBound(position);
        }
    }

    public MarkerLikesAdapter(Context context, MarkerLikesListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new ViewHolder((MarkerLikeView) mInflater.inflate(R.layout.marker_like, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MarkerLike like = mLikes.get(position);

        ((MarkerLikeView) holder.itemView).setData(like, getUser(like), getMarker(like), this);
        // The outer listener hears the position after each row is bound.
        markerLikeRowFragmentBound(position);
    }

    @Override
    public int getItemCount() {
        return mLikes.size();
    }

    /**
     * Likes with ids 12, 7 and 30 give 7; an empty list leaves the MAX_VALUE start, which is
     * turned into 0.
     */
    public long getMinId() {
        long minId = Long.MAX_VALUE;
        for (MarkerLike like : mLikes) {
            if (like.getId() < minId) {
                minId = like.getId();
            }
        }

        if (minId == Long.MAX_VALUE) {
            minId = 0;
        }

        return minId;
    }

    /**
     * Returns null when no matching user was loaded. An outgoing like needs its marker in mMarkers
     * to resolve the owner, which setData keeps for every shown like.
     */
    private User getUser(final MarkerLike like) {
        // userId stays 0 for incoming likes and is read only in the outgoing branch. A like that
        // is neither incoming nor outgoing matches no user and gets null.
        long userId = 0;
        if (like.isOutgoing()) {
            userId = getMarker(like).getUserId();
        }
        User user = null;
        // The loop does not stop at the first match, so with duplicate ids the last matching user
        // wins; getMarker below works the same way.
        for (User userDB : mUsers) {
            if ((like.isIncoming() && userDB.getId() == like.getUserId()) ||
                    (like.isOutgoing() && userDB.getId() == userId)) {
                user = userDB;
            }
        }
        return user;
    }

    private Marker getMarker(final MarkerLike like) {
        Marker marker = null;
        for (Marker markerDB : mMarkers) {
            if (markerDB.getId() == like.getMarkerId()) {
                marker = markerDB;
            }
        }
        return marker;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final MarkerLikeView itemView) {
            super(itemView);
        }
    }
}
