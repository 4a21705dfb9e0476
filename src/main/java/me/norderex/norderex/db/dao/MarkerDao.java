/*
 * Provides ORMLite data access for Marker rows keyed by a Long id: whole-table reads and deletes,
 * batched upserts, lookups by marker id or owner id, geographic filtering, and the newest live
 * marker for a user. Every id-list lookup becomes a single SQL IN query, and the single-user
 * variants wrap one id in a list to reuse it. The radius search narrows rows with a
 * latitude/longitude box in SQL, then trims them by true distance in memory.
 */
package me.norderex.norderex.db.dao;

import android.location.Location;

import com.google.android.gms.maps.model.LatLngBounds;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.utils.Utils;

public class MarkerDao extends BaseDaoImpl<Marker, Long> {

    public MarkerDao(ConnectionSource connectionSource, Class<Marker> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<Marker> getAll() throws Exception {
        return queryForAll();
    }

    /**
     * Every Marker is loaded into memory before the delete, so the cost grows with the table size.
     */
    public void deleteAll() throws Exception {
        delete(getAll());
    }

    public void createOrUpdate(final List<Marker> markers) throws Exception {
        // Runs the whole loop as one ORMLite batch task, and an exception from any single upsert
        // leaves call() and surfaces from this method.
        callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (Marker marker : markers) {
                    // Resolves to the inherited single-entity createOrUpdate, not this list
                    // overload, because the argument is a Marker. It inserts when no row has the
                    // marker's id and updates the row otherwise.
                    createOrUpdate(marker);
                }
                return null;
            }
        });
    }

    public Marker getMarkerById(long markerId) throws Exception {
        return queryForId(markerId);
    }

    public List<Marker> getMarkersByIds(List<Long> markerIds) throws  Exception {
        // Matches the "marker_id" column against every id in the list, so several ids cost one
        // query.
        QueryBuilder<Marker, Long> queryBuilder = queryBuilder();
        Where<Marker, Long> where = queryBuilder.where();
        where.in("marker_id", markerIds);
        PreparedQuery<Marker> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<Marker> getMarkersByUserIds(List<Long> userIds) throws  Exception {
        // Filters on the "userId" column, and getMarkersByUserId and getMarkersByUser both end up
        // here.
        QueryBuilder<Marker, Long> queryBuilder = queryBuilder();
        Where<Marker, Long> where = queryBuilder.where();
        where.in("userId", userIds);
        PreparedQuery<Marker> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<Marker> getMarkersByUserId(long userId) throws Exception {

        // Arrays.asList autoboxes the long into a one-element List<Long>, so one user reuses the
        // IN query.
        return getMarkersByUserIds(Arrays.asList(userId));

    }

    public List<Marker> getMarkersByUser(User user) throws Exception {
        return getMarkersByUserId(user.getId());
    }

    /**
     * Queries a latitude/longitude box around the location first, then keeps the rows that
     * distanceTo puts inside the radius. The radius is in kilometres: for radius 1 the latitude
     * bounds sit about 0.009 either side of the centre (1 / 111.111).
     */
    public List<Marker> getMarkersInRadiusFromLocation(Location location, double radius) throws Exception {

        final double kmPerDegree = 111.111;
        double lat1 = location.getLatitude() - radius / kmPerDegree;
        // A degree of longitude shrinks with cos(latitude), so the longitude half-width grows away
        // from the equator. At latitude 60, cos is 0.5, and a 1 km radius gives about 0.018
        // degrees either side, against about 0.009 at the equator.
        double lon1 = location.getLongitude() - radius / (kmPerDegree* Math.cos(Math.toRadians(lat1)));
        double lat2 = location.getLatitude() + radius / kmPerDegree;
        double lon2 = location.getLongitude() + radius / (kmPerDegree * Math.cos(Math.toRadians(lat2)));

        QueryBuilder<Marker, Long> queryBuilder = queryBuilder();
        Where<Marker, Long> where = queryBuilder.where();
        where.and(where.ge("latitude", lat1), where.le("latitude", lat2), where.ge("longitude", lon1), where.le("longitude", lon2));

        PreparedQuery<Marker> prepare = where.prepare();
        List<Marker> rawList = query(prepare);
        // Rows outside the radius are collected here instead of being removed inside the for-each,
        // because changing rawList while iterating it would throw ConcurrentModificationException.
        List<Marker> delete_list = new ArrayList<>();

        for (Marker m : rawList) {

            // distanceTo gives metres
            double realDistance = m.getLocation().distanceTo(location);
            // Converts the radius from kilometres to metres before comparing. With radius 2, a
            // marker 2100 m away is dropped, while one exactly 2000 m away is kept.
            if (realDistance > radius * 1000) {
                delete_list.add(m);
            }

        }
        // The list returned by query is trimmed and returned directly.
        rawList.removeAll(delete_list);
        return rawList;
    }

    public List<Marker> getByLatLngBound(LatLngBounds bounds) throws Exception {

        QueryBuilder<Marker, Long> queryBuilder = queryBuilder();
        Where<Marker, Long> where = queryBuilder.where();
        where.and(where.ge("latitude", bounds.southwest.latitude), where.le("latitude", bounds.northeast.latitude), where.ge("longitude", bounds.southwest.longitude), where.le("longitude", bounds.northeast.longitude));

        PreparedQuery<Marker> prepare = where.prepare();
        List<Marker> rawList = query(prepare);

        for (Marker m : rawList) {

        }

        return new ArrayList<>();

    }

    /**
     * Returns the user's newest marker that is neither deleted nor destroyed, or null when none
     * matches. A marker counts as live when destroyed is 0 or greater than Utils.time().
     */
    public Marker getLastUserMarker(long id) throws Exception {

        QueryBuilder<Marker, Long> queryBuilder = queryBuilder();
        // Passing false sorts by "created" in descending order, so the first row is the most
        // recent one.
        queryBuilder.orderBy("created", false);
        Where where = queryBuilder.where();

        where.and(
                where.eq("userId", id),
                where.or(
                        where.eq("destroyed", 0L),
                        where.gt("destroyed", Utils.time())
                ),
                where.eq("isDeleted", false)
        );

        // queryForFirst takes only the top row of the sorted result and yields null on an empty
        // result.
        return queryBuilder.queryForFirst();

    }

}
