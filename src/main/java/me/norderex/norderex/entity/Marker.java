package me.norderex.norderex.entity;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.enums.MarkerType;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Utils;

import org.json.JSONObject;

/**
 * A marker on the map, persisted in the "Markers" table keyed by marker_id. Server payloads are
 * merged into the stored row, so a key the server omits keeps its stored value. The nested "user"
 * object is stored by the callers, only its id is kept here. Times are Unix seconds.
 */
@DatabaseTable(tableName = "Markers")
public class Marker implements ClusterItem {

    @DatabaseField(id = true, columnName = "marker_id")
    private long id;

    @DatabaseField(columnName = "userId")
    private long userId;

    @DatabaseField(columnName = "latitude")
    private double latitude;

    @DatabaseField(columnName = "longitude")
    private double longitude;

    @DatabaseField
    private String text;

    @DatabaseField
    private MarkerType type = MarkerType.CHATTING;

    @DatabaseField
    private String address;

    @DatabaseField
    private String webId;

    /**
     * The photo's file name (its hash); the file is kept under this name by Images.
     */
    @DatabaseField
    private String photo;

    @DatabaseField
    private String photoUrl = "";

    @DatabaseField
    private int photoWidth, photoHeight;

    @DatabaseField
    private int likesCount;

    @DatabaseField
    private boolean isPaid;

    @DatabaseField(columnName = "isDeleted")
    private boolean isDeleted;

    @DatabaseField(columnName = "created")
    private long created;

    @DatabaseField
    private long updated;

    /**
     * 0 means the marker never expires; otherwise the time it expires.
     */
    @DatabaseField(columnName = "destroyed")
    private long destroyed;

    public Marker() {
    }

    /**
     * Loads the stored row first so that keys missing from the payload keep their saved values.
     * When persist is false the merged marker is returned but not saved (callers then save a whole
     * batch). The payload must carry "id".
     */
    public static Marker createOrUpdate(JSONObject o, boolean persist) throws Exception {
        long id = o.getLong("id");

        Marker marker = DB.getMarkerDao().getMarkerById(id);
        if (marker == null) marker = new Marker();

        marker.update(o);

        if (persist) {
            DB.getMarkerDao().createOrUpdate(marker);
        }

        return marker;
    }

