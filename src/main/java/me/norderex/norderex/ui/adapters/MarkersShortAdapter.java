/*
 * Shows markers as MarkerShortView rows with their authors from the user table, and reports the
 * summed measured height of the bound rows to the listener. setData clears all state, loads users
 * for the distinct author ids, then adds markers and users together. Each bind measures its row,
 * records the height for that position and sends the new total through markersListHeightChanged.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.views.markers.MarkerShortView;
import me.norderex.norderex.views.markers.MarkersListener;

public class MarkersShortAdapter extends RecyclerView.Adapter<MarkersShortAdapter.ViewHolder> {

    private List<Marker> mMarkers = new ArrayList<>();
    private List<User> mUsers = new ArrayList<>();
    private LayoutInflater mInflater;
    private MarkersListener mListener;
    /**
     * Measured height per adapter position, filled only for positions bound since the last
     * setData, so the total grows as rows are first bound: rows 0 and 1 at 120 and 80 report 200,
     * and rebinding row 0 at 130 reports 210.
     */
    private Map<Integer, Integer> mRowsHeights = new HashMap<>();

    public MarkersShortAdapter(Context context, MarkersListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    public void setData(List<Marker> markers) {
        mMarkers.clear();
        mUsers.clear();
        mRowsHeights.clear();
        notifyDataSetChanged();

        List<Long> ids = new ArrayList<>();
        for (Marker marker : markers) {
            if (!ids.contains(marker.getUserId())) {
                ids.add(marker.getUserId());
            }
        }
        // Markers are added only after the user query succeeds, so a failing query leaves the list
        // empty after the first notify.
        try {
            List<User> users = DB.getUserDao().getUsersById(ids);
            mMarkers.addAll(markers);
            mUsers.addAll(users);
            notifyDataSetChanged();
            Log.e("MarkersShortAdapter", "Markers count = " + mMarkers.size() + ", users count = " + mUsers.size());
            Log.e("MarkersShortAdapter", "Notifying data set changed");
        } catch (Exception e) {
            Log.e("MarkersShortAdapter", "Couldn't add markers to adapter");
            e.printStackTrace();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(MarkerShortView itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("MarkersShortAdapter", "onCreateViewHolder viewType = " + viewType);
        return new ViewHolder((MarkerShortView) mInflater.inflate(R.layout.marker_short_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.e("MarkersShortAdapter", "onBindViewHolder position = " + position);
        Marker marker = mMarkers.get(position);
        ((MarkerShortView) holder.itemView).setData(marker, getUser(marker), mListener);

        View view = holder.itemView;
        // Both specs are UNSPECIFIED, so the row is measured at the size it asks for, without the
        // parent's width limit.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        mRowsHeights.put(position, height);
        onHeightChanged();
    }

    private void onHeightChanged() {
        int height = 0;
        for (Integer position : mRowsHeights.keySet()) {
            height += mRowsHeights.get(position);
        }
        // The listener is called without a null check, so a null listener throws on the first
        // bind.
        mListener.markersListHeightChanged(height);
    }

    @Override
    public int getItemCount() {
        Log.e("MarkersShortAdapter", "getItemCount() = " + mMarkers.size());
        return mMarkers.size();
    }

    /**
     * With duplicate ids the last match wins; null means no author was loaded.
     */
    private User getUser(final Marker marker) {
        User user = null;
        for (User userDB : mUsers) {
            if (userDB.getId() == marker.getUserId()) {
                user = userDB;
            }
        }
        return user;
    }
}
