/*
 * Holds one guest record, stored in the Guests table, with its id, a user id, a guest user id and
 * created and updated times in seconds. createOrUpdate reuses the stored row for the JSON id when
 * one exists, merges the present keys into it and saves it only when asked. getDate turns the
 * updated time into a text label relative to the current date, and the comparator puts the most
 * recently updated record first.
 */
package me.norderex.norderex.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;

import org.json.JSONObject;

@DatabaseTable(tableName = "Guests")
public class Guest {
    /**
     * Same strings as the column names of the created and updated fields below.
     */
    public static final String WHEN_CREATE = "created";
    public static final String WHEN_UPDATED = "updated";

    @DatabaseField(id = true, columnName = "guest_id", canBeNull = false)
    private long id;

    @DatabaseField(columnName = "userId", canBeNull = false)
    private long userId;

    @DatabaseField(columnName = "guest_user_id", canBeNull = false)
    private long guestUserId;

    @DatabaseField(columnName = "created")
    private long created;

    @DatabaseField(columnName = "updated")
    private long updated;

    /**
     * getLong("id") throws before any lookup if the id is missing. With needAddToDB false, the
     * merged object is returned unsaved, although it may still have started from a stored row.
     */
    public static Guest createOrUpdate(JSONObject obj, boolean needAddToDB) throws Exception {
        long id = obj.getLong("id");

        Guest guest = DB.getGuestDao().getGuestById(id);

        if (guest == null) {
            guest = new Guest();
        }

        guest.update(obj);

        if (needAddToDB) {
            DB.getGuestDao().createOrUpdate(guest);
        }

        return guest;
    }

    /**
     * Only present, non-null keys are copied, so a reused stored row keeps its old values for
     * anything the JSON leaves out. The ids are read from inside the nested "user" and
     * "guest_user" objects.
     */
    public void update(JSONObject obj) throws Exception {
        if (!obj.isNull("id")) {
            setId(obj.getLong("id"));
        }

        if (!obj.isNull("user") && !obj.getJSONObject("user").isNull("id")) {
            setGuestUserId(obj.getJSONObject("user").getLong("id"));
        }

        if (!obj.isNull("guest_user") && !obj.getJSONObject("guest_user").isNull("id")) {
            setGuestUserId(obj.getJSONObject("guest_user").getLong("id"));
        }

        if (!obj.isNull("when_created")) {
            setCreated(obj.getLong("when_created"));
        }

        if (!obj.isNull("when_updated")) {
            setUpdated(obj.getLong("when_updated"));
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getGuestUserId() {
        return guestUserId;
    }

    public void setGuestUserId(long guestUserId) {
        this.guestUserId = guestUserId;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    /**
     * updated holds seconds. A different year gives the full date and time. A different month, or
     * a different day in the same month, gives day and month, the user_last_online_in string and
     * the time. The same day gives the user_last_online_today string and the time. Fields are
     * compared one at a time, so the same day number in another month still takes the month
     * branch.
     */
    public String getDate(Context context) {
        DateFormat yearSimpleDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");
        DateFormat monthDayDateFormat = new SimpleDateFormat("dd MMMM");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        DateFormat todayDateFormat = new SimpleDateFormat("HH:mm");

        Date lastOnlineDate = new Date(updated * 1000);
        // Both calendars use the device's default time zone, so which day counts as today depends
        // on it.
        Calendar today = Calendar.getInstance();
        Calendar lastOnlineCalendar = Calendar.getInstance();
        lastOnlineCalendar.setTime(lastOnlineDate);

        String date;

        if (lastOnlineCalendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            date = yearSimpleDateFormat.format(lastOnlineDate);
        }
        else if (lastOnlineCalendar.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            date = monthDayDateFormat.format(lastOnlineDate) + " "
                    + context.getString(R.string.user_last_online_in) + " "
                    + timeFormat.format(lastOnlineDate);
        }
        else if (lastOnlineCalendar.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
            date = monthDayDateFormat.format(lastOnlineDate) + " "
                    + context.getString(R.string.user_last_online_in) + " "
                    + timeFormat.format(lastOnlineDate);
        }
        else {
            date = context.getString(R.string.user_last_online_today) + " "
                    + todayDateFormat.format(lastOnlineDate);
        }

        return date;
    }

    public static class GuestsComparator implements Comparator<Guest> {

        @Override
        public int compare(final Guest object1, final Guest object2) {
            // Sorts by descending updated time, so the latest guest comes first; equal times give
            // 0.
            return (object1.getUpdated() > object2.getUpdated() ? -1 : (object1.getUpdated() < object2.getUpdated() ? 1 : 0));
        }
    }
}