    /**
     * A key that is absent or JSON null leaves its field unchanged.
     */
    private void update(JSONObject o) throws Exception {
        if (!o.isNull("id")) id = o.getLong("id");
        if (!o.isNull("user_id")) userId = o.getLong("user_id");
        if (!o.isNull("user") && !o.getJSONObject("user").isNull("id")) {
            userId = o.getJSONObject("user").getLong("id");
        }
        if (!o.isNull("latitude")) latitude = o.getDouble("latitude");
        if (!o.isNull("longitude")) longitude = o.getDouble("longitude");
        if (!o.isNull("text")) text = o.getString("text");
        if (!o.isNull("type")) type = MarkerType.valueOf(o.getInt("type"));
        if (!o.isNull("address")) address = o.getString("address");
        if (!o.isNull("web_id")) webId = o.getString("web_id");

        if (!o.isNull("photo")) photo = o.getString("photo");
        if (!o.isNull("photo_url")) photoUrl = o.getString("photo_url");
        if (!o.isNull("photo_width")) photoWidth = o.getInt("photo_width");
        if (!o.isNull("photo_height")) photoHeight = o.getInt("photo_height");

        if (!o.isNull("likes_count")) likesCount = o.getInt("likes_count");
        if (!o.isNull("is_paid")) isPaid = o.getBoolean("is_paid");
        if (!o.isNull("is_deleted")) isDeleted = o.getBoolean("is_deleted");

        if (!o.isNull("when_created")) created = o.getLong("when_created");
        if (!o.isNull("when_updated")) updated = o.getLong("when_updated");
        if (!o.isNull("when_destroyed")) destroyed = o.getLong("when_destroyed");
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getText() {
        return text;
    }

    public MarkerType getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getWebId() {
        return webId;
    }

    public long getUpdated() {
        return updated;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * True once the expiry time has come; a marker with destroyed 0 never expires.
     */
    public boolean isDestroyed() {
        return destroyed != 0 && destroyed <= Utils.time();
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Returns the raw photo name without the download check that getPhoto performs.
     */
    public String getHash() {
        return photo;
    }

    /**
     * Like User.getPhoto, this starts a download when a photo name is set but its file is missing.
     */
    public String getPhoto() {
        loadPhotoIfNeeded();
        return photo;
    }

    /**
     * Never null: empty when the marker has no photo.
     */
    public String getPhotoUrl() {
        return photoUrl == null ? "" : photoUrl;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public File getPhotoFile() {
        return Images.getImageFile(photo);
    }

    /**
     * With load true a missing file is downloaded (screen wide); the views redraw on
     * onMarkerPhotoLoaded. Returns whether the file is on disk now.
     */
    public boolean isPhotoExists(boolean load) {
        if (load) loadPhotoIfNeeded();
        return photo != null && !photo.equals("") && Images.isFileExists(photo);
    }

    private void loadPhotoIfNeeded() {
        if (photo != null && !photo.equals("") && !Images.isFileExists(photo)) {
            MarkersClient.getInstance().loadMarkerPhoto(this, Utils.getScreenWidth());
        }
    }

    /**
     * created holds seconds. Same wording as Guest.getDate: the "today" text plus the time for
     * today, day and month with the time within this year, the full date otherwise.
     */
    public String getDate(Context context) {
        DateFormat yearDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");
        DateFormat dayDateFormat = new SimpleDateFormat("dd MMMM");
        DateFormat timeDateFormat = new SimpleDateFormat("HH:mm");

        Date createdDate = new Date(created * 1000);
        Calendar today = Calendar.getInstance();
        Calendar createdTmp = Calendar.getInstance();
        createdTmp.setTime(createdDate);

        String date;

        if (createdTmp.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            date = yearDateFormat.format(createdDate);
        } else if (createdTmp.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            date = dayDateFormat.format(createdDate) + " "
                    + context.getString(R.string.user_last_online_in) + " "
                    + timeDateFormat.format(createdDate);
        } else {
            date = context.getString(R.string.user_last_online_today) + " "
                    + timeDateFormat.format(createdDate);
        }

        return date;
    }

    /**
     * Markers with the same id are equal, so list removeAll/contains match copies read at
     * different times.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "Marker{" +
                "id=" + id +
                ", userId=" + userId +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", created=" + created +
                ", updated=" + updated +
                ", destroyed=" + destroyed +
                ", isDeleted=" + isDeleted +
                '}';
    }

    /**
     * Ascending id: the first marker is the oldest and the last the newest, which MarkersClient
     * relies on for its min_id and cache pruning.
     */
    public static class MarkersComparator implements Comparator<Marker> {
        @Override
        public int compare(Marker m1, Marker m2) {
            return m1.getId() < m2.getId() ? -1 : (m1.getId() > m2.getId() ? 1 : 0);
        }
    }

    /**
     * Ascending update time: the last marker is the most recently updated.
     */
    public static class MarkersUpdatedComparator implements Comparator<Marker> {
        @Override
        public int compare(Marker m1, Marker m2) {
            return m1.getUpdated() < m2.getUpdated() ? -1 : (m1.getUpdated() > m2.getUpdated() ? 1 : 0);
        }
    }

    /**
     * The nearby feed: nearest first. Without a location, and between equally distant markers,
     * the newest comes first.
     */
    public static class MarkersFeedComparator implements Comparator<Marker> {
        private final Location mLocation;

        public MarkersFeedComparator(Location location) {
            mLocation = location;
        }

        public Location getLocation() {
            return mLocation;
        }

        @Override
        public int compare(Marker m1, Marker m2) {
            if (mLocation != null) {
                float d1 = mLocation.distanceTo(m1.getLocation());
                float d2 = mLocation.distanceTo(m2.getLocation());
                if (d1 != d2) return d1 < d2 ? -1 : 1;
            }
            return m1.getId() > m2.getId() ? -1 : (m1.getId() < m2.getId() ? 1 : 0);
        }
    }
}
