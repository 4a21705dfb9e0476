/*
 * Maps one support-ticket message between a server JSON object, a local ORMLite table row and
 * display text. The JSON constructor fills the stored fields. When attachments are listed, it also
 * writes to the local attachment store any of them it does not yet hold, so parsing a message can
 * touch the database. getDate and getTime turn the stored seconds timestamp into labels using the
 * device's default locale and time zone. The nested comparator orders message lists by id.
 */
package me.norderex.norderex.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "support_messages")
public class SupportMessage {
    // Newest messages (highest id) first
    public static class SupportMessagesComparator implements Comparator<SupportMessage> {

        @Override
        public int compare(SupportMessage m1, SupportMessage m2) {

            // Compares with relational operators instead of subtracting, so two long ids never
            // have to be squeezed into the int result; equal ids give 0.
            if (m1.getId() > m2.getId())
                return -1;
            else if (m1.getId() < m2.getId())
                return 1;
            else
                return 0;
        }
    }

    /**
     * The primary key is the server's message id, not one generated locally; a message parsed
     * without an id keeps 0.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = "support_message_id")
    private long id;

    @DatabaseField(canBeNull = false, columnName = "support_ticket_id")
    private long supportTicketId;

    /**
     * Only one of supportUserId and userId is filled by the JSON constructor, and isSupportUser
     * tells which one names the sender.
     */
    @DatabaseField(columnName = "support_user_id")
    private long supportUserId;

    @DatabaseField
    private boolean isSupportUser;

    @DatabaseField(columnName = "userId")
    private long userId;

    /**
     * Holds seconds, not milliseconds: getDate and getTime multiply it by 1000 before building a
     * Date.
     */
    @DatabaseField(canBeNull = false)
    private long created;

    @DatabaseField
    private String text;

    /**
     * This field has no column annotation, so it is never stored and reads back as false after
     * loading; toString also leaves it out.
     */
    private boolean isDateMessage = false;

    public SupportMessage() {

    }

    /**
     * Each key is read only when it is present and non-null, so absent keys leave fields at 0,
     * false or null; a value of the wrong type makes the JSON getter throw and aborts the whole
     * parse.
     */
    public SupportMessage(JSONObject jsonMessage) throws Exception {

        if (!jsonMessage.isNull("id"))
            setId(jsonMessage.getLong("id"));

        if (!jsonMessage.isNull("support_ticket_id"))
            setSupportTicketId(jsonMessage.getLong("support_ticket_id"));

        if (!jsonMessage.isNull("support_user_id")) {
            setSupportUserId(jsonMessage.getLong("support_user_id"));
            setIsSupportUser(true);
        }

        // This is checked after support_user_id, so if both keys are present the message ends up
        // marked as not from support; with neither key the flag stays false.
        if (!jsonMessage.isNull("user_id")) {
            setUserId(jsonMessage.getLong("user_id"));
            setIsSupportUser(false);
        }

        if (!jsonMessage.isNull("when_created"))
            setCreated(jsonMessage.getLong("when_created"));

        if (!jsonMessage.isNull("text"))
            setText(jsonMessage.getString("text"));

        // Each element becomes an Attachment, and its id is collected for a single lookup of the
        // ones already stored.
        if (!jsonMessage.isNull("attachments")) {
            JSONArray jsonAttachments = jsonMessage.getJSONArray("attachments");

            List<Attachment> attachments = new ArrayList<>();
            List<Long> attachmentIds = new ArrayList<>();

            for (int i = 0; i < jsonAttachments.length(); i++) {
                JSONObject jsonAttachment = jsonAttachments.getJSONObject(i);
                Attachment attachment = new Attachment(jsonAttachment);

                attachments.add(attachment);
                attachmentIds.add(attachment.getId());
            }

            // An empty attachments array still reaches this call, with an empty id list.
            List<Attachment> attachmentsCache = DB.getAttachmentDao().getAttachmentsByIds(attachmentIds);

            // Only attachments not yet stored locally are saved
            List<Attachment> attachmentsForCreate = new ArrayList<>();
            // For example, if ids 5 and 7 arrive and the cache holds 7, only 5 is queued for
            // saving. The inner scan does not stop at a match; it only sets the flag.
            for (Attachment attachment : attachments) {
                boolean isExistsInDB = false;

                for (Attachment attachmentCache : attachmentsCache) {
                    if (attachment.getId() == attachmentCache.getId())
                        isExistsInDB = true;
                }

                if (!isExistsInDB)
                    attachmentsForCreate.add(attachment);
            }

            // This runs even when nothing is new, and then passes an empty list.
            DB.getAttachmentDao().createOrUpdate(attachmentsForCreate);
        }
    }

