/*
 * Sends marker requests to the server and turns the typed JSON replies into local database rows
 * and listener callbacks. Each public request method builds a JSON payload and hands it to
 * sendRequest, which passes it to ServerClient on a fresh thread. Replies come back through
 * parseResponse, which picks a parse method by the reply's "type". That method builds Marker,
 * MarkerLike and User entities, writes them through the DB DAOs, and then posts one notification
 * to every registered listener through mHandler. Paged lists come in pairs: a "new" call that
 * sends when_updated or nothing, and an "old" call that sends min_id. When an older page arrives,
 * cached rows missing from it may be pruned. Photos skip the socket: they are downloaded through
 * the Retrofit images API, and mPhotoRequests stops the same download from being queued twice.
 */
package me.norderex.norderex.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.norderex.norderex.api.Api;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.MarkerDuration;
import me.norderex.norderex.enums.MarkerType;
import me.norderex.norderex.enums.MarkerVisibility;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Reached only through getInstance. Because mListeners is a plain ArrayList, a registered listener
 * stays referenced until removeListener is called for it.
 */
public class MarkersClient extends BaseClient {

    // Request types
    public static final String MARKERS_SEARCH = "markers:search";
    /**
     * These strings are the request type passed to sendRequest and also the "type" value that
     * parseResponse matches in replies.
     */
    public static final String MARKERS_LIST_FRIENDS = "markers:list:friends";
    public static final String MARKERS_LIST_NEARBY = "markers:list:nearby";
    public static final String MARKERS_LIST_LIKES = "markers:list:likes";
    public static final String MARKERS_LIST_USER = "markers:list:user";
    public static final String MARKERS_GET = "markers:get";
    public static final String MARKERS_LOAD_PHOTO = "markers:photo";
    public static final String MARKERS_LIKE = "markers:like";
    public static final String MARKERS_UNLIKE = "markers:unlike";
    public static final String MARKERS_PUT = "markers:put";
    public static final String MARKERS_DELETE = "markers:remove";
    public static final String MARKERS_PAY = "markers:pay";
    /**
     * No method here sends this type, but a reply carrying it is parsed exactly like MARKERS_GET.
     */
    public static final String MARKERS_NEW = "markers:new";
    public static final String MARKERS_ABUSE = "markers:abuse";
    public static final String MARKERS_LIKERS = "markers:likers";

    /**
     * Guarded by synchronizing on the list itself. Every notification iterates it with a for-each
     * loop while holding that lock, so a listener must not call addListener or removeListener from
     * inside a callback. The lock is reentrant, so the call would succeed and then break the
     * running iteration with ConcurrentModificationException.
     */
    private final List<MarkersClientListener> mListeners;
    /**
     * Built with new Handler(), which binds to the Looper of the thread running the constructor.
     * The first getInstance call must therefore come from a thread that has a Looper, and every
     * listener callback later runs on that thread.
     */
    private Handler mHandler;
    /**
     * Used only by loadMarkerPhoto, to build the images API for photo downloads.
     */
    private Retrofit mRetrofit;
    /**
     * Keys of photo downloads still in flight, each the md5 of marker hash plus photo URL. A key
     * is added in loadMarkerPhoto and removed by ImageCallback.remove once the download ends.
     */
    private final List<String> mPhotoRequests;
    private static MarkersClient instance;

    /**
     * Protected rather than private, so subclasses in the package can still construct it. Everyone
     * else goes through getInstance.
     */
    protected MarkersClient() {
        mListeners = new ArrayList<>();
        mPhotoRequests = new ArrayList<>();

        mHandler = new Handler();

        mRetrofit = Api.provideRetrofit();
    }

    /**
     * Creates the instance lazily on the first call. The thread that makes that call fixes which
     * thread mHandler posts listener callbacks to.
     */
    public static MarkersClient getInstance() {
        if (instance == null) {
            instance = new MarkersClient();
        }

        return instance;
    }

    /**
     * Runs on whatever thread delivers the reply, and the database writes in each parse method
     * happen on that thread. Only the listener calls are moved to the handler thread. A reply
     * without "type" throws JSONException to the caller, and an unknown type is ignored without
     * any callback.
     */
    public void parseResponse(JSONObject response) throws Exception {
        String type = response.getString("type");

        switch (type) {
            case MARKERS_SEARCH:
                parseSearch(response);
                break;
            case MARKERS_LIST_FRIENDS:
                parseFriends(response);
                break;
            case MARKERS_LIST_NEARBY:
                parseNearby(response);
                break;
            case MARKERS_LIST_LIKES:
                parseLikes(response);
                break;
            case MARKERS_LIST_USER:
                parseUser(response);
                break;
            case MARKERS_GET:
                parseGet(response);
                break;
            case MARKERS_LOAD_PHOTO:
                parseLoadPhoto(response);
                break;
            case MARKERS_LIKE:
                parseLike(response);
                break;
            case MARKERS_UNLIKE:
                parseUnlike(response);
                break;
            case MARKERS_PUT:
                parsePut(response);
                break;
            case MARKERS_PAY:
                parsePay(response);
                break;
            case MARKERS_NEW:
                parseGet(response);
                break;
            case MARKERS_ABUSE:
                parseAbuse(response);
                break;
            case MARKERS_LIKERS:
                parseLikers(response);
                break;
            case MARKERS_DELETE:
                parseDeleted(response);
                break;
        }
    }

