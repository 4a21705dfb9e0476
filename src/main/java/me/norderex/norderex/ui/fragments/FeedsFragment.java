/*
 * Shows a scrolling feed of markers in one of two modes, nearby or friends, chosen by a menu item
 * id. Each mode has its own marker cache and paging cursor. Newest markers are requested from
 * MarkersClient at creation, on pull-to-refresh and on a mode switch, and older pages are
 * requested when scrolling stops on the last row. Results come back through listener callbacks,
 * which are registered between onResume and onPause. Each result is merged into its mode's cache
 * and, if that mode is on screen, replaces the adapter data and ends the loading state. Row
 * actions open marker and profile screens, a marker dialog, or a marker chat that opens once the
 * client reports it created.
 */
package me.norderex.norderex.ui.fragments;

import android.content.Intent;
import android.location.Location;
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
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.dialogs.MarkerDialog;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.activities.ChatActivity;
import me.norderex.norderex.ui.activities.MarkerActivity;
import me.norderex.norderex.ui.activities.ProfileActivity;
import me.norderex.norderex.ui.adapters.MarkersAdapter;
import me.norderex.norderex.utils.Locations;
import me.norderex.norderex.utils.Markers;
import me.norderex.norderex.utils.sharers.FacebookShare;
import me.norderex.norderex.utils.sharers.VkShare;
import me.norderex.norderex.views.markers.MarkersListener;

public class FeedsFragment extends BaseFragment implements MarkersListener {

