/*
 * Holds one like on a marker, an ORMLite-mapped row with the marker id, the liking user's id, a
 * seen flag and a creation time. createOrUpdate loads any stored like with the JSON id, merges the
 * present JSON keys into it through the private update, and saves it only when needUpdate is true.
 * isOutgoing and isIncoming split likes by whether the current user made them, and the comparator
 * orders the highest id first.
 */
package me.norderex.norderex.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.Comparator;

import me.norderex.norderex.db.DB;

import org.json.JSONObject;

public class MarkerLike {
    @DatabaseField(canBeNull = false, columnName = "marker_like_id", id = true)
    private long id;

    @DatabaseField(canBeNull = false, columnName = "marker_id")
    private long markerId;

    @DatabaseField(canBeNull = false, columnName = "userId")
    private long userId;

    @DatabaseField
    private boolean isSeen;

    @DatabaseField
    private long created;

    /**
     * This is always the opposite of isOutgoing, so every like not made by the current user counts
     * as incoming.
     */
    public boolean isIncoming() {
        return !isOutgoing();
    }

    public boolean isOutgoing() {
        // Compares against the CurrentUser singleton when called, so the answer follows any later
        // change to that user's id.
        return getUserId() == CurrentUser.getInstance().getId();
    }

    /**
     * getLong("id") throws on a missing id before the lookup. With needUpdate false, the merged
     * like is returned without being written.
     */
    public static MarkerLike createOrUpdate(JSONObject obj, boolean needUpdate) throws Exception {
        long id = obj.getLong("id");

        MarkerLike like = DB.getMarkerLikeDao().getLikeById(id);

        if (like == null) {
            like = new MarkerLike();
        }

        like.update(obj);

        if (needUpdate) {
            DB.getMarkerLikeDao().createOrUpdate(like);
        }

        return like;
    }

    /**
     * The marker and user ids sit inside nested "marker" and "user" objects. Any key that is
     * absent or null leaves its field as it was.
     */
    private void update(JSONObject obj) throws Exception {
        if (!obj.isNull("id")) {
            setId(obj.getLong("id"));
        }

        if (!obj.isNull("marker") && !obj.getJSONObject("marker").isNull("id")) {
            setMarkerId(obj.getJSONObject("marker").getLong("id"));
        }

        if (!obj.isNull("user") && !obj.getJSONObject("user").isNull("id")) {
            setUserId(obj.getJSONObject("user").getLong("id"));
        }

        if (!obj.isNull("is_seen")) {
            setIsSeen(obj.getBoolean("is_seen"));
        }

        if (!obj.isNull("when_created")) {
            setCreated(obj.getLong("when_created"));
        }
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMarkerId() {
        return markerId;
    }

    public void setMarkerId(long markerId) {
        this.markerId = markerId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    @Override
    public String toString() {
        return "MarkerLike{" +
                "id=" + id +
                ", markerId=" + markerId +
                ", userId=" + userId +
                ", isSeen=" + isSeen +
                ", created=" + created +
                '}';
    }

    public static class MarkerLikesComparator implements Comparator<MarkerLike> {
        @Override
        public int compare(final MarkerLike object1, final MarkerLike object2) {
            // A higher id comes first. For example, ids 2 and 8 compare as 1, which puts 8 ahead.
            return (object1.getId() > object2.getId() ? -1 : (object1.getId() < object2.getId() ? 1 : 0));
        }
    }
}