    /**
     * Sends only the marker id. The local row stays in the database until the server's reply
     * reaches parseDeleted. A failure to build the JSON is printed and swallowed, so nothing is
     * sent and no callback follows.
     */
    public void deleteMarker(Marker marker) {
        try {
            JSONObject data = new JSONObject();
            data.put("id", marker.getId());

            sendRequest(MARKERS_DELETE, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the row by the id in the reply before deleting it, so the listeners still receive the
     * Marker entity after the row is gone. Reversing the two calls would leave nothing to look up.
     */
    private void parseDeleted(final JSONObject response) throws Exception {
        final Marker marker = DB.getMarkerDao().getMarkerById(response.getLong("id"));

        DB.getMarkerDao().delete(marker);

        // Posting to mHandler moves the callback onto the handler thread. Once the row is deleted,
        // listeners receive the Marker entity read before the deletion.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkerDeleted(marker);
                    }
                }
            }
        });
    }

    /*
        Search markers
     */

    public void searchMarkers(LatLngBounds bounds, long maxWhenUpdated) {
        // Turns the visible bounds into a box. Southwest gives the minimum latitude and longitude,
        // northeast gives the maximum. For example, SW (10, 20) and NE (11, 22) send min_latitude
        // 10, max_latitude 11, min_longitude 20 and max_longitude 22. The caller's maxWhenUpdated
        // goes out as when_updated.
        try {
            JSONObject data = new JSONObject();
            data.put("min_latitude", bounds.southwest.latitude);
            data.put("max_latitude", bounds.northeast.latitude);
            data.put("min_longitude", bounds.southwest.longitude);
            data.put("max_longitude", bounds.northeast.longitude);
            data.put("when_updated", maxWhenUpdated);

            sendRequest(MARKERS_SEARCH, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts each returned marker into one of three buckets. Markers flagged for deletion are
     * removed from the database. Destroyed and live markers are both upserted, but only the live
     * ones reach listeners.
     */
    private void parseSearch(JSONObject response) throws Exception {
        final List<Marker> markersForDelete = new ArrayList<>();
        final List<Marker> newMarkers = new ArrayList<>();
        final List<Marker> markers = new ArrayList<>();
        final List<User> users = new ArrayList<>();

        JSONArray jsonMarkers = response.getJSONArray("markers");

        for (int i = 0; i < jsonMarkers.length(); i++) {
            JSONObject jsonMarker = jsonMarkers.getJSONObject(i);

            // The entity is built before the deletion flag is read, so a deleted marker still goes
            // through createOrUpdate. The result is also what the DAO delete receives.
            Marker marker = Marker.createOrUpdate(jsonMarker, false);
            // The server's is_deleted flag is checked before the local isDestroyed state, so a
            // marker with both goes to the delete list. getBoolean throws if the key is absent,
            // which aborts the whole reply before any database write.
            if (jsonMarker.getBoolean("is_deleted")) {
                Log.e("Client", "for delete");
                markersForDelete.add(marker);
            } else if (marker.isDestroyed()) {
                Log.e("Client", "markers");
                markers.add(marker);
            } else {
                Log.e("Client", "newMarkers");
                newMarkers.add(marker);
            }

            if (!jsonMarker.isNull("user")) {
                User user = User.createOrUpdate(jsonMarker.getJSONObject("user"));
                users.add(user);
            }
        }

        // Deletions run before the upserts. Because a marker lands in exactly one bucket, no row
        // is deleted and then written back within the same reply.
        DB.getMarkerDao().delete(markersForDelete);
        DB.getMarkerDao().createOrUpdate(markers);
        DB.getMarkerDao().createOrUpdate(newMarkers);
        DB.getUserDao().createOrUpdate(users);

        // The listener receives only the live markers, not the destroyed or deleted ones.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkersListed(newMarkers);
                    }
                }
            }
        });
    }

    /*
        Friend markers
     */

    public void getNewFriendMarkers() {
        // Collects the ids of the users the current user follows and reads their cached markers.
        // After sorting with MarkersUpdatedComparator, the getUpdated value of the last marker
        // becomes when_updated.
        try {
            List<Friend> followings = DB.getFriendDao().getFollowingsByUserId(CurrentUser.getInstance().getId());

            List<Long> ids = new ArrayList<>();
            for (Friend friend : followings) {
                ids.add(friend.getOpponentUserId());
            }

            long updated = 0;

            // Skips the query when nothing is followed. In that case, or when no marker is cached,
            // when_updated stays 0.
            if (ids.size() > 0) {
                List<Marker> markers = DB.getMarkerDao().getMarkersByUserIds(ids);

                Collections.sort(markers, new Marker.MarkersUpdatedComparator());
                if (markers.size() > 0) updated = markers.get(markers.size() - 1).getUpdated();
            }

            JSONObject data = new JSONObject();
            data.put("when_updated", updated);

            sendRequest(MARKERS_LIST_FRIENDS, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages backwards from a min_id the caller supplies, instead of sending a when_updated value.
     */
    public void getOldFriendMarkers(long minId) {
        try {
            JSONObject data = new JSONObject();
            data.put("min_id", minId);

            sendRequest(MARKERS_LIST_FRIENDS, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive min_id in the reply means an older page was loaded. A null or absent min_id
     * leaves it at 0, which is treated as a refresh and skips pruning. The loop tracks the lowest
     * marker id in the page: ids 40, 37 and 35 give minProvidedMarkerId 35.
     */
    private void parseFriends(JSONObject response) throws Exception {
        final List<Marker> markers = new ArrayList<>();
        final List<User> users = new ArrayList<>();

        long minId = 0;
        if (!response.isNull("min_id")) {
            minId = response.getLong("min_id");
        }

        // Long.MAX_VALUE is the starting value for the minimum. If the page is empty it stays
        // there, so any positive cached id counts as lower than the page in the pruning test
        // below.
        long minProvidedMarkerId = Long.MAX_VALUE;

        JSONArray jsonMarkers = response.getJSONArray("markers");

        for (int i = 0; i < jsonMarkers.length(); i++) {
            JSONObject jsonMarker = jsonMarkers.getJSONObject(i);

            Marker marker = Marker.createOrUpdate(jsonMarker, false);
            markers.add(marker);

            if (!jsonMarker.isNull("user")) {
                User user = User.createOrUpdate(jsonMarker.getJSONObject("user"));
                users.add(user);
            }

            minProvidedMarkerId = Math.min(minProvidedMarkerId, marker.getId());
        }

        // If we're loading old markers
        if (minId > 0) {
            // Rebuilds the list of followed user ids the same way getNewFriendMarkers does, to
            // limit pruning to the friends' markers in the cache.
            List<Friend> followings = DB.getFriendDao().getFollowingsByUserId(CurrentUser.getInstance().getId());

            List<Long> ids = new ArrayList<>();
            for (Friend friend : followings) {
                ids.add(friend.getOpponentUserId());
            }

            List<Marker> cachedMarkers = new ArrayList<>();

            if (ids.size() > 0) {
                cachedMarkers = DB.getMarkerDao().getMarkersByUserIds(ids);

                if (cachedMarkers.size() > 0) {
                    // Sorted with MarkersComparator, so that the last element can supply
                    // maxLocalMarkerId below.
                    Collections.sort(cachedMarkers, new Marker.MarkersComparator());
                }
            }

            // removeAll relies on Marker.equals. It drops cached markers that match ones in this
            // page, so those are never deleted just before the page is saved again.
            cachedMarkers.removeAll(markers);

            long maxLocalMarkerId = 0;

            if (cachedMarkers.size() > 0) {
                maxLocalMarkerId = cachedMarkers.get(cachedMarkers.size() - 1).getId();
            }

            // Prunes only when every remaining cached marker lies below the page. For example, if
            // the last sorted cached id is 12 and the page's lowest is 30, every leftover cached
            // friend marker is deleted. With a last cached id of 50, nothing is deleted.
            if (maxLocalMarkerId > 0 && maxLocalMarkerId < minProvidedMarkerId) {
                DB.getMarkerDao().delete(cachedMarkers);
            }
        }

        // Runs after any pruning, so the page's markers are written even if the cache around them
        // was just cleared.
        DB.getMarkerDao().createOrUpdate(markers);
        DB.getUserDao().createOrUpdate(users);

        // Copied into a final local so the anonymous Runnable can capture it.
        final long minFriendsMarkersId = minId;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onFriendsMarkersListed(markers, minFriendsMarkersId);
                    }
                }
            }
        });
    }

    /*
        Nearby markers
     */

    public void getNewNearbyMarkers(Location location) {
        // The location is optional. When it is null, the request carries no coordinates, and which
        // markers count as nearby is left to the server.
        try {
            JSONObject data = new JSONObject();

            if (location != null) {
                data.put("latitude", location.getLatitude());
                data.put("longitude", location.getLongitude());
            }

            sendRequest(MARKERS_LIST_NEARBY, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as getNewNearbyMarkers plus min_id, which makes the reply be handled as an
     * older page.
     */
    public void getOldNearbyMarkers(Location location, long minId) {
        try {
            JSONObject data = new JSONObject();

            if (location != null) {
                data.put("latitude", location.getLatitude());
                data.put("longitude", location.getLongitude());
            }

            data.put("min_id", minId);

            sendRequest(MARKERS_LIST_NEARBY, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same paging rule as parseFriends, but limits pruning to cached markers within the
     * radius around the coordinates echoed in the reply. Business markers come in a separate
     * array. They are saved with the rest, never pruned, and passed to listeners as their own
     * list.
     */
    private void parseNearby(JSONObject response) throws Exception {
        long minId = 0;

        if (!response.isNull("min_id")) {
            minId = response.getLong("min_id");
        }

        final List<Marker> markers = new ArrayList<>();
        final List<User> users = new ArrayList<>();

        long minProvidedMarkerId = Long.MAX_VALUE;

        JSONArray jsonMarkers = response.getJSONArray("markers");

        for (int i = 0; i < jsonMarkers.length(); i++) {
            JSONObject jsonMarker = jsonMarkers.getJSONObject(i);

            Marker marker = Marker.createOrUpdate(jsonMarker, false);
            markers.add(marker);

            if (!jsonMarker.isNull("user")) {
                User user = User.createOrUpdate(jsonMarker.getJSONObject("user"));
                users.add(user);
            }

            minProvidedMarkerId = Math.min(minProvidedMarkerId, marker.getId());
        }

        // If we're loading old markers
        if (minId > 0) {
            // The location is rebuilt from the reply with an empty provider name. Pruning happens
            // only when both coordinates and a positive radius are present, so an older page
            // without them just adds markers.
            Location location = null;

            if (!response.isNull("latitude") && !response.isNull("longitude")) {
                location = new Location("");
                location.setLatitude(response.getDouble("latitude"));
                location.setLongitude(response.getDouble("longitude"));
            }

            double radius = 0;
            if (!response.isNull("radius")) {
                radius = response.getDouble("radius");
            }

            if (location != null && radius > 0) {
                List<Marker> cachedMarkers = DB.getMarkerDao().getMarkersInRadiusFromLocation(location, radius);

                cachedMarkers.removeAll(markers);

                // maxLocalMarkerId comes from the last element in the order
                // getMarkersInRadiusFromLocation returns, with no sort done here.
                long maxLocalMarkerId = 0;

                if (cachedMarkers.size() > 0) {
                    maxLocalMarkerId = cachedMarkers.get(cachedMarkers.size() - 1).getId();
                }

                if (maxLocalMarkerId > 0 && maxLocalMarkerId < minProvidedMarkerId) {
                    DB.getMarkerDao().delete(cachedMarkers);
                }
            }
        }

        // Runs for both refreshes and older pages. getJSONArray throws if "business_markers" is
        // missing, which aborts the reply before the upsert below.
        final List<Marker> businessMarkers = new ArrayList<>();

        // Business markers section
        jsonMarkers = response.getJSONArray("business_markers");

        for (int i = 0; i < jsonMarkers.length(); i++) {
            JSONObject jsonMarker = jsonMarkers.getJSONObject(i);

            Marker marker = Marker.createOrUpdate(jsonMarker, false);
            businessMarkers.add(marker);

            Log.e("MarkersClient", "Business marker has user = " + !jsonMarker.isNull("user"));

            // Business marker owners are added to the same users list, so they are saved in the
            // single user upsert together with the other owners.
            if (!jsonMarker.isNull("user")) {
                User user = User.createOrUpdate(jsonMarker.getJSONObject("user"));
                users.add(user);

                Log.e("MarkersClient", "Business marker has user " + user);
            }
        }

        // Both lists are upserted in one call, while listeners still receive the regular and
        // business markers separately.
        List<Marker> allMarkers = new ArrayList<>(markers);
        allMarkers.addAll(businessMarkers);

        DB.getMarkerDao().createOrUpdate(allMarkers);
        DB.getUserDao().createOrUpdate(users);

        final long finalMinId = minId;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onNearbyMarkersListed(markers, finalMinId, businessMarkers);
                    }
                }
            }
        });
    }

    /*
        Likes
     */

    public void getNewLikes() {
        // Sends an empty payload. The reply has no min_id, so parseLikes treats it as a refresh
        // and prunes nothing.
        sendRequest(MARKERS_LIST_LIKES, new JSONObject());
    }

    /**
     * Requests likes older than minLikeId, which parseLikes then handles as an older page.
     */
    public void getOldLikes(long minLikeId) {
        try {
            JSONObject data = new JSONObject();
            data.put("min_id", minLikeId);

            sendRequest(MARKERS_LIST_LIKES, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each like may embed its liker and the liked marker, and that marker may embed its owner. All
     * of these are collected, and users from both levels go into one list for a single upsert.
     */
    private void parseLikes(JSONObject response) throws Exception {
        long minId = 0;

        if (!response.isNull("min_id")) {
            minId = response.getLong("min_id");
        }

        final List<MarkerLike> likes = new ArrayList<>();
        List<Marker> markers = new ArrayList<>();
        final List<User> users = new ArrayList<>();

        long minProvidedLikeId = Long.MAX_VALUE;

        JSONArray jsonLikes = response.getJSONArray("likes");

        for (int i = 0; i < jsonLikes.length(); i++) {
            JSONObject jsonLike = jsonLikes.getJSONObject(i);

            MarkerLike like = MarkerLike.createOrUpdate(jsonLike, true);

            if (!jsonLike.isNull("user")) {
                User user = User.createOrUpdate(jsonLike.getJSONObject("user"));
                users.add(user);
            }

            if (!jsonLike.isNull("marker")) {
                JSONObject jsonMarker = jsonLike.getJSONObject("marker");

                Marker marker = Marker.createOrUpdate(jsonMarker, false);
                markers.add(marker);

                if (!jsonMarker.isNull("user")) {
                    User user = User.createOrUpdate(jsonMarker.getJSONObject("user"));
                    users.add(user);
                }
            }

            minProvidedLikeId = Math.min(minProvidedLikeId, like.getId());
            likes.add(like);
        }

        // If we're loading old likes
        if (minId > 0) {
            // Pruning is limited to cached likes made by the current user. When the page included
            // any markers, the cached likes on the current user's own cached markers are appended
            // to likes. That protects them from pruning, and they are also upserted and passed to
            // listeners.
            long maxLocalLikeId = 0;

            List<MarkerLike> cachedLikes = DB.getMarkerLikeDao().getLikesByUserId(CurrentUser.getInstance().getId());
            List<Marker> cachedMarkers = DB.getMarkerDao().getMarkersByUserId(CurrentUser.getInstance().getId());

            if (markers.size() > 0) {
                List<Long> markerIds = new ArrayList<>();

                for (Marker marker : cachedMarkers) {
                    markerIds.add(marker.getId());
                }

                likes.addAll(DB.getMarkerLikeDao().getLikesByMarkerIds(markerIds));
            }

            if (cachedLikes.size() > 0) {
                Collections.sort(cachedLikes, new MarkerLike.MarkerLikesComparator());

                // maxLocalLikeId is read before removeAll, so it can be the id of a like that is
                // also in the page.
                maxLocalLikeId = cachedLikes.get(cachedLikes.size() - 1).getId();
            }

            cachedLikes.removeAll(likes);

            // There is no maxLocalLikeId > 0 guard here. For example, with cached ids 3, 8 and 20
            // and page ids 20 and 25, maxLocalLikeId is 20 and the page minimum is 20, so nothing
            // is deleted. With cached ids 3 and 8, both are deleted.
            if (maxLocalLikeId < minProvidedLikeId) {
                DB.getMarkerLikeDao().delete(cachedLikes);
            }
        }

        // Likes, then markers, then users are written after pruning. The listeners then receive
        // the likes list, including any likes appended above.
        DB.getMarkerLikeDao().createOrUpdate(likes);
        DB.getMarkerDao().createOrUpdate(markers);
        DB.getUserDao().createOrUpdate(users);

        final long finalMinId = minId;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onLikesListed(likes, finalMinId);
                    }
                }
            }
        });
    }

    /*
        User markers
     */

    public void getNewUserMarkers(User user) {
        // Sends the user's id and a when_updated value. That value is the getUpdated of the last
        // cached marker after sorting with MarkersUpdatedComparator, or 0 when the user has no
        // cached markers.
        long updated = 0;

        try {
            List<Marker> markers = DB.getMarkerDao().getMarkersByUser(user);

            if (markers.size() > 0) {
                Collections.sort(markers, new Marker.MarkersUpdatedComparator());

                updated = markers.get(markers.size() - 1).getUpdated();
            }

            JSONObject data = new JSONObject();
            data.put("id", user.getId());
            data.put("when_updated", updated);

            Log.e("MarkersClient", "getNewUserMarkers(" + user.getFullName() + ") id = " + user.getId() + ", updated = " + updated);

            sendRequest(MARKERS_LIST_USER, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * min_id is the id of the first cached marker after sorting with MarkersComparator. With
     * nothing cached it is 0, the same value parseUser reads as "not an older page" if the server
     * echoes it back.
     */
    public void getOldUserMarkers(User user) {
        long minMarkerId = 0;

        try {
            List<Marker> markers = DB.getMarkerDao().getMarkersByUser(user);

            if (markers.size() > 0) {
                Collections.sort(markers, new Marker.MarkersComparator());

                minMarkerId = markers.get(0).getId();
            }

            JSONObject data = new JSONObject();
            data.put("id", user.getId());
            data.put("min_id", minMarkerId);

            sendRequest(MARKERS_LIST_USER, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the list parsers above, the markers go through Marker.createOrUpdate with true and
     * are not handed to the marker DAO in this method. Only the lowest id is tracked for pruning.
     */
    private void parseUser(JSONObject response) throws Exception {
        long minId = 0;

        if (!response.isNull("min_id")) {
            minId = response.getLong("min_id");
        }

        final List<Marker> markers = new ArrayList<>();

        JSONArray jsonMarkers = response.getJSONArray("markers");

        long minProvidedMarkerId = Long.MAX_VALUE;

        for (int i = 0; i < jsonMarkers.length(); i++) {
            Marker marker = Marker.createOrUpdate(jsonMarkers.getJSONObject(i), true);
            markers.add(marker);

            minProvidedMarkerId = Math.min(minProvidedMarkerId, marker.getId());
        }

        // The reply must carry a user object; getJSONObject throws otherwise. It is read after the
        // markers, so the pruning query below sees this user.
        final User user = User.createOrUpdate(response.getJSONObject("user"));

        // If we're loading old markers
        if (minId > 0) {
            // Only for older pages, the reply's min_id is stored on the user and the user is saved
            // before the cached markers are queried.
            user.setMinMarkerId(minId);
            DB.getUserDao().createOrUpdate(user);

            List<Marker> cachedMarkers = DB.getMarkerDao().getMarkersByUser(user);
            cachedMarkers.removeAll(markers);

            // Example: if the leftover cached ids sort to 4 and 9 and the page's lowest id is 15,
            // both are deleted. If a leftover id is 20, none are.
            if (cachedMarkers.size() > 0) {
                Collections.sort(cachedMarkers, new Marker.MarkersComparator());
                long maxLocalMarkerId = cachedMarkers.get(cachedMarkers.size() - 1).getId();

                if (maxLocalMarkerId < minProvidedMarkerId) {
                    DB.getMarkerDao().delete(cachedMarkers);
                }
            }
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onUserMarkersListed(markers, user);
                    }
                }
            }
        });
    }

    /*
        Marker
     */

    public void getMarker(Marker marker) {
        // Sends only the id, so the reply refreshes whatever the server holds for that marker.
        getMarker(marker.getId());
    }

    public void getMarker(long id) {
        try {
            JSONObject data = new JSONObject();
            data.put("id", id);

            sendRequest(MARKERS_GET, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both markers:get and markers:new replies. The marker goes through createOrUpdate
     * with true and the DAO is not called here.
     */
    private void parseGet(JSONObject response) throws Exception {
        final Marker marker = Marker.createOrUpdate(response.getJSONObject("marker"), true);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkerGot(marker);
                    }
                }
            }
        });
    }

    /*
        Photo
     */

    public void loadMarkerPhoto(final Marker marker, int size) {
        // The dedup key is the md5 of hash plus URL, so a change in either value allows a new
        // download for the same marker.
        String hash = marker.getHash();
        String url = marker.getPhotoUrl();
        final String request = Utils.md5(hash + url);

        // If the key is already present, the call returns without queueing a second download.
        synchronized (mPhotoRequests) {
            if (mPhotoRequests.contains(request)) return;
        }

        mPhotoRequests.add(request);

        int width = size;
        // Keeps the photo's aspect ratio at the requested width. For example, size 300 for a
        // 600×400 photo gives 300 / 600 × 400 = height 200. The double arithmetic is truncated by
        // the int cast.
        int height = (int) ((double) size / marker.getPhotoWidth() * marker.getPhotoHeight());

        // The download runs asynchronously. ImageCallback receives the key so it can release it
        // once the download ends.
        Api.provideImagesApi(mRetrofit).getCustomImage(hash, url, width, height).enqueue(new ImageCallback(request, marker));
    }

    /**
     * Handles photos delivered over the socket as Base64, decoded with NO_WRAP. The bitmap is
     * saved under marker.getPhoto(), and listeners get the same onMarkerPhotoLoaded callback as
     * the Retrofit path.
     */
    private void parseLoadPhoto(JSONObject response) throws Exception {
        final Marker marker = DB.getMarkerDao().getMarkerById(response.getLong("id"));

        byte[] data = Base64.decode(response.getString("photo").getBytes(), Base64.NO_WRAP);

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        Images.saveImage(bitmap, marker.getPhoto());

        // Called only after saveImage, to free the pixel memory. The bitmap must not be used after
        // this point.
        bitmap.recycle();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkerPhotoLoaded(marker);
                    }
                }
            }
        });
    }

    /*
        Like
     */

    public void likeMarker(Marker marker) {
        // The like becomes visible locally only when parseLike handles the server's reply.
        try {
            JSONObject data = new JSONObject();
            data.put("id", marker.getId());

            sendRequest(MARKERS_LIKE, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The like goes through createOrUpdate with true, and its liker is saved if present. The
     * marker is rebuilt from the copy nested in the like, so listeners see the server's version of
     * it.
     */
    private void parseLike(JSONObject response) throws Exception {
        JSONObject jsonLike = response.getJSONObject("like");

        MarkerLike like = MarkerLike.createOrUpdate(jsonLike, true);

        if (!jsonLike.isNull("user")) {
            User.createOrUpdate(jsonLike.getJSONObject("user"));
        }

        // When the like belongs to another user, UserClient is asked for the badge. Likes by the
        // current user skip that request.
        if (like.getUserId() != CurrentUser.getInstance().getId()) {
            UserClient.getInstance().getBadge();
        }

        final Marker marker = Marker.createOrUpdate(jsonLike.getJSONObject("marker"), true);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkerLiked(marker);
                    }
                }
            }
        });
    }

    /*
        Unlike
     */

    public void unlikeMarker(Marker marker) {
        // Sends only the marker id. The local like is removed later, in parseUnlike.
        try {
            JSONObject data = new JSONObject();
            data.put("id", marker.getId());

            sendRequest(MARKERS_UNLIKE, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The like is built with false and then deleted through the DAO. The badge check matches
     * parseLike, and the marker comes from the copy nested in the like.
     */
    private void parseUnlike(JSONObject response) throws Exception {
        JSONObject jsonLike = response.getJSONObject("like");

        MarkerLike like = MarkerLike.createOrUpdate(jsonLike, false);

        if (like.getUserId() != CurrentUser.getInstance().getId()) {
            UserClient.getInstance().getBadge();
        }

        DB.getMarkerLikeDao().delete(like);

        final Marker marker = Marker.createOrUpdate(jsonLike.getJSONObject("marker"), true);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkerUnliked(marker);
                    }
                }
            }
        });
    }

    /*
        Put marker
     */

    public void putMarker(LatLng coordinate, String text, MarkerType type, MarkerDuration duration, MarkerVisibility visibility, List<Long> visibleTo, String photo) {
        // The optional photo is added only when non-null. Every other field is always sent, with
        // visibleTo wrapped in a JSONArray.
        try {
            JSONObject data = new JSONObject();
            data.put("latitude", coordinate.latitude);
            data.put("longitude", coordinate.longitude);
            data.put("text", text);
            data.put("type", type);
            data.put("duration", duration);
            data.put("visibility", visibility);
            data.put("friends", new JSONArray(visibleTo));
            if (photo != null) data.put("photo", photo);

            sendRequest(MARKERS_PUT, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply can hold several markers. putMarker ends up as the last one that is not destroyed,
     * and null if all are destroyed.
     */
    private void parsePut(JSONObject response) throws Exception {
        final List<Marker> markers = new ArrayList<>();
        Marker putMarker = null;

        JSONArray jsonMarkers = response.getJSONArray("markers");

        for (int i = 0; i < jsonMarkers.length(); i++) {
            JSONObject jsonMarker = jsonMarkers.getJSONObject(i);

            Marker marker = Marker.createOrUpdate(jsonMarker, false);
            markers.add(marker);

            if (!marker.isDestroyed()) {
                putMarker = marker;
            }
        }

        // All markers in the reply, destroyed or not, are upserted together.
        DB.getMarkerDao().createOrUpdate(markers);

        final Marker finalPutMarker = putMarker;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    // Each listener gets onMarkerPut immediately followed by onMarkersListed with
                    // the full list, before the next listener is called.
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkerPut(finalPutMarker);
                        listener.onMarkersListed(markers);
                    }
                }
            }
        });
    }

    /*
        Pay
     */

    public void payMarker(Marker marker) {
        // Sends only the id. The paid state reaches listeners through parsePay.
        try {
            JSONObject data = new JSONObject();
            data.put("id", marker.getId());

            sendRequest(MARKERS_PAY, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parsePay(JSONObject response) throws Exception {
        // The marker goes through createOrUpdate with true and the DAO is not called here.
        final Marker marker = Marker.createOrUpdate(response.getJSONObject("marker"), true);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkerPaid(marker);
                    }
                }
            }
        });
    }

    /*
        Likers
     */

    public void getNewLikers(Marker marker) {
        // Sends no min_id, so the reply is handled as a refresh and no cached likes are pruned.
        try {
            JSONObject data = new JSONObject();
            data.put("id", marker.getId());

            sendRequest(MARKERS_LIKERS, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * min_id is the id of the first cached like for this marker after sorting with
     * MarkerLikesComparator, or 0 when there is none.
     */
    public void getOldLikers(Marker marker) {
        long minId = 0;

        try {
            List<MarkerLike> likes = DB.getMarkerLikeDao().getLikesByMarker(marker);

            if (likes.size() > 0) {
                Collections.sort(likes, new MarkerLike.MarkerLikesComparator());

                minId = likes.get(0).getId();
            }

            JSONObject data = new JSONObject();
            data.put("id", marker.getId());
            data.put("min_id", minId);

            sendRequest(MARKERS_LIKERS, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the marker by marker_id in the database to limit pruning to its cached likes.
     * Listeners receive the likes and min_id, but not the marker.
     */
    private void parseLikers(JSONObject response) throws Exception {
        final Marker marker = DB.getMarkerDao().getMarkerById(response.getLong("marker_id"));

        long minId = 0;

        if (!response.isNull("min_id")) {
            minId = response.getLong("min_id");
        }

        final List<MarkerLike> likes = new ArrayList<>();
        final List<User> users = new ArrayList<>();

        long minProvidedLikeId = Long.MAX_VALUE;

        JSONArray jsonLikes = response.getJSONArray("likes");

        for (int i = 0; i < jsonLikes.length(); i++) {
            JSONObject jsonLike = jsonLikes.getJSONObject(i);

            MarkerLike like = MarkerLike.createOrUpdate(jsonLike, true);

            if (!jsonLike.isNull("user")) {
                User user = User.createOrUpdate(jsonLike.getJSONObject("user"));
                users.add(user);
            }

            minProvidedLikeId = Math.min(minProvidedLikeId, like.getId());
            likes.add(like);
        }

        // If we're loading old likes
        if (minId > 0) {
            List<MarkerLike> cachedLikes = DB.getMarkerLikeDao().getLikesByMarker(marker);
            cachedLikes.removeAll(likes);

            // Example: if the leftover cached like ids sort to 2 and 6 and the page's lowest is
            // 11, both are deleted. A leftover id of 14 keeps them all.
            if (cachedLikes.size() > 0) {
                Collections.sort(cachedLikes, new MarkerLike.MarkerLikesComparator());

                long maxLocalLikeId = cachedLikes.get(cachedLikes.size() - 1).getId();

                if (maxLocalLikeId < minProvidedLikeId) {
                    DB.getMarkerLikeDao().delete(cachedLikes);
                }
            }
        }

        DB.getMarkerLikeDao().createOrUpdate(likes);
        DB.getUserDao().createOrUpdate(users);

        final long finalMinId = minId;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkerLikersListed(likes, finalMinId);
                    }
                }
            }
        });
    }

    /*
        Abuse
     */

    public void abuse(Marker marker, String subject) {
        try {
            JSONObject data = new JSONObject();
            data.put("id", marker.getId());
            data.put("subject", subject);

            sendRequest(MARKERS_ABUSE, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes nothing to the database. It reads the marker by the reply's id and reports it to
     * listeners.
     */
    private void parseAbuse(JSONObject object) throws Exception {
        final Marker marker = DB.getMarkerDao().getMarkerById(object.getLong("id"));

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (MarkersClientListener listener : mListeners) {
                        listener.onMarkerAbused(marker);
                    }
                }
            }
        });
    }

    /*
        Image loading callback
     */

    private class ImageCallback implements Callback<ResponseBody> {
        /**
         * The dedup key this download holds in mPhotoRequests. It is released by remove().
         */
        private String request;
        private Marker marker;

        public ImageCallback(String request, Marker marker) {
            this.request = request;
            this.marker = marker;
        }

        /**
         * Logs the marker text and URL, reads the whole body, decodes it and saves it under
         * marker.getHash(). In Retrofit 2, body() is null for an unsuccessful response. The
         * exception that follows is caught and printed, and no callback is sent.
         */
        @Override
        public void onResponse(Response<ResponseBody> response) {
            try {
                Log.e("MarkersClient", "Decoding photo for marker '" + marker.getText() + "'");
                Log.e("MarkersClient", "URL = " + response.raw().request().url().toString());

                byte[] data = response.body().bytes();

                Log.e("MarkersClient", "Body length = " + data.length);

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                // Saved under the hash, while parseLoadPhoto saves under marker.getPhoto().
                Images.saveImage(bitmap, marker.getHash());

                bitmap.recycle();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mListeners) {
                            for (MarkersClientListener listener : mListeners) {
                                listener.onMarkerPhotoLoaded(marker);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Placed after the try/catch, so the key is released on success and on every error. A
            // later loadMarkerPhoto call can then retry.
            remove();
        }

        /**
         * Releases the key after a transport failure, so a later loadMarkerPhoto call is not
         * blocked.
         */
        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();

            remove();
        }

        /**
         * Takes the same lock as the check in loadMarkerPhoto.
         */
        private void remove() {
            synchronized (mPhotoRequests) {
                mPhotoRequests.remove(request);
            }
        }
    }

    /**
     * Has one callback per reply kind. All of them run on the handler thread, and every registered
     * listener receives each event.
     */
    public interface MarkersClientListener extends BaseClientListener {
        void onMarkerPaid(Marker marker);
        void onMarkerLiked(Marker marker);
        void onMarkerUnliked(Marker marker);
        void onMarkerPut(Marker marker);
        void onMarkersListed(List<Marker> markers);
        void onFriendsMarkersListed(List<Marker> markers, long minId);
        void onNearbyMarkersListed(List<Marker> markers, long minId, List<Marker> businessMarkers);
        void onLikesListed(List<MarkerLike> likes, long minId);
        void onUserMarkersListed(List<Marker> markers, User user);
        void onMarkerGot(Marker marker);
        void onMarkerPhotoLoaded(Marker marker);
        void onMarkerAbused(Marker marker);
        void onMarkerLikersListed(List<MarkerLike> likes, long minId);
        void onMarkerDeleted(Marker marker);
    }

    /**
     * Duplicates are allowed. A listener added twice receives each callback twice and needs two
     * removeListener calls.
     */
    public void addListener(MarkersClientListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(MarkersClientListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Each request starts its own thread, so callers such as the UI thread never block inside
     * ServerClient. Two quick calls may reach ServerClient in either order.
     */
    private void sendRequest(final String type, final JSONObject data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerClient.getInstance().sendRequest(type, data);
            }
        }).start();
    }
}
