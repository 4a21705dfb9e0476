/*
 * Shows one marker, picked by the "marker_id" intent extra, on a map with a detail view, and sends
 * the detail view's actions to a dialog, sharing, chats and other activities. A marker found in
 * the local database is drawn at once in onCreate. If there is none, or the activity was started
 * with a push-message type, a progress dialog waits while onResume or onCurrentUserAuthorize asks
 * MarkersClient for the marker, onMarkerGot asks UserClient for its owner, and onUserProfileShow
 * stores the owner, draws the map if needed and refreshes the view. Socket client callbacks are
 * registered only between onResume and onPause.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.clustering.LUClusterManager;
import me.norderex.norderex.clustering.LUClusterRenderer;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.MarkerDialog;
import me.norderex.norderex.dialogs.ProgressDialog;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Markers;
import me.norderex.norderex.utils.Network;
import me.norderex.norderex.utils.sharers.FacebookShare;
import me.norderex.norderex.utils.sharers.VkShare;
import me.norderex.norderex.views.MapWrapper;
import me.norderex.norderex.views.markers.MarkerFullView;
import me.norderex.norderex.views.markers.MarkersListener;

public class MarkerActivity extends BaseActivity implements MarkersListener,
        ClusterManager.OnClusterItemClickListener, GoogleMap.OnCameraChangeListener {


    @Bind(R.id.marker_root)
    View mRoot;
    @Bind(R.id.marker_container)
    LinearLayout mMarkerContainer;
    @Bind(R.id.support_coordinator)
    CoordinatorLayout mCoordinator;
    @Bind(R.id.marker_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.marker_map_wrapper)
    MapWrapper mMapWrapper;

    /**
     * Id from the intent; the default -1564 marks a missing extra and closes the activity.
     */
    private long mMarkerId;
    private Marker mMarker;
    private User mUser;
    private GoogleMap mMap;
    private ProgressDialog mProgressDialog;
    private MarkerFullView markerFullView;
    private Handler mHandler = new Handler();
    /**
     * True while the progress dialog waits for server data; set in onCreate and cleared in
     * onUserProfileShow.
     */
    private boolean isGCMUpdating = false;
    /**
     * Guards addMarkerView so the detail view is inflated and added only once, even if the
     * map-loaded callback runs again.
     */
    private boolean mMarkerViewAdded = false;
    private CameraPosition mLastCameraPosition = null;
    private boolean mOpeningMarkerView = false;
    /**
     * Stays null until showMarkerOnMap runs, which is why onUserProfileShow and onDestroy test it.
     */
    private LUClusterManager mClusterManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker);
        ButterKnife.bind(this);
        // An intent that carries exactly -1564 as its id is treated the same as one with no id.
        mMarkerId = getIntent().getLongExtra("marker_id", -1564L);
        if (mMarkerId == -1564L) {
            finish();
            return;
        } else {
            // A lookup failure is only logged. If no marker is stored, getUserId on null throws
            // here, so mMarker stays null and the server path below takes over.
            try {
                mMarker = DB.getMarkerDao().getMarkerById(mMarkerId);
                mUser = DB.getUserDao().getUserById(mMarker.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Created on every path that does not finish, because onUserProfileShow cancels it
            // without a null check.
            mProgressDialog = new ProgressDialog(this);
            if (mMarker == null) {
                mProgressDialog.setText(getString(R.string.launch_auth));
                mProgressDialog.show();
                isGCMUpdating = true;
            } else if (getIntent().getIntExtra("gcm_message_type", -23) != -23) {
                mProgressDialog.setText(getString(R.string.app_updating));
                mProgressDialog.show();
                isGCMUpdating = true;
            }
        }
        mToolbar.setTitle(getString(R.string.marker));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(finishClick());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.marker_map);
        mMap = mapFragment.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setMyLocationEnabled(false);
        mMap.setIndoorEnabled(false);

        // With no stored marker the map stays empty until onUserProfileShow calls showMarkerOnMap.
        if (mMarker != null) {
            showMarkerOnMap();
        }
    }

    /**
     * Sets up the cluster manager, detail view and touch handling, once: here for a stored marker,
     * or in onUserProfileShow for one that first arrives from the server.
     */
    private void showMarkerOnMap() {
        // Centres on the marker first and then zooms to level 14, keeping the new centre.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
        mMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        mClusterManager = new LUClusterManager(this, mMap);
        mClusterManager.setRenderer(new LUClusterRenderer(this, mMap, mClusterManager));
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnCameraChangeListener(this);

        mClusterManager.addItem(mMarker);
        mClusterManager.cluster();
        // The map's camera and marker-click events go to the cluster manager, which reclusters and
        // reports item clicks to onClusterItemClick; its own camera callback is this activity.
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        // The detail view is added once the map has loaded, so the layout has run before mRoot's
        // height is read for the size cap.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                addMarkerView();
            }
        });
        mMapWrapper.setOnTouchListener(new MapWrapper.MapWrapperOnTouchListener() {

            @Override
            public void onMapTouch() {

                // Touching the map hides the detail view; clicking the marker shows it again.
                if (markerFullView != null)
                    markerFullView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public boolean onClusterItemClick(ClusterItem clusterItem) {
        Log.e("MarkerActivity", "onClusterItemClick() markerFullView = " + markerFullView);
        if (markerFullView != null) {
            markerFullView.setVisibility(View.VISIBLE);
            mOpeningMarkerView = true;
        }
        // Returning false leaves the click unconsumed, so the map's default marker-click handling
        // still runs.
        return false;}

    private void addMarkerView() {
        if (!mMarkerViewAdded) {
            mOpeningMarkerView = true;
            // The detail view is capped at a quarter of the root height, e.g. a 1600-pixel root
            // gives a maxHeight of 400.
            int maxHeight = (int) (mRoot.getHeight() / 4d);
            Log.e("MarkerActivity", "MaxHeight = " + maxHeight);
            mMarkerViewAdded = true;
            markerFullView = (MarkerFullView) getLayoutInflater().inflate(R.layout.marker_full_view, mMarkerContainer, false);
            markerFullView.setData(mMarker, mUser, false, maxHeight, this);
            mMarkerContainer.addView(markerFullView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration here is undone in onPause, so callbacks arrive only while the activity
        // is in the foreground.
        GlobalClient.getInstance().addListener(this);
        MarkersClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
        ChatClient.getInstance().addListener(this);
        // The marker is requested only when the current user initialises and is already
        // authorised; otherwise onCurrentUserAuthorize sends the same request once authorisation
        // is reported.
        if (CurrentUser.getInstance().init(this)) {
            if (CurrentUser.getInstance().isAuthorized()) {
                MarkersClient.getInstance().getMarker(mMarkerId);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalClient.getInstance().removeListener(this);
        MarkersClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
        ChatClient.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cluster manager exists only once the marker is shown
        if (mClusterManager != null) {
            mClusterManager.removeOnCameraChangeListener();
        }
    }
    @Override
    public void onCurrentUserAuthorize() {
        if (mProgressDialog != null) {
            // Switches the dialog text from the sign-in message to the updating message while the
            // marker is fetched.
            mProgressDialog.setText(getString(R.string.app_updating));
        }
        MarkersClient.getInstance().getMarker(mMarkerId);
    }

    @Override
    public void onClientError(String event, String msg) {
        // Only the two network errors are handled, with a snack bar in the coordinator; any other
        // message is ignored.
        switch (msg) {
            case "error_no_network":
            case "error_no_connection":
                Network.showNetworkSnackBar(this, mCoordinator);
                break;
        }
    }

    @Override
    public void showMarkerDialog(final Marker marker) {
        // Every dialog action works on the marker passed in, and the work itself is left to the
        // Markers helpers and the sharers.
        MarkerDialog markerDialog = new MarkerDialog(this, marker, new MarkerDialog.MarkerDialogListener() {
            @Override
            public void onPaidClicked() {
                Markers.payMarker(MarkerActivity.this, marker);
            }

            @Override
            public void onFBClicked() {
                FacebookShare.getInstance().shareMarker(MarkerActivity.this, marker);
            }

            @Override
            public void onVKClicked() {
                VkShare.getInstance().shareMarker(MarkerActivity.this, marker);
            }

            @Override
            public void onDeleteClicked() {
                Markers.deleteMarker(MarkerActivity.this, marker);
            }

            @Override
            public void onComplainClicked() {
                Markers.abuseMarker(MarkerActivity.this, marker);
            }
        });
        markerDialog.show();
    }

    @Override
    public void showMarker(final Marker marker) {

    }

    @Override
    public void showMarkerUser(final Marker marker) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("id", marker.getUserId());
        startActivity(intent);
    }

    @Override
    public void showMarkerLikes(final Marker marker) {
        // When mMarker has zero likes there is no list to show, so nothing opens.
        if (mMarker.getLikesCount() == 0) {
            return;
        }
        Intent intent = new Intent(this, UsersActivity.class);
        intent.putExtra("type", UsersActivity.ACTION_SHOW_LIKES);
        intent.putExtra("marker_id", marker.getId());
        startActivity(intent);
    }

    @Override
    public void showMarkerChat(final Marker marker) {
        // Nothing opens here; the chat screen starts in onChatCreated once the client reports the
        // new chat.
        ChatClient.getInstance().createMarkerChat(marker.getId());
    }

    @Override
    public void showMarkerPhoto(final Marker marker) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("MARKER_ID_KEY", marker.getId());
        startActivity(intent);
    }

    @Override
    public void markersListHeightChanged(int height) {
    }

    @Override
    public void onChatCreated(final Chat chat) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("KEY_CHAT_ID", chat.getId());
        startActivity(intent);
    }

    //We must listen marker got event, only if this marker is ours
    @Override
    public void onMarkerGot(Marker marker) {
        // Markers with other ids are ignored. The owner's profile is then requested, and the
        // screen updates in onUserProfileShow.
        if (marker.getId() == mMarkerId) {
            mMarker = marker;
            UserClient.getInstance().showProfile(mMarker.getUserId());
        }
    }

    @Override
    public void onUserProfileShow(List<User> users) {
        if (mMarker != null) {
            User user = null;
            // Keeps the last user whose id matches the marker's owner. If none matches, nothing
            // changes and the progress dialog stays up.
            for (User pUser : users) {
                if (pUser.getId() == mMarker.getUserId()) {
                    user = pUser;
                }
            }
            if (user != null) {
                mUser = user;
                // The first server arrival for an unstored marker draws the map; later arrivals
                // only refresh the existing view.
                if (mClusterManager == null) {
                    showMarkerOnMap();
                }
                if (markerFullView != null) {
                    // Reuses the height cap worked out when the view was first added, so the
                    // refresh keeps the same size.
                    markerFullView.setData(mMarker, mUser, false, markerFullView.getMaxHeight(), this);
                }
                mProgressDialog.cancel();
                isGCMUpdating = false;
                if (mMarker != null) {
                    // Recentres on the fetched marker's position at zoom 14, since it may differ
                    // from the stored copy drawn in onCreate.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                }
            }
        }
    }

    @Override
    public void onMarkerPaid(Marker marker) {

    }
}