    /**
     * This and the other three views are set by ButterKnife.bind in onCreateView.
     */
    @Bind(R.id.feed_refresh)
    SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.feed_loading)
    ProgressBar mLoadingProgressBar;

    @Bind(R.id.feed_list)
    RecyclerView mList;

    @Bind(R.id.feed_list_empty)
    TextView mEmptyTV;

    /**
     * Used in the scroll listener to find the last visible row.
     */
    private LinearLayoutManager mManager;
    private MarkersAdapter mAdapter;

    /**
     * Running sum of vertical scroll deltas, reset by setType. Pull-to-refresh is enabled only
     * while it is 0: scrolling down 120 then up 120 brings it back to 0 and enables refresh again.
     */
    private int mRecyclerOverScroll = 0;
    /**
     * Visible mode. Each branch below compares it with either menu_feed_markers_nearby or
     * menu_feed_friends_markers.
     */
    private int mMenuItemId = R.id.menu_feed_markers_nearby;

    /**
     * True from a list request until a result or a matching error arrives; while true,
     * loadOlderFeed sends nothing.
     */
    private boolean isMarkersLoading = false;

    /**
     * Paging cursors: 0 before any non-empty response, otherwise the minId from the last non-empty
     * reply, or the cache's smallest id after an empty one.
     */
    private long mMinNearbyId = 0;
    private long mMinFriendsId = 0;

    /**
     * Per-mode caches that outlive mode switches; replies are merged in with
     * Markers.getMarkersListAppended.
     */
    private List<Marker> mNearbyMarkers = new ArrayList<>();
    private List<Marker> mFriendsMarkers = new ArrayList<>();

    /**
     * True until the first location update, which then also requests the newest nearby markers.
     */
    private boolean mForceLocation = true;

    public static FeedsFragment newInstance() {
        return new FeedsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feeds, container, false);

        ButterKnife.bind(this, view);

        Locations.startLocationService(getActivity(), "type_once");

        mRefreshLayout.setColorSchemeResources(R.color.main_feeds, R.color.main_friends, R.color.main_messages, R.color.main_map, R.color.main_settings);
        // A pull reruns setType with the current mode, which clears the list and requests that
        // mode's newest markers again.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setType(mMenuItemId);
            }
        });
        // The list starts at offset 0, so refresh starts enabled.
        mRefreshLayout.setEnabled(true);

        mManager = new LinearLayoutManager(getActivity());
        mAdapter = new MarkersAdapter(getActivity(), this);

        mList.setAdapter(mAdapter);
        mList.setLayoutManager(mManager);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mRecyclerOverScroll += dy;
                // Any offset other than the starting one disables the pull gesture, so pulling can
                // only begin at the top.
                mRefreshLayout.setEnabled(mRecyclerOverScroll == 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int lastItem = mManager.findLastVisibleItemPosition();
                int count = mAdapter.getItemCount();

                // Older items load only once scrolling stops on the last item. On an empty list
                // both sides are -1, so an idle event also triggers a load.
                if (lastItem == count - 1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadOlderFeed();
                }
            }
        });

        // The comparator takes whatever location Locations has now. When that is null, a later
        // location update can replace it with a located comparator in setNearbyAdapterAndUpdate.
        mAdapter.setMarkersComparator(new Marker.MarkersFeedComparator(Locations.getLocation()));

        tryLocationAndSetNearbyAdapter();
        // Stays on until a list callback or a matching client error calls stopLoadingEverything.
        toggleLoading(true);

        // Both modes are requested at once, so the friends cache fills while the nearby mode is
        // shown.
        MarkersClient client = MarkersClient.getInstance();
        client.getNewNearbyMarkers(Locations.getLocation());
        client.getNewFriendMarkers();

        return view;
    }

    /**
     * Keeps the loading flag and the progress bar's visibility in step; every change to the flag
     * goes through here.
     */
    private void toggleLoading(boolean loading) {
        isMarkersLoading = loading;
        mLoadingProgressBar.setVisibility(loading ? ProgressBar.VISIBLE : ProgressBar.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment receives callbacks from these four clients only while resumed.
        ChatClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
        MarkersClient.getInstance().addListener(this);
        GlobalClient.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ChatClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
        MarkersClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
    }

    /**
     * Switches the visible mode, clears the list and requests that mode's newest markers. The
     * friends cache is shown at once, from the top. The nearby cache is shown only when the
     * comparator has no location yet.
     */
    public void setType(int menuItemId) {
        toggleLoading(true);

        mMenuItemId = menuItemId;
        mEmptyTV.setVisibility(TextView.GONE);
        // The adapter is emptied first, so the previous mode's rows do not stay under the new
        // mode.
        mAdapter.setData(new ArrayList<Marker>());
        // The new list starts at the top, where pull-to-refresh is enabled again.
        mRecyclerOverScroll = 0;
        mRefreshLayout.setEnabled(true);
        mList.scrollToPosition(0);

        MarkersClient client = MarkersClient.getInstance();
        switch (mMenuItemId) {
            case R.id.menu_feed_markers_nearby:
                mAdapter.setMarkersComparator(new Marker.MarkersFeedComparator(Locations.getLocation()));
                tryLocationAndSetNearbyAdapter();
                // The request uses the current location, which may differ from the one the
                // comparator was built with.
                client.getNewNearbyMarkers(Locations.getLocation());
                break;
            case R.id.menu_feed_friends_markers:
                // Newest first, so that older pages join at the bottom.
                mAdapter.setMarkersComparator(Collections.reverseOrder(new Marker.MarkersComparator()));
                // The friends cache is shown at once; the reply to the request below then replaces
                // it through onFriendsMarkersListed.
                mAdapter.setData(mFriendsMarkers);
                client.getNewFriendMarkers();
                break;
        }
    }

    private void tryLocationAndSetNearbyAdapter() {
        tryLocationAndSetNearbyAdapter(false);
    }

    /**
     * Acts only in nearby mode. With force it also asks for the newest nearby markers at the
     * current location, then lets setNearbyAdapterAndUpdate decide whether to re-sort.
     */
    private void tryLocationAndSetNearbyAdapter(boolean force) {
        Log.e("FeedsFragment", "tryLocationAndSetNearbyAdapter() mMenuItemId == R.id.menu_feed_markers_nearby = " + (mMenuItemId == R.id.menu_feed_markers_nearby));

        if (mMenuItemId == R.id.menu_feed_markers_nearby) {

            if (force) {
                MarkersClient.getInstance().getNewNearbyMarkers(Locations.getLocation());
            }

            setNearbyAdapterAndUpdate(Locations.getLocation());
        }
    }

    /**
     * Only the first update after creation passes force as true. The flag is cleared even in
     * friends mode, where that first update sends no request.
     */
    @Override
    public void onUserLocationUpdated(double lat, double lon) {
        Log.e("FeedsFragment", "onUserLocationUpdated() lat = " + lat + ", lon = " + lon);
        tryLocationAndSetNearbyAdapter(mForceLocation);
        mForceLocation = false;
    }

    private void setNearbyAdapterAndUpdate(Location location) {
        Log.e("FeedsFragment", "setNearbyAdapterAndUpdate() mMenuItemId == R.id.menu_feed_markers_nearby = " + (mMenuItemId == R.id.menu_feed_markers_nearby));
        if (mMenuItemId == R.id.menu_feed_markers_nearby) {

            // The cast holds in nearby mode because onCreateView and setType both install a
            // MarkersFeedComparator for it.
            Marker.MarkersFeedComparator comparator = (Marker.MarkersFeedComparator) mAdapter.getMarkersComparator();
            Log.e("FeedsFragment", "setNearbyAdapterAndUpdate() comparator = " + comparator);
            if (comparator != null)
                Log.e("FeedsFragment", "setNearbyAdapterAndUpdate() comparator.getLocation() = " + comparator.getLocation());

            // The comparator is replaced only while it has no location, and the nearby cache is
            // then re-set so it sorts by the new location.
            if (comparator != null && comparator.getLocation() == null) {
                Log.e("FeedsFragment", "setNearbyAdapterAndUpdate() update");
                mAdapter.setMarkersComparator(new Marker.MarkersFeedComparator(location));
                mAdapter.setData(mNearbyMarkers);
            }
        }
    }

    private void loadOlderFeed() {
        // Skips the call while a request is in flight. The loading state is entered only when
        // the cursor check below sends a request.
        if (!isMarkersLoading) {
            MarkersClient client = MarkersClient.getInstance();

            switch (mMenuItemId) {
                case R.id.menu_feed_markers_nearby:
                    // Example: cursor 40 and adapter min id 55 request markers older than 40.
                    // Cursor 55 and min id 55 send nothing.
                    if (mMinNearbyId == 0 || mMinNearbyId < mAdapter.getMinId()) {
                        toggleLoading(true);
                        // No location is passed for older nearby pages, only the cursor.
                        client.getOldNearbyMarkers(null, mMinNearbyId);
                    }
                    break;
                case R.id.menu_feed_friends_markers:
                    if (mMinFriendsId == 0 || mMinFriendsId < mAdapter.getMinId()) {
                        toggleLoading(true);
                        client.getOldFriendMarkers(mMinFriendsId);
                    }
                    break;
            }
        }
    }

    @Override
    public void onNearbyMarkersListed(List<Marker> markers, long minId, List<Marker> businessMarkers) {
        Log.e("FeedsFragment", "onNearbyMarkersListed count = " + markers.size() + ", minId = " + minId + ", businessMarkers count = " + businessMarkers.size());

        // A non-empty reply moves the cursor to the server's minId. An empty reply sets it to the
        // cache's smallest id, for example 50 for ids 50 to 90. If the adapter's min id is also
        // 50, loadOlderFeed stops requesting.
        if (markers.size() > 0) {
            mMinNearbyId = minId;
            mNearbyMarkers = Markers.getMarkersListAppended(mNearbyMarkers, markers);
        } else {
            mMinNearbyId = Markers.getMinMarkerId(mNearbyMarkers);
        }

        // The cache is updated in either mode, but the adapter only when nearby is visible.
        if (mMenuItemId == R.id.menu_feed_markers_nearby) {
            setLoadedMarkers(mNearbyMarkers, businessMarkers);
        }
    }

    @Override
    public void onFriendsMarkersListed(List<Marker> markers, long minId) {
        Log.e("FeedsFragment", "onFriendsMarkersListed count = " + markers.size() + ", minId = " + minId);

        if (markers.size() > 0) {
            mMinFriendsId = minId;
            mFriendsMarkers = Markers.getMarkersListAppended(mFriendsMarkers, markers);
        } else {
            mMinFriendsId = Markers.getMinMarkerId(mFriendsMarkers);
        }

        if (mMenuItemId == R.id.menu_feed_friends_markers) {
            // The friends feed has no business markers, so null is passed for them.
            setLoadedMarkers(mFriendsMarkers, null);
        }
    }

    @Override
    public void onClientError(String type, String message) {
        boolean globalError = false;
        // No-network and no-connection errors end loading whatever the mode.
        globalError = globalError || type.equals("error_no_network");
        globalError = globalError || type.equals("error_no_connection");

        if (globalError) {
            stopLoadingEverything();
        } else {
            // Since && binds tighter than ||, a list error ends loading only when its type matches
            // the visible mode.
            if (type.equals("markers:list:nearby") && mMenuItemId == R.id.menu_feed_markers_nearby ||
                    type.equals("markers:list:friends") && mMenuItemId == R.id.menu_feed_friends_markers) {
                stopLoadingEverything();
            }
        }
    }

    private void stopLoadingEverything() {
        toggleLoading(false);
        mRefreshLayout.setRefreshing(false);
        // The empty text appears only when the adapter has no rows once loading ends.
        mEmptyTV.setVisibility(mAdapter.getItemCount() == 0 ? TextView.VISIBLE : TextView.GONE);
    }

    private void setLoadedMarkers(List<Marker> markers, List<Marker> businessMarkers) {
        // Business markers are set before the data, so they are in place when setData runs.
        mAdapter.setBusinessMarkers(businessMarkers);
        mAdapter.setData(markers);
        stopLoadingEverything();
    }

    @Override
    public void showMarker(Marker marker) {
        Intent intent = new Intent(getActivity(), MarkerActivity.class);
        intent.putExtra("marker_id", marker.getId());
        startActivity(intent);
    }

    @Override
    public void showMarkerPhoto(Marker marker) {
        // A photo tap opens the same marker screen as a row tap.
        showMarker(marker);
    }

    @Override
    public void showMarkerUser(Marker marker) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // ProfileActivity gets the marker owner's user id under the "id" key.
        intent.putExtra("id", marker.getUserId());
        startActivity(intent);
    }

    @Override
    public void showMarkerDialog(final Marker marker) {
        // Each dialog action hands the current activity and this marker to its helper.
        MarkerDialog dialog = new MarkerDialog(getActivity(), marker, new MarkerDialog.MarkerDialogListener() {
            @Override
            public void onPaidClicked() {
                Markers.payMarker(getActivity(), marker);
            }

            @Override
            public void onFBClicked() {
                FacebookShare.getInstance().shareMarker(getActivity(), marker);
            }

            @Override
            public void onVKClicked() {
                VkShare.getInstance().shareMarker(getActivity(), marker);
            }

            @Override
            public void onDeleteClicked() {
                Markers.deleteMarker(getActivity(), marker);
            }

            @Override
            public void onComplainClicked() {
                Markers.abuseMarker(getActivity(), marker);
            }
        });

        dialog.show();
    }

    @Override
    public void onMarkerDeleted(Marker marker) {
        // The id lists are built from both caches, but only the visible mode's cache is changed. A
        // deleted marker from the hidden mode stays in that cache.
        List<Long> nearbyMarkersIds = Markers.getMarkerIds(mNearbyMarkers);
        List<Long> friendsMarkersIds = Markers.getMarkerIds(mFriendsMarkers);

        boolean isNearbyMarker = nearbyMarkersIds.contains(marker.getId());
        boolean isFriendMarker = friendsMarkersIds.contains(marker.getId());

        if (isNearbyMarker && mMenuItemId == R.id.menu_feed_markers_nearby) {
            Marker markerToRemove = null;
            // The match is by id, because the deleted Marker need not be the same object as the
            // cached one.
            for (Marker candidate : mNearbyMarkers) {
                if (candidate.getId() == marker.getId()) {
                    markerToRemove = candidate;
                    break;
                }
            }

            if (markerToRemove != null) {
                mNearbyMarkers.remove(markerToRemove);
                mAdapter.setData(mNearbyMarkers);
            }
        } else if (isFriendMarker && mMenuItemId == R.id.menu_feed_friends_markers) {
            Marker markerToRemove = null;
            for (Marker candidate : mFriendsMarkers) {
                if (candidate.getId() == marker.getId()) {
                    markerToRemove = candidate;
                    break;
                }
            }

            if (markerToRemove != null) {
                mFriendsMarkers.remove(markerToRemove);
                mAdapter.setData(mFriendsMarkers);
            }
        }
    }

    @Override
    public void showMarkerLikes(Marker marker) {

    }

    @Override
    public void showMarkerChat(Marker marker) {
        // The progress dialog stays up until onChatCreated finds this marker in a cache and hides
        // it.
        showDialog(true);
        ChatClient.getInstance().createMarkerChat(marker.getId());
    }

    @Override
    public void markersListHeightChanged(int height) {

    }

    @Override
    public void onChatCreated(Chat chat) {
        // Only marker chats open here, and only when their marker is in one of the two caches.
        // Other chats leave the progress dialog as it is.
        if (chat.isMarker()) {
            List<Marker> markers = new ArrayList<>(mNearbyMarkers);
            markers.addAll(mFriendsMarkers);

            if (Markers.getMarkerIds(markers).contains(chat.getMarkerId())) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("KEY_CHAT_ID", chat.getId());
                startActivity(intent);
                showDialog(false);
            }
        }
    }

}
