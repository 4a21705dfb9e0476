/*
 * Provides ORMLite data access for MarkerLike rows keyed by a Long id: whole-table reads and
 * deletes, batched upserts, and lookups by like id, marker id or user id. Entity-based and
 * single-id variants reduce to a list of ids and reuse one IN query per column. isMarkerLiked ties
 * a marker to the user held by the CurrentUser singleton, so that singleton must hold a user
 * before it is called.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.User;

public class MarkerLikeDao extends BaseDaoImpl<MarkerLike, Long> {

    public MarkerLikeDao(ConnectionSource connectionSource, Class<MarkerLike> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<MarkerLike> getAll() throws Exception {
        return queryForAll();
    }

    /**
     * The table is read in full and then deleted entity by entity, so memory use grows with the
     * row count.
     */
    public void deleteAll() throws Exception {
        delete(getAll());
    }

    public void createOrUpdate(final List<MarkerLike> likes) throws Exception {
        // All upserts run inside one batch task. The first exception stops the loop and propagates
        // to the caller.
        callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (MarkerLike like : likes) {
                    // Calls the inherited single-entity createOrUpdate, which inserts new ids and
                    // updates existing ones.
                    createOrUpdate(like);
                }
                return null;
            }
        });
    }

    public MarkerLike getLikeById(long id) throws Exception {
        return queryForId(id);
    }

    public List<MarkerLike> getLikesByIds(List<Long> likeIds) throws  Exception {
        QueryBuilder<MarkerLike, Long> queryBuilder = queryBuilder();
        // Filters on the "marker_like_id" column with one IN clause for every id given.
        Where<MarkerLike, Long> where = queryBuilder.where();
        where.in("marker_like_id", likeIds);
        PreparedQuery<MarkerLike> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<MarkerLike> getLikesByMarkerIds(List<Long> markerIds) throws  Exception {
        QueryBuilder<MarkerLike, Long> queryBuilder = queryBuilder();
        // getLikesByMarkers, getLikesByMarkerId and getLikesByMarker all funnel into this IN query
        // on "marker_id".
        Where<MarkerLike, Long> where = queryBuilder.where();
        where.in("marker_id", markerIds);
        PreparedQuery<MarkerLike> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<MarkerLike> getLikesByMarkers(List<Marker> markers) throws Exception {

        // Marker ids are copied in list order with no de-duplication, so two equal markers add the
        // same id twice. The IN clause still matches each like only once.
        List<Long> markerIds = new ArrayList<>();
        for (Marker m : markers) {
            markerIds.add(m.getId());
        }

        return getLikesByMarkerIds(markerIds);

    }

    public List<MarkerLike> getLikesByMarkerId(long id) throws Exception {
        // Arrays.asList boxes the single long into a one-element list for the IN query.
        return getLikesByMarkerIds(Arrays.asList(id));
    }

    public List<MarkerLike> getLikesByMarker(Marker marker) throws Exception {
        return getLikesByMarkerId(marker.getId());
    }

    public List<MarkerLike> getLikesByUserIds(List<Long> userIds) throws  Exception {
        QueryBuilder<MarkerLike, Long> queryBuilder = queryBuilder();
        // Queries the "userId" column, and is reached from getLikesByUserId and getLikesByUser.
        Where<MarkerLike, Long> where = queryBuilder.where();
        where.in("userId", userIds);
        PreparedQuery<MarkerLike> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<MarkerLike> getLikesByUserId(long userId) throws Exception {

        return getLikesByUserIds(Arrays.asList(userId));

    }

    public List<MarkerLike> getLikesByUser(User user) throws Exception {
        return getLikesByUserId(user.getId());
    }

    /**
     * Reports whether the current user has liked the marker. It matches rows on both userId and
     * marker_id.
     */
    public boolean isMarkerLiked(Marker marker) throws Exception {

        QueryBuilder<MarkerLike, Long> queryBuilder = queryBuilder();
        Where<MarkerLike, Long> where = queryBuilder.where();
        where.and(where.eq("userId", CurrentUser.getInstance().getId()), where.eq("marker_id", marker.getId()));

        // Only the existence of a row matters, so queryForFirst stops at one row and a null result
        // means the marker is not liked.
        MarkerLike like = queryForFirst(where.prepare());

        return like != null;

    }

}