    public long getId() {

        return id;
    }

    public void setId(long id) {

        this.id = id;
    }

    public long getSupportTicketId() {

        return supportTicketId;
    }

    public void setSupportTicketId(long supportTicketId) {

        this.supportTicketId = supportTicketId;
    }

    public long getSupportUserId() {

        return supportUserId;
    }

    public void setSupportUserId(long supportUserId) {

        this.supportUserId = supportUserId;
    }

    public boolean isSupportUser() {

        return isSupportUser;
    }

    public void setIsSupportUser(boolean isSupportUser) {

        this.isSupportUser = isSupportUser;
    }

    public long getUserId() {

        return userId;
    }

    public void setUserId(long userId) {

        this.userId = userId;
    }

    public long getCreated() {

        return created;
    }

    public void setCreated(long created) {

        this.created = created;
    }

    public String getText() {

        return text;
    }

    public void setText(String text) {

        this.text = text;
    }

    /**
     * Builds one of three labels by comparing the message time with the current time field by
     * field: year, then month, then day of month. The labels are the localized today string with
     * HH:mm, day and month name with the localized in-string and time, or the full date with year.
     */
    public String getDate(Context context) {

        DateFormat sdfYear = new SimpleDateFormat("dd MMMM yyyy HH:mm"); // 01 Январь 2014 11:25
        DateFormat sdfMonth = new SimpleDateFormat("dd MMMM"); // 05 Январь в 11:25
        DateFormat sdfDay = new SimpleDateFormat("HH:mm"); // сегодня в 12:35
        DateFormat sdfMinute = new SimpleDateFormat("HH:mm");

        // created is in seconds
        Date createdDate = new Date(created * 1000);

        // Both calendars use the default time zone, so "today" and "same year" are judged on the
        // device clock.
        Calendar calNow = Calendar.getInstance();
        Calendar calObj = Calendar.getInstance();
        calObj.setTime(createdDate);

        String dateText = "";

        if ((calObj.get(Calendar.YEAR) == calNow.get(Calendar.YEAR))) {
            // A different day in the same month and a different month in the same year produce
            // identical text, so the inner else and the outer else give the same output.
            if (calObj.get(Calendar.MONTH) == calNow.get(Calendar.MONTH)) {
                // Сегодня
                if (calObj.get(Calendar.DAY_OF_MONTH) == calNow.get(Calendar.DAY_OF_MONTH)) {
                    dateText = context.getString(R.string.user_last_online_today) + " " + sdfDay.format(createdDate);
                }
                else {
                    dateText = sdfMonth.format(createdDate) + " " + context.getString(R.string.user_last_online_in) + " " + sdfMinute.format(createdDate);
                }
            }
            else {
                dateText = sdfMonth.format(createdDate) + " " + context.getString(R.string.user_last_online_in) + " " + sdfMinute.format(createdDate);
            }
        }
        else {
            // Any other year gets the full pattern with year and time and no localized word.
            dateText = sdfYear.format(createdDate);
        }

        return dateText;
    }

    public String getTime() {

        DateFormat sdfDay = new SimpleDateFormat("HH:mm");

        // The same seconds-to-milliseconds step as in getDate: 1500 stored seconds become
        // 1,500,000 ms, formatted as 24-hour HH:mm.
        Date createdDate = new Date(created * 1000);
        return sdfDay.format(createdDate);
    }

    public boolean isDateMessage() {
        return isDateMessage;
    }

    public void setIsDateMessage(boolean isDateMessage) {
        this.isDateMessage = isDateMessage;
    }

    @Override
    public String toString() {
        return "SupportMessage{" +
                "id=" + id +
                ", supportTicketId=" + supportTicketId +
                ", supportUserId=" + supportUserId +
                ", isSupportUser=" + isSupportUser +
                ", userId=" + userId +
                ", created=" + created +
                ", text='" + text + '\'' +
                '}';
    }
}
