/*
 * Holds one chat message as a row of the ChatMessages table, filled either by ORMLite through the
 * no-arg constructor and setters or from a server JSON object. The JSON constructor copies each
 * present, non-null key into its field. As it goes, it also writes every listed attachment through
 * the attachment DAO, before the message itself is saved anywhere. Two flags kept outside the
 * table mark a message as a typing indicator or a date separator. The nested comparator uses the
 * typing flag and the id to order a list for display.
 */
package me.norderex.norderex.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.enums.MessageType;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "ChatMessages")
public class ChatMessage {
    @DatabaseField(id = true, columnName = "chat_message_id", canBeNull = false)
    private long id;

    /**
     * The column is named "userId" while the JSON key is "user_id", so a rename on either side has
     * to be matched on the other.
     */
    @DatabaseField(columnName = "userId", canBeNull = false)
    private long userId;

    @DatabaseField(columnName = "chat_id", canBeNull = false)
    private long chatId;

    @DatabaseField
    private String text;

    @DatabaseField
    private MessageType type;

    @DatabaseField
    private long created;

    @DatabaseField
    private long updated;

    @DatabaseField
    private boolean isRead;

    private boolean isTypingMessage = false;

    private boolean isDateMessage = false;

    /**
     * ORMLite needs this no-arg constructor to build objects for rows it reads.
     */
    public ChatMessage() {
    }

    /**
     * org.json's isNull is true for a missing key as well as for JSON null, so each absent key
     * leaves its field at the Java default (0, null or false) instead of throwing.
     */
    public ChatMessage(JSONObject obj) throws Exception {
        if (!obj.isNull("id")) {
            setId(obj.getLong("id"));
        }
        if (!obj.isNull("user_id")) {
            setUserId(obj.getLong("user_id"));
        }
        if (!obj.isNull("chat_id")) {
            setChatId(obj.getLong("chat_id"));
        }
        if (!obj.isNull("text")) {
            setText(obj.getString("text"));
        }
        if (!obj.isNull("type")) {
            // The type arrives as an int and goes through MessageType.valueOf(int), an overload on
            // that enum, not the standard valueOf(String).
            setType(MessageType.valueOf(obj.getInt("type")));
        }
        if (!obj.isNull("when_created")) {
            setCreated(obj.getLong("when_created"));
        }

        if (!obj.isNull("when_updated")) {
            setUpdated(obj.getLong("when_updated"));
        }

        if (!obj.isNull("is_read")) {
            setIsRead(obj.getBoolean("is_read"));
        }

        // Attachments are not kept on the message. Each one is built from its JSON object and
        // written with createIfNeeded at once, so building a ChatMessage writes to the database
        // even if the message is never saved. A failure throws out of the constructor and skips
        // the remaining attachments.
        if (!obj.isNull("attachments")) {
            JSONArray attachments = obj.getJSONArray("attachments");

            for (int i = 0; i < attachments.length(); i++) {
                Attachment attachment = new Attachment(attachments.getJSONObject(i));
                DB.getAttachmentDao().createIfNeeded(attachment);
            }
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

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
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

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * Null and the empty string both count as no text.
     */
    public boolean isNoText() {
        return text == null || text.equals("");
    }

    /**
     * created holds seconds, so it is multiplied by 1000 for Date. For example, created = 90 is
     * 00:01:30 UTC, which shows as "00:01" when the device's default time zone is UTC.
     */
    public String getTime() {
        DateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(created * 1000));
    }

    public boolean isTextMessage() {
        return type == MessageType.TEXT;
    }

    public boolean isTypingMessage() {
        return isTypingMessage;
    }

    public void setIsTypingMessage(boolean isTypingMessage) {
        this.isTypingMessage = isTypingMessage;
    }

    public boolean isDateMessage() {
        return isDateMessage;
    }

    public void setIsDateMessage(boolean isDateMessage) {
        this.isDateMessage = isDateMessage;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "id=" + id +
                ", userId=" + userId +
                ", chatId=" + chatId +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", created=" + created +
                ", updated=" + updated +
                ", isRead=" + isRead +
                ", isTypingMessage=" + isTypingMessage +
                ", isDateMessage=" + isDateMessage +
                '}';
    }

    public static class ChatMessagesComparator implements Comparator<ChatMessage> {
        // Typing indicator goes first, then messages ordered by descending id.
        @Override
        public int compare(final ChatMessage object1, final ChatMessage object2) {
            if (object1.isTypingMessage()) {
                return -1;
            }

            if (object2.isTypingMessage()) {
                return 1;
            }

            // A larger id sorts first. For example, ids 5 and 9 compare as 1, which puts 9 before
            // 5; equal ids give 0.
            return (object1.getId() > object2.getId() ? -1 : (object1.getId() < object2.getId() ? 1 : 0));

        }
    }
}
