/*
 * Holds one support ticket as an ORMLite row, filled from server JSON by a constructor. The three
 * message-id bounds are never read from JSON. They stay 0 until they are set through their
 * setters. isNeedLoadOldMessages compares two of them to tell whether older messages still have to
 * be fetched.
 */
package me.norderex.norderex.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "support_tickets")
public class SupportTicket {

    @DatabaseField(canBeNull = false, id = true, columnName = "support_ticket_id")
    private long id;

    /**
     * The column is named userId exactly, the same as in the message table.
     */
    @DatabaseField(columnName = "userId")
    private long userId;

    @DatabaseField
    private long supportTopicId;

    @DatabaseField
    private long created;

    @DatabaseField
    private String title;

    /**
     * This is the smallest message id on the server side for this ticket; it stays 0 until a
     * caller sets it.
     */
    @DatabaseField
    private long minMessageId;

    /**
     * This bound and localMaxMessageId stay 0 until a caller sets them.
     */
    @DatabaseField
    private long localMinMessageId;

    @DatabaseField
    private long localMaxMessageId;

    public SupportTicket() {

    }

    /**
     * Absent or null keys leave fields at 0 or null; a value of the wrong type throws out of the
     * constructor. when_created is stored as received, with no unit conversion here.
     */
    public SupportTicket(JSONObject jsonTicket) throws Exception {

        if (!jsonTicket.isNull("id"))
            setId(jsonTicket.getLong("id"));

        if (!jsonTicket.isNull("user_id"))
            setUserId(jsonTicket.getLong("user_id"));

        if (!jsonTicket.isNull("support_topic_id"))
            setSupportTopicId(jsonTicket.getLong("support_topic_id"));

        if (!jsonTicket.isNull("when_created"))
            setCreated(jsonTicket.getLong("when_created"));

        if (!jsonTicket.isNull("title"))
            setTitle(jsonTicket.getString("title"));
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

    public long getSupportTopicId() {

        return supportTopicId;
    }

    public void setSupportTopicId(long supportTopicId) {

        this.supportTopicId = supportTopicId;
    }

    public long getCreated() {

        return created;
    }

    public void setCreated(long created) {

        this.created = created;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public long getMinMessageId() {
        return minMessageId;
    }

    public void setMinMessageId(long minMessageId) {
        this.minMessageId = minMessageId;
    }

    public long getLocalMinMessageId() {
        return localMinMessageId;
    }

    public void setLocalMinMessageId(long localMinMessageId) {
        this.localMinMessageId = localMinMessageId;
    }

    public long getLocalMaxMessageId() {
        return localMaxMessageId;
    }

    public void setLocalMaxMessageId(long localMaxMessageId) {
        this.localMaxMessageId = localMaxMessageId;
    }

    // Older messages remain on the server until the local minimum reaches the server's minimum
    public boolean isNeedLoadOldMessages() {
        // This is plain inequality, not a less-than test. With a server minimum of 10, a local
        // minimum of 25 or 5 gives true, and 10 gives false. A fresh ticket with both values at 0
        // reports nothing to load.
        return localMinMessageId != minMessageId;
    }

    @Override
    public String toString() {
        // Includes all three message-id bounds, so the paging state can be read from logs.
        return "SupportTicket{" +
                "id=" + id +
                ", userId=" + userId +
                ", supportTopicId=" + supportTopicId +
                ", created=" + created +
                ", title='" + title + '\'' +
                ", minMessageId=" + minMessageId +
                ", localMinMessageId=" + localMinMessageId +
                ", localMaxMessageId=" + localMaxMessageId +
                '}';
    }
}
