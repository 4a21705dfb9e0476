/*
 * Shows markers as MarkerFullView rows together with each marker's author, loaded from the user
 * table. setData starts a one-off location request, refills the list, sorts it with the optional
 * comparator, drops markers whose user id is 0, merges in business markers through Markers when
 * any are set, then loads the distinct authors in one query and notifies. Display mode, max height
 * and listener are passed to each row at bind time, so setIsFullView and setMaxHeight take effect
 * on the next bind.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.utils.Locations;
import me.norderex.norderex.utils.Markers;
import me.norderex.norderex.views.markers.MarkerFullView;
import me.norderex.norderex.views.markers.MarkersListener;

public class MarkersAdapter extends RecyclerView.Adapter<MarkersAdapter.ViewHolder> {

    private List<Marker> mMarkers = new ArrayList<>();
    private List<Marker> mBusinessMarkers = new ArrayList<>();
    private List<User> mUsers = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private MarkersListener mListener;
    private Map<Integer, Integer> mRowsHeights = new HashMap<>();
    private Comparator<Marker> mMarkersComparator = null;
    private boolean mIsFullView = true;
    private int mMaxHeight = 0;
    private int mPhotoWidth = 0;

    public MarkersAdapter(Context context, MarkersListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setIsFullView(boolean state) {
        mIsFullView = state;
    }

    public boolean isFullView() {
        return mIsFullView;
    }

    public void setMarkersComparator(Comparator<Marker> comparator) {
        mMarkersComparator = comparator;
    }

    public Comparator<Marker> getMarkersComparator() {
        return mMarkersComparator;
    }

    /**
     * Returns the adapter's own list, which setData may replace with a new list when it merges
     * business markers.
     */
    public List<Marker> getData (){
        return mMarkers;
    }

    /**
     * The list is kept by reference and may be null, in which case no merge happens; it must be
     * set before setData for those markers to appear.
     */
    public void setBusinessMarkers(final List<Marker> markers) {
        mBusinessMarkers = markers;
    }

    public void setData(List<Marker> markers) {
        Locations.startLocationService(mContext, "type_once");

        mMarkers.clear();
        mUsers.clear();
        mRowsHeights.clear();

        // Notifying between clearing and adding lets the RecyclerView see the empty state before
        // the new items arrive.
        notifyDataSetChanged();
        mMarkers.addAll(markers);

        // Sorting runs before the business merge, so where merged business markers land is decided
        // by Markers, not by the comparator.
        if (mMarkersComparator != null) {
            Collections.sort(mMarkers, mMarkersComparator);
        }

        List<Marker> invisibleMarkers = new ArrayList<>();
        // Loops over the input list and removes those markers from mMarkers by equals: input [A
        // with user 3, B with user 0] leaves [A].
        for (Marker marker : markers) {
            if (marker.getUserId() == 0){
                invisibleMarkers.add(marker);
            }
        }
        mMarkers.removeAll(invisibleMarkers);

        Log.e("MarkersAdapter", "mBusinessMarkers = " + mBusinessMarkers);
        if(mBusinessMarkers != null) {
            Log.e("MarkersAdapter", "mBusinessMarkers.size() = " + mBusinessMarkers.size());
        }
        if(mBusinessMarkers != null && mBusinessMarkers.size() > 0) {
            Log.e("MarkersAdapter", "Markers before adding business markers count = " + mMarkers.size());
            // mMarkers is replaced by the returned list, so a reference taken earlier through
            // getData still points to the old list.
            mMarkers = Markers.getMarkersListAppendedByBusinessMarkers(mMarkers, mBusinessMarkers);
            Log.e("MarkersAdapter", "Markers after adding business markers count = " + mMarkers.size());

            for (int i = 0; i < mMarkers.size(); i++) {
                Log.e("MarkersAdapter", "Markers+business = [" + i + "] " + mMarkers.get(i).getText());
            }
        }

        List<Long> ids = new ArrayList<>();
        for (Marker marker : mMarkers) {
            if (!ids.contains(marker.getUserId())) {
                ids.add(marker.getUserId());
            }
        }
        // The markers are already in place when the user query runs; if it throws, no second
        // notify happens and getUser returns null for every row.
        try {
            List<User> users = DB.getUserDao().getUsersById(ids);
            mUsers.addAll(users);
            Log.e("MarkersAdapter", "mUsers count = " + mUsers.size());

            notifyDataSetChanged();
            Log.e("MarkersShortAdapter", "Markers count = " + mMarkers.size() + ", users count = " + mUsers.size());
            Log.e("MarkersShortAdapter", "Notifying data set changed");
        } catch (Exception e) {
            Log.e("MarkersShortAdapter", "Couldn't add markers to adapter");
            e.printStackTrace();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final MarkerFullView itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("MarkersShortAdapter", "onCreateViewHolder viewType = " + viewType);
        // The marker_full_view layout must have a MarkerFullView root or the cast throws.
        return new ViewHolder((MarkerFullView) mInflater.inflate(R.layout.marker_full_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getUser may return null here when the author was not loaded.
        Marker marker = mMarkers.get(position);
        Log.e("MarkersShortAdapter", "onBindViewHolder position = " + position + ", marker = " + marker);
        ((MarkerFullView) holder.itemView).setData(marker, getUser(marker), mIsFullView, mMaxHeight, mListener);
    }

    @Override
    public int getItemCount() {
        Log.e("MarkersShortAdapter", "getItemCount() = " + mMarkers.size());
        return mMarkers.size();
    }

    /**
     * Business markers merged into mMarkers count too; an empty list returns 0 instead of
     * MAX_VALUE.
     */
    public long getMinId() {
        long minId = Long.MAX_VALUE;
        for (Marker marker : mMarkers) {
            if (marker.getId() < minId) {
                minId = marker.getId();
            }
        }

        if (minId == Long.MAX_VALUE) {
            minId = 0;
        }

        return minId;
    }

    /**
     * With duplicate ids the last match wins; null means no author was loaded for this marker.
     */
    private User getUser(final Marker marker) {
        User user = null;
        for (User userDB : mUsers) {
            if (userDB.getId() == marker.getUserId()) {
                user = userDB;
            }
        }

        Log.e("MarkersAdapter", "Get user for marker " + marker + ", user = " + user);
        return user;
    }
}
