/*
 * Lists marker likes split into incoming ones, shown for menu_likes_my_markers, and outgoing ones,
 * shown for menu_likes_i_liked. Every server response arrives in onLikesListed. It merges the
 * response into mAllLikes, rebuilds both split lists from scratch and hands the selected one to
 * MarkerLikesAdapter. New likes are requested on creation and on each setType, including
 * pull-to-refresh. Older pages are requested when the list reaches its last row. isLikesLoading
 * blocks paging from the time a request goes out until a response is listed.
 */
package me.norderex.norderex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.activities.MarkerActivity;
import me.norderex.norderex.ui.activities.ProfileActivity;
import me.norderex.norderex.ui.adapters.MarkerLikesAdapter;
import me.norderex.norderex.utils.MarkerLikes;
import me.norderex.norderex.views.markers.MarkerLikesListener;

public class LikesFragment extends BaseFragment implements MarkerLikesListener {

    @Bind(R.id.likes_refresh)
    SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.likes_loading)
    ProgressBar mLoadingProgressBar;

    @Bind(R.id.likes_list)
    RecyclerView mList;

    @Bind(R.id.likes_list_empty)
    TextView mEmptyTV;
    
    /**
     * Net vertical scroll of the list in pixels since the last setType. Zero means the list is at
     * its top.
     */
    private int mRecyclerOverScroll = 0;
    /**
     * Selects which split list is shown, starting with the incoming list.
     */
    private int mMenuItemId = R.id.menu_likes_my_markers;

    private boolean isLikesLoading = false;

    private MarkerLikesAdapter mAdapter;

    private LinearLayoutManager mManager;

    /**
     * Minimum like id reported by the last response. It stays 0 until a response arrives, which
     * lets the first paging request through.
     */
    private long mMinLikeId = 0;
    /**
     * Every like received so far. mIncomingLikes and mOutgoingLikes are rebuilt from it on each
     * response.
     */
    private List<MarkerLike> mAllLikes = new ArrayList<>();
    private List<MarkerLike> mIncomingLikes = new ArrayList<>();
    private List<MarkerLike> mOutgoingLikes = new ArrayList<>();

    /**
     * Per incoming like count returned to the adapter. Each count is reset to 0 on every rebuild.
     */
    private Map<MarkerLike, Integer> mIncomingLikesAddCount = new HashMap<>();

    public static LikesFragment newInstance() {

        return new LikesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_likes, container, false);
        ButterKnife.bind(this, rootView);

        mRefreshLayout.setColorSchemeResources(
                R.color.main_feeds,
                R.color.main_friends,
                R.color.main_messages,
                R.color.main_map,
                R.color.main_settings);
        // Setup pull-to-refresh functionality
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-selects the current type, which clears the list and requests new
                // likes.
                setType(mMenuItemId);
            }
        });
        mRefreshLayout.setEnabled(true);

        mManager = new LinearLayoutManager(getActivity());
        mAdapter = new MarkerLikesAdapter(getActivity(), this);
        
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(mManager);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Refresh is enabled only when the summed dy is back at 0. For example, scrolling
                // down 120 and back up 120 re-enables it, so pulling mid-list scrolls instead of
                // refreshing.
                mRecyclerOverScroll += dy;
                mRefreshLayout.setEnabled(mRecyclerOverScroll == 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.e("LikesFragment", "onScrollStateChanged()");
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the last visible row goes through the same check as a
                // bound row, so reaching the end loads older likes.
                int pos = mManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    markerLikeRowFragmentBound(pos);
                }
            }
        });
        
        // Loading stays on until the first onLikesListed, which keeps loadOlderFeed from firing
        // before then.
        toggleLoading(true);

        MarkersClient.getInstance().getNewLikes();
        
        return rootView;
    }

    @Override
    public void markerLikeRowFragmentBound(int position) {
        int length = mAdapter.getItemCount();
        // Only the final row triggers paging. With 20 items, position 19 calls loadOlderFeed and
        // position 18 does nothing.
        if (position == length - 1) {
            loadOlderFeed();
        }
    }

    private void toggleLoading(boolean isLoading) {

        // Read by loadOlderFeed and cleared again in onLikesListed.
        isLikesLoading = isLoading;
        mLoadingProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added here and removed in onPause, so responses are handled only while the
        // fragment is resumed.
        MarkersClient.getInstance().addListener(this);

        GlobalClient.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MarkersClient.getInstance().removeListener(this);
        
        GlobalClient.getInstance().removeListener(this);
    }

    /**
     * Refresh entry point, also used by pull-to-refresh. The adapter is emptied first, then the
     * cached lists for the new type are shown from the top, then new likes are requested.
     */
    public void setType(int menuItemID) {
        
        // The flag stays set until the requested new likes are listed, so scrolling the reset list
        // cannot start a paging request meanwhile.
        toggleLoading(true);
        
        mMenuItemId = menuItemID;
        mEmptyTV.setVisibility(View.GONE);

        mAdapter.setData(new ArrayList<MarkerLike>());
        // The new list starts at the top, where pull-to-refresh is enabled again.
        mRecyclerOverScroll = 0;
        mRefreshLayout.setEnabled(true);
        mList.scrollToPosition(0);

        setData();

        MarkersClient.getInstance().getNewLikes();
    }
    
    private void setData() {

        // Menu ids other than these two leave the adapter as it is.
        switch (mMenuItemId) {
            case R.id.menu_likes_my_markers:
                Log.e("LikesFragment", "setData(), setting " + mIncomingLikes.size() + " incoming likes");
                mAdapter.setData(mIncomingLikes);
                break;
                
            case R.id.menu_likes_i_liked:
                Log.e("LikesFragment", "setData(), setting " + mOutgoingLikes.size() + " outgoing likes");
                mAdapter.setData(mOutgoingLikes);
                break;
        }
    }

    private void loadOlderFeed() {

        if (isLikesLoading) {
            return;
        }

        switch (mMenuItemId) {
            case R.id.menu_likes_my_markers:
            case R.id.menu_likes_i_liked:

                long minId = getMinLikeId();
                // Stops once the oldest local id already reaches the server's minimum. With
                // mMinLikeId 100, a local minimum of 100 returns here, while a local minimum of
                // 150 requests likes older than 150.
                if (mMinLikeId != 0 && mMinLikeId >= minId) {
                    return;
                }

                toggleLoading(true);
                MarkersClient.getInstance().getOldLikes(minId);
                break;
        }
    }

    private long getMinLikeId() {
        
        // Long.MAX_VALUE marks that no like was seen, so an empty list yields 0.
        long minId = Long.MAX_VALUE;
        for (MarkerLike item : mAllLikes) {
            if (item.getId() < minId) {
                minId = item.getId();
            }
        }

        if (minId == Long.MAX_VALUE) {
            minId = 0;
        }
        
        return minId;
    }
    
    @Override
    public void onLikesListed(List<MarkerLike> likes, long minId) {

        Log.e("LikesFragment", "onLikesListed, likes count = " + likes.size() + ", min id = " + minId);
        mMinLikeId = minId;
        
        // The split lists are cleared and rebuilt from the full set, so no entry from an earlier
        // split survives.
        mAllLikes = MarkerLikes.getLikesListAppended(mAllLikes, likes);

        mIncomingLikes.clear();
        mOutgoingLikes.clear();
        mIncomingLikesAddCount.clear();

        // Reverse of MarkerLikesComparator, so the like the comparator ranks greatest comes first.
        Collections.sort(mAllLikes, Collections.reverseOrder(new MarkerLike.MarkerLikesComparator()));

        boolean getBadge = false;
        
        for (MarkerLike item : mAllLikes) {

            Marker marker = null;
            try {

                // A like whose marker is missing from the local database, is deleted, or fails to
                // load is left out of both lists but stays in mAllLikes.
                marker = DB.getMarkerDao().getMarkerById(item.getMarkerId());
                if (marker != null && marker.isDeleted()) {
                    marker = null;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (marker != null) {

                // Any unseen like among the kept ones triggers a single badge request after the
                // loop.
                if (!item.isSeen()) {
                    getBadge = true;
                }
                
                if (item.isIncoming()) {
                    mIncomingLikes.add(item);
                    mIncomingLikesAddCount.put(item, 0);
                }
                else {
                    mOutgoingLikes.add(item);
                }
            }
        }

        if (getBadge) {
            UserClient.getInstance().getBadge();
        }
        
        Log.e("LikesFragment", "All likes count = " + mAllLikes.size());
        Log.e("LikesFragment", "Incoming likes count = " + mIncomingLikes.size());
        Log.e("LikesFragment", "Outgoing likes count = " + mOutgoingLikes.size());

        // The spinner and refresh indicator stop only after the lists are rebuilt and shown.
        setData();

        toggleLoading(false);
        mRefreshLayout.setRefreshing(false);

        // The empty label follows the adapter count after setData.
        mEmptyTV.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void markerLikeClicked(MarkerLike item) {

        Intent intent = new Intent(getActivity(), MarkerActivity.class);
        intent.putExtra("marker_id", item.getMarkerId());
        startActivity(intent);
    }

    @Override
    public void markerLikeUserClicked(User user) {

        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("id", user.getId());
        startActivity(intent);
    }

    @Override
    public int getMarkerLikeAddCount(MarkerLike item) {
        // Likes absent from the map, such as outgoing likes, get 0.
        return mIncomingLikesAddCount.containsKey(item) ? mIncomingLikesAddCount.get(item) : 0;
    }
}
