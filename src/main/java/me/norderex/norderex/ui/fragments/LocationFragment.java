/*
 * Shows a clustered map of markers, two marker lists, and buttons for adding a marker, following
 * the user's location and zooming. Camera moves are debounced through mHandler into
 * SendLatLngBound. It reloads mMarkers from the local DB for the visible bounds and asks
 * MarkersClient for updates. The server answer returns through onMarkersListed, which merges it
 * into mMarkers and rebuilds the clusters. Location comes from the map's my-location callback or,
 * failing that, an IP lookup, and marker creation waits for it. onCreateView must run setMap
 * before applyIpLocation, because that method reads mMap.
 */
package me.norderex.norderex.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.norderex.norderex.R;
import me.norderex.norderex.api.Api;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.clustering.LUClusterManager;
import me.norderex.norderex.clustering.LUClusterRenderer;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.CommonDialog;
import me.norderex.norderex.dialogs.MarkerDialog;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.ui.activities.ChatActivity;
import me.norderex.norderex.ui.activities.GalleryActivity;
import me.norderex.norderex.ui.activities.MarkerActivity;
import me.norderex.norderex.ui.activities.MarkerCreateActivity;
import me.norderex.norderex.ui.activities.ProfileActivity;
import me.norderex.norderex.ui.adapters.MarkersAdapter;
import me.norderex.norderex.utils.Markers;
import me.norderex.norderex.utils.Permissions;
import me.norderex.norderex.utils.Settings;
import me.norderex.norderex.utils.Utils;
import me.norderex.norderex.utils.sharers.FacebookShare;
import me.norderex.norderex.utils.sharers.VkShare;
import me.norderex.norderex.views.MapWrapper;
import me.norderex.norderex.views.markers.MarkersListener;

