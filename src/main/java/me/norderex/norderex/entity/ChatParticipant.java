package me.norderex.norderex.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One user's membership of one chat. Rows are keyed by a generated id; chat_participant_id holds
 * the participant's user id.
 */
@DatabaseTable(tableName = "ChatParticipants")
public class ChatParticipant {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = "chat_id")
    private long chatId;

    @DatabaseField(canBeNull = false, columnName = "chat_participant_id")
    private long userId;

    public ChatParticipant() {
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