@SuppressWarnings("unused")
public class LocationFragment extends BaseFragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationChangeListener,
        MarkersListener, ClusterManager.OnClusterClickListener<Marker>, ClusterManager.OnClusterItemClickListener<Marker> {

    /**
     * Request code passed to Permissions.check and matched again in onRequestPermissionsResult.
     */
    private static final int CHECK_LOC_PERMISSIONS = 121;

    /**
     * A single shared Runnable, so removeCallbacks in onCameraChange can cancel the pending run
     * before posting it again.
     */
    private SendLatLngBound mSendLatLngBound = new SendLatLngBound();

    @Bind(R.id.location_map_container) RelativeLayout mMapContainer;
    @Bind(R.id.location_markers_container) RelativeLayout mMarkersContainer;
    @Bind(R.id.location_markers) RecyclerView mMarkersList;
    @Bind(R.id.location_markers_small) RecyclerView mMarkersListSmall;
    @Bind(R.id.location_no_markers) TextView mNoMarkers;
    @Bind(R.id.location_near) ImageButton mNearButton;
    @Bind(R.id.location_map_wrapper) MapWrapper mMapWrapper;

    /**
     * Null unless onCreateView finds the child map fragment and setMap runs.
     */
    private GoogleMap mMap;
    /**
     * Null under the same condition as mMap; onMarkersListed and onMarkerDeleted check it before
     * reclustering.
     */
    private LUClusterManager mClusterManager;
    /**
     * mFullAdapter backs the full-screen list shown by showList; mSmallAdapter backs the overlay
     * list filled by cluster taps and markerClick.
     */
    private MarkersAdapter mFullAdapter;
    private MarkersAdapter mSmallAdapter;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment.
     * SendLatLngBound runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Markers known for the visible area, shared by the clusterer, the full list and the server
     * merge. SendLatLngBound replaces its contents wholesale, and onMarkersListed merges into it.
     */
    private List<Marker> mMarkers = new ArrayList<>();
    /**
     * Null until a fix arrives from the map or the IP lookup; addClick refuses to continue while
     * it is null.
     */
    private Location mCurrentLocation;
    /**
     * Stays true until onMyLocationChange handles a fix, which centers and zooms the camera only
     * that once.
     */
    private boolean isFirstLocationFound = true;
    /**
     * Toggled by nearClick; while true, every later location fix recenters the camera.
     */
    private boolean isNearMode = false;
    /**
     * The current user's latest marker from the DB, or null. addClick and markerClick read it; it
     * is reloaded in onCreateView and after each server merge.
     */
    private Marker mLastUserMarker;
    /**
     * Zero means not yet measured; checkMaxHeight fills it in once.
     */
    private int mMaxHeight = 0;

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        // ButterKnife.bind fills the @Bind fields, so every later line here may use them.
        ButterKnife.bind(this, view);

        mFullAdapter = new MarkersAdapter(getActivity(), this);
        mFullAdapter.setMarkersComparator(new Marker.MarkersComparator());
        mMarkersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMarkersList.setAdapter(mFullAdapter);

        mSmallAdapter = new MarkersAdapter(getActivity(), this);
        mSmallAdapter.setMarkersComparator(new Marker.MarkersComparator());
        // The small list uses a layout manager from a separate library, built vertical and not
        // reversed, instead of the support one used for the full list.
        org.solovyev.android.views.llm.LinearLayoutManager layoutManager =
                new org.solovyev.android.views.llm.LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mMarkersListSmall.setLayoutManager(layoutManager);
        mMarkersListSmall.setAdapter(mSmallAdapter);

        // The map lives in a child fragment of the inflated layout; if it is absent, mMap and
        // mClusterManager stay null.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.location_map);
        if(mapFragment != null) {
            setMap(mapFragment);
        }

        // A DB failure is only logged, leaving mLastUserMarker null.
        try {
            mLastUserMarker = DB.getMarkerDao().getLastUserMarker(CurrentUser.getInstance().getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must follow setMap, because applyIpLocation calls mMap.getMyLocation when no location is
        // held yet.
        applyIpLocation();

        // Any touch on the map wrapper switches back to the map view and hides both lists.
        mMapWrapper.setOnTouchListener(new MapWrapper.MapWrapperOnTouchListener() {
            @Override
            public void onMapTouch() {
                showMap();
            }
        });

        return view;
    }

    private void setMap(SupportMapFragment mapFragment) {
        mMap = mapFragment.getMap();
        // The built-in zoom, my-location and toolbar controls are turned off; zooming goes through
        // plusClick and minusClick instead.
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setIndoorEnabled(false);
        // The map's camera and marker-click events go to the cluster manager, and this fragment
        // hears camera moves through the cluster manager rather than directly from the map.
        mClusterManager = new LUClusterManager(getActivity(), mMap);
        mClusterManager.setRenderer(new LUClusterRenderer(getActivity(), mMap, mClusterManager));
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnCameraChangeListener(this);
        // Markers already held in mMarkers are clustered right away.
        mClusterManager.addItems(mMarkers);
        mClusterManager.cluster();
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnMyLocationChangeListener(this);

        // startService needs mMap, so it runs here once the map exists; onRequestPermissionsResult
        // calls it again after a grant.
        startService();
    }

    @Override
    public void showMarker(me.norderex.norderex.entity.Marker marker) {
        Intent intent = new Intent(getActivity(), MarkerActivity.class);
        intent.putExtra("marker_id", marker.getId());
        startActivity(intent);
    }

    @Override
    public void showMarkerPhoto(me.norderex.norderex.entity.Marker marker) {
        // The gallery opens only while the small adapter holds exactly one marker and is not in
        // full view, which is the state showSmallList sets for a single tapped item.
        if ((mSmallAdapter.getItemCount() == 1) && !mSmallAdapter.isFullView()) {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            intent.putExtra("MARKER_ID_KEY", marker.getId());
            startActivity(intent);
        }
    }

    public void showMap() {
        mMapContainer.setVisibility(View.VISIBLE);
        mMarkersListSmall.setVisibility(View.GONE);
        mMarkersContainer.setVisibility(View.GONE);
    }

    public void showList() {
        mMapContainer.setVisibility(View.GONE);
        mMarkersListSmall.setVisibility(View.GONE);
        mMarkersContainer.setVisibility(View.VISIBLE);
        // The current mMarkers is pushed into the full list every time the list is shown, so it
        // reflects the latest merge.
        mFullAdapter.setData(mMarkers);
    }

    @Override
    public void showMarkerDialog(final me.norderex.norderex.entity.Marker marker) {
        // Each dialog action passes the current activity and the captured marker to Markers,
        // FacebookShare or VkShare; the fragment changes none of its own state here.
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
    public void showMarkerLikes(me.norderex.norderex.entity.Marker marker) { }

    @Override
    public void showMarkerUser(me.norderex.norderex.entity.Marker marker) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("id", marker.getUserId());
        startActivity(intent);
    }

    @Override
    public void showMarkerChat(me.norderex.norderex.entity.Marker marker) {
        // Only asks the chat client to create the chat; opening it waits for onChatCreated.
        ChatClient.getInstance().createMarkerChat(marker.getId());
    }

    /**
     * Opens the discussion of a marker that one of the lists shows, as FeedsFragment does.
     */
    @Override
    public void onChatCreated(Chat chat) {
        // Both adapters' data are combined, so a marker in either list matches; a chat for any
        // other marker is ignored.
        List<me.norderex.norderex.entity.Marker> markers = new ArrayList<>(mSmallAdapter.getData());
        markers.addAll(mFullAdapter.getData());
        if (chat.isMarker() && Markers.getMarkerIds(markers).contains(chat.getMarkerId())) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("KEY_CHAT_ID", chat.getId());
            startActivity(intent);
        }
    }

    /**
     * Merges a server result into mMarkers. Known ids are replaced in place, keeping their
     * positions. Unknown ids are appended in HashMap order. Destroyed markers are never added, and
     * held ones that the result lacks or reports destroyed are dropped. If the incoming list
     * repeats an id, the later entry wins.
     */
    @Override
    public void onMarkersListed(List<me.norderex.norderex.entity.Marker> markers) {
        // Example: mMarkers holds [A, B, C] and the result is [B', D, C destroyed]. The map
        // becomes {B: B', D: D}. A and C go to markersToHide, and index 1 maps to B'. After the
        // set, removeAll and append, mMarkers is [B', D].
        Map<Long, me.norderex.norderex.entity.Marker> aliveMarkersByIds = new HashMap<>();
        for(me.norderex.norderex.entity.Marker marker: markers) {
            if(!marker.isDestroyed()) {
                aliveMarkersByIds.put(marker.getId(), marker);
            }
        }
        List<me.norderex.norderex.entity.Marker> markersToHide = new ArrayList<>();
        Map<Integer, me.norderex.norderex.entity.Marker> markersToReplace = new HashMap<>();
        for(me.norderex.norderex.entity.Marker marker: mMarkers) {
            if(aliveMarkersByIds.keySet().contains(marker.getId())) {
                markersToReplace.put(mMarkers.indexOf(marker), aliveMarkersByIds.get(marker.getId()));
                // Removing the matched id leaves only unknown ids in the map for the append step
                // below.
                aliveMarkersByIds.remove(marker.getId());
            } else {
                markersToHide.add(marker);
            }
        }
        // Replacements are applied before removeAll, so the recorded indices still match the list;
        // removing first would shift them.
        for(Integer index: markersToReplace.keySet()) {
            mMarkers.set(index, markersToReplace.get(index));
        }
        markersToReplace.clear();
        mMarkers.removeAll(markersToHide);
        for(Long markerId: aliveMarkersByIds.keySet()) {
            mMarkers.add(aliveMarkersByIds.get(markerId));
        }
        // Without a cluster manager, only mMarkers is updated.
        if(mClusterManager != null) {
            Log.e("LocationFragment", "Markers:search count = " + mMarkers.size());
            mClusterManager.clearItems();
            mClusterManager.addItems(mMarkers);
            mClusterManager.cluster();
            try {
                // mLastUserMarker is reread from the DB after each merge; a failure is only logged
                // and keeps the old value.
                mLastUserMarker = DB.getMarkerDao().getLastUserMarker(CurrentUser.getInstance().getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFriendsMarkersListed(List<me.norderex.norderex.entity.Marker> markers, long minId) { }

    @Override
    public void onNearbyMarkersListed(List<me.norderex.norderex.entity.Marker> markers, long minId, List<me.norderex.norderex.entity.Marker> businessMarkers) { }

    @Override
    public void onUserMarkersListed(List<me.norderex.norderex.entity.Marker> markers, User user) { }

    @Override
    public void onLikesListed(List<MarkerLike> markerLikes, long minId) { }

    @Override
    public void markersListHeightChanged(int height) {
        // The height argument is ignored; the call only makes sure mMaxHeight gets measured.
        checkMaxHeight();
    }

    private void checkMaxHeight() {
        // Measured lazily, from the first call after layout. A zero reading leaves the field at
        // zero, so a later call retries. Example: a container 1000 px tall gives 250.
        if(mMaxHeight == 0) {
            mMaxHeight = (int) (mMapContainer.getHeight() / 4.0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are paired with removeListener in onPause, so marker and chat events arrive only
        // while the fragment is resumed.
        MarkersClient.getInstance().addListener(this);
        ChatClient.getInstance().addListener(this);
        // Replays the last known fix, so the camera logic (first-fix centering or near mode)
        // applies again after returning. An IP location alone leaves the flag set, so the first
        // real fix still recenters the camera.
        if(mCurrentLocation != null) {
            boolean isIpLocationOnly = isFirstLocationFound;
            onMyLocationChange(mCurrentLocation);
            isFirstLocationFound = isIpLocationOnly;
        }
    }

    @Override
    public void onMarkerGot(me.norderex.norderex.entity.Marker marker) { }

    @Override
    public void onMarkerPhotoLoaded(me.norderex.norderex.entity.Marker marker) { }

    @Override
    public void onMarkerLiked(me.norderex.norderex.entity.Marker marker) { }

    @Override
    public void onMarkerUnliked(me.norderex.norderex.entity.Marker marker) { }

    @Override
    public void onMarkerLikersListed(List<MarkerLike> markerLikes, long minId) { }

    @Override
    public void onMarkerAbused(me.norderex.norderex.entity.Marker marker) {}

    @Override
    public void onMarkerPaid(me.norderex.norderex.entity.Marker marker) {}

    @Override
    public void onMarkerPut(me.norderex.norderex.entity.Marker marker) { }

    /**
     * Removes a deleted marker from the map and from whichever list shows it. The small list is
     * checked first; if the marker is found there, the method returns without touching the full
     * list.
     */
    @Override
    public void onMarkerDeleted(me.norderex.norderex.entity.Marker marker) {
        // Matching is by id rather than by object. The loop breaks right after the removal, so the
        // for-each iterator never advances past the change.
        for(me.norderex.norderex.entity.Marker shown: mMarkers) {
            if(shown.getId() == marker.getId()) {
                mMarkers.remove(shown);
                if(mClusterManager != null) {
                    mClusterManager.clearItems();
                    mClusterManager.addItems(mMarkers);
                    mClusterManager.cluster();
                }
                break;
            }
        }
        List<Long> ids = Markers.getMarkerIds(mSmallAdapter.getData());
        Log.e("LocationFragment", "Small adapter contains marker = " + ids.contains(marker.getId()));
        if(ids.contains(marker.getId())) {
            // A copy is edited and handed to setData, so the adapter's current list is not mutated
            // in place.
            List<me.norderex.norderex.entity.Marker> markers = new ArrayList<>(mSmallAdapter.getData());
            me.norderex.norderex.entity.Marker markerToRemove = null;
            for(me.norderex.norderex.entity.Marker candidate: markers) {
                if(candidate.getId() == marker.getId()) {
                    markerToRemove = candidate;
                    break;
                }
            }
            if(markerToRemove != null) {
                markers.remove(markerToRemove);
                mSmallAdapter.setData(markers);
                // Emptying the list switches back to the map view.
                if(markers.size() == 0) {
                    showMap();
                }
            }
            return;
        } else {
            // The else branches only log the ids held, then fall through to the next check.
            for (Long id : ids) {
                Log.e("LocationFragment", "SMall adapter id = " + id);
            }
        }
        ids = Markers.getMarkerIds(mFullAdapter.getData());
        Log.e("LocationFragment", "Full adapter contains marker = " + ids.contains(marker.getId()));
        if(ids.contains(marker.getId())) {
            List<me.norderex.norderex.entity.Marker> markers = new ArrayList<>(mFullAdapter.getData());
            me.norderex.norderex.entity.Marker markerToRemove = null;
            for(me.norderex.norderex.entity.Marker candidate: markers) {
                if(candidate.getId() == marker.getId()) {
                    markerToRemove = candidate;
                    break;
                }
            }
            if(markerToRemove != null) {
                markers.remove(markerToRemove);
                mFullAdapter.setData(markers);
                if(markers.size() == 0) {
                    showMap();
                }
            }
        } else {
            for (Long id : ids) {
                Log.e("LocationFragment", "Full adapter id = " + id);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MarkersClient.getInstance().removeListener(this);
        ChatClient.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mClusterManager.removeOnCameraChangeListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the location request code is handled; a grant retries startService.
        if (requestCode == CHECK_LOC_PERMISSIONS) {
            if(Permissions.verify(grantResults)) {
                startService();
            }
        }
    }

    private void startService() {
        // Needs both a granted permission and an existing map; the my-location layer it enables
        // then drives onMyLocationChange through the listener that setMap installed.
        if (Permissions.check(this, Utils.LOCATION_PERMISSIONS, CHECK_LOC_PERMISSIONS) && mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Debounce: each move cancels the pending run and schedules a new one 300 ms later. A pan
        // spanning many frames therefore triggers a single bounds query, once the camera has been
        // still for 300 ms.
        mHandler.removeCallbacks(mSendLatLngBound);
        mHandler.postDelayed(mSendLatLngBound, 300);
    }

    @Override
    public boolean onClusterClick(Cluster<Marker> cluster) {
        Log.e("LocationFragment", "OnClusterClick");
        // The cluster's items are copied into a new list and shown in full view at the bottom;
        // returning true marks the click as handled.
        List<Marker> markers = new ArrayList<>();
        markers.addAll(cluster.getItems());
        showSmallList(markers, false);
        return true;
    }

    @Override
    public boolean onClusterItemClick(Marker marker) {
        // The tapped marker is shown as a single compact entry aligned to the top.
        showSmallList(Collections.singletonList(marker), true);
        Log.e("LocationFragment", "OnClusterItemClick");
        mSmallAdapter.setData(Collections.singletonList(marker));
        mMarkersListSmall.setVisibility(View.VISIBLE);
        return true;
    }

    private void showSmallList(List<me.norderex.norderex.entity.Marker> markers, boolean oneMarker) {
        checkMaxHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMarkersListSmall.getLayoutParams();
        // For these boolean rules, 0 removes a rule and any nonzero value sets it, so exactly one
        // alignment is active: bottom for a cluster list, top for a single marker.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, oneMarker ? 0 :1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, oneMarker ? 1 :0);
        // A single marker is capped at mMaxHeight, a quarter of the map height; a cluster list
        // gets zero.
        mSmallAdapter.setMaxHeight(oneMarker ? mMaxHeight : 0);
        // Full view is on for cluster lists, which also blocks the photo-to-gallery tap in
        // showMarkerPhoto.
        mSmallAdapter.setIsFullView(!oneMarker);
        mSmallAdapter.setData(markers);
        mMarkersListSmall.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.e("LocationFragment", "onMyLocationChange() location = " + location);
        // Locks the fragment, the same monitor the IP-lookup callback takes, so that callback's
        // null check and this assignment cannot interleave.
        synchronized (this) {

            mCurrentLocation = location;

            // The first fix shows the near button, centers the camera and sets zoom 12. A later
            // fix moves the camera only in near mode, and then keeps the current zoom.
            if(isFirstLocationFound) {
                mNearButton.setVisibility(View.VISIBLE);
                isFirstLocationFound = false;
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude())));
                mMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            } else if(isNearMode) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude())));
            }

        }
    }

    private void applyIpLocation() {
        Log.e("LocationFragment", "applyIpLocation() mCurrentLocation = " + mCurrentLocation);
        // Sources are tried in order: a location already held, then the map's own my-location,
        // then the IP lookup.
        if(mCurrentLocation == null) {
            Location currentMapLocation = mMap.getMyLocation();
            Log.e("LocationFragment", "applyIpLocation() currentMapLocation = " + currentMapLocation);
            if(currentMapLocation != null) {
                onMyLocationChange(currentMapLocation);
            } else {
                Log.e("LocationFragment", "Get location by ip address");
                Api.getLocationByIpAddress(new Api.LocationByIpAddressCallback() {
                    @Override
                    public void onLocationReceived(Location location) {
                        Log.e("LocationFragment", "applyIpLocation() getLocationByIpAddress() location = " + location);
                        Log.e("LocationFragment", "applyIpLocation() getLocationByIpAddress() mCurrentLocation = " + mCurrentLocation);

                        // Checked once without the lock and again inside it, so a real fix stored
                        // meanwhile by onMyLocationChange wins over the IP result.
                        if(mCurrentLocation == null) {
                            synchronized (LocationFragment.this) {

                                Log.e("LocationFragment", "applyIpLocation() getLocationByIpAddress() synchronized() mCurrentLocation = " + mCurrentLocation);
                                if(mCurrentLocation == null) {
                                    // isFirstLocationFound stays true here, so the first real fix
                                    // still recenters the camera and shows the near button.
                                    mCurrentLocation = location;
                                    if (mCurrentLocation != null) {
                                        // The camera move is posted to the main looper, so it runs
                                        // on the UI thread whatever thread delivers the callback.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e("LocationFragment", "applyIpLocation() getLocationByIpAddress() " +
                                                        "synchronized() create handler and post camera move");
                                                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentLocation.getLatitude(),
                                                        mCurrentLocation.getLongitude())));
                                                mMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                                            }
                                        });
                                    }
                                }

                            }
                        }
                    }
                });
            }
        }
    }

    @OnClick(R.id.location_add)
    public void addClick() {
        // Three outcomes. With no location yet, a dialog offers only OK. With a last marker, and
        // the do-not-remind setting off, it asks yes or no before continuing. Otherwise it
        // continues at once.
        if(mCurrentLocation == null) {
            final CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setText(getString(R.string.app_search));
            dialog.setOkButton(getString(R.string.app_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } else if(mLastUserMarker != null && !Settings.getDoNotRemindAboutLastMarker()) {
            final CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setText(getString(R.string.marker_have_marker));
            dialog.setOkButton(getString(R.string.app_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    continueToPutMarkerActivity();
                }
            });
            dialog.setCancelButton(getString(R.string.app_no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            continueToPutMarkerActivity();
        }

    }

    private void continueToPutMarkerActivity() {
        // Relies on mCurrentLocation being non-null, which addClick checks first. The camera is
        // centered at zoom 16, and the Location goes to MarkerCreateActivity as a Parcelable
        // extra.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentLocation.getLatitude(),
                mCurrentLocation.getLongitude())));
        mMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        Intent intent = new Intent(getActivity(), MarkerCreateActivity.class);
        intent.putExtra("71233d73cc90bba8f4d5bbea0792e551", mCurrentLocation);
        startActivity(intent);
    }

    @OnClick(R.id.location_near)
    public void nearClick() {
        // Only the flag and the button colors change here; the camera follows on the next fix in
        // onMyLocationChange.
        if(isNearMode) {
            isNearMode = false;
            mNearButton.setBackgroundResource(R.drawable.location_white_circle);
            //noinspection deprecation
            mNearButton.setColorFilter(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            isNearMode = true;
            mNearButton.setBackgroundResource(R.drawable.location_blue_circle);
            mNearButton.setColorFilter(Color.WHITE);
        }
    }

    @OnClick(R.id.location_marker)
    public void markerClick() {
        // With no last marker, choosing yes runs addClick with all its checks. Otherwise the
        // marker fills the small list without going through showSmallList, so alignment, max
        // height and full view keep what the last tap set.
        if(mLastUserMarker == null) {
            final CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setText(getString(R.string.marker_dont_have));
            dialog.setOkButton(getString(R.string.app_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    addClick();
                }
            });
            dialog.setCancelButton(getString(R.string.app_no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            mSmallAdapter.setData(Collections.singletonList(mLastUserMarker));
            mMarkersListSmall.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.location_plus)
    public void plusClick() {
        // Animates one zoom level in from the current zoom, for example from 12.0 to 13.0.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom + 1.0f));
    }

    @OnClick(R.id.location_minus)
    public void minusClick() {
        // Below zoom 1 nothing happens; otherwise it zooms out one level, for example from 12.0 to
        // 11.0.
        if(mMap.getCameraPosition().zoom < 1.0f) {
            return;
        }
        mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom - 1.0f));
    }

    /**
     * Runs on mHandler once camera moves settle. Reads the visible bounds, replaces mMarkers with
     * the DB markers inside them, and sends those bounds to the server with the largest updated
     * value found. Clusters are not rebuilt here; that happens when the answer reaches
     * onMarkersListed.
     */
    private class SendLatLngBound implements Runnable {
        @Override
        public void run() {
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

            try {
                Log.e("LOC", "SendLatLngBound size: " + mMarkers.size());
                List<me.norderex.norderex.entity.Marker> markers = DB.getMarkerDao().getByLatLngBound(bounds);

                // On a DB exception, mMarkers keeps its old contents, and the maximum below is
                // taken from those instead.
                mMarkers.clear();
                mMarkers.addAll(markers);
                Log.e("LOC", "SendLatLngBound size: " + mMarkers.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: updated values 100, 250 and 180 give 250; an empty list sends 0.
            long maxWhenUpdated = 0;
            for(me.norderex.norderex.entity.Marker marker: mMarkers) {
                if(marker.getUpdated() > maxWhenUpdated) {
                    maxWhenUpdated = marker.getUpdated();
                }
            }
            MarkersClient.getInstance().searchMarkers(bounds, maxWhenUpdated);
        }
    }
}
