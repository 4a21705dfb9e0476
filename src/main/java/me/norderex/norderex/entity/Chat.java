/*
 * Models a chat stored with ORMLite and built from server JSON. The JSON constructor also rewrites
 * the chat's participant rows and upserts its users, so building one writes to the database, and
 * getUsersIds later reads those same rows back. The kind of chat is derived, not stored: a
 * positive marker id makes it a marker chat, an empty or missing title a private one, and anything
 * else a group.
 */
package me.norderex.norderex.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.db.DB;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "Chats")
public class Chat {

    /**
     * Default marker id; isMarker treats it, like 0, as no marker.
     */
    public static final long NO_ID = -23;

    @DatabaseField(canBeNull = false, id = true, columnName = "chat_id")
    private long id;
    @DatabaseField(canBeNull = false, columnName = "chat_creator_id")
    private long creatorUserId;
    @DatabaseField
    private String title;
    @DatabaseField
    private boolean isBanned;
    @DatabaseField(columnName = "marker_id")
    private long markerId = NO_ID;
    @DatabaseField
    private long minMessageId;
    @DatabaseField
    private long localMinMessageId;
    @DatabaseField
    private long localMaxMessageId;

    public Chat() {

    }

    /**
     * id is set first because the participant rows below are keyed by it; if the JSON has no id it
     * stays 0.
     */
    public Chat(JSONObject jsonObject) throws Exception {
        if (!jsonObject.isNull("id")) {
            setId(jsonObject.getLong("id"));
        }
        if (!jsonObject.isNull("user_id")) {
            setCreatorUserId(jsonObject.getLong("user_id"));
        }
        if (!jsonObject.isNull("title")) {
            setTitle(jsonObject.getString("title"));
        }

        if (!jsonObject.isNull("marker")) {
            JSONObject marker = jsonObject.getJSONObject("marker");
            if (!marker.isNull("id")) {
                setMarkerId(marker.getLong("id"));
            }
        }

        if (!jsonObject.isNull("is_banned")) {
            setIsBanned(jsonObject.getBoolean("is_banned"));
        }

        // Old participant rows are cleared before the new list is saved, so users no longer in the
        // chat do not linger. The users array is required: getJSONArray throws if it is missing.
        DB.getChatParticipantDao().deleteByChatId(id);
        List<User> users = new ArrayList<>();
        List<ChatParticipant> chatParticipants = new ArrayList<>();
        JSONArray jsonUsers = jsonObject.getJSONArray("users");
        for (int i = 0; i < jsonUsers.length(); i++) {
            User user = new User(jsonUsers.getJSONObject(i));
            users.add(user);
            ChatParticipant chatParticipant = new ChatParticipant();
            chatParticipant.setChatId(id);
            chatParticipant.setUserId(user.getId());
            chatParticipants.add(chatParticipant);
        }
        // Users and participants are written in bulk after the loop, so a bad user entry throws
        // before either write.
        DB.getUserDao().createOrUpdate(users);
        DB.getChatParticipantDao().createOrUpdate(chatParticipants);
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatorUserId() {
        return creatorUserId;
    }

    public void setCreatorUserId(long creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getMarkerId() {
        return markerId;
    }

    public void setMarkerId(long markerId) {
        this.markerId = markerId;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public void setIsBanned(boolean isBanned) {
        this.isBanned = isBanned;
    }

    public List<Long> getUsersIds() throws Exception {
        List<Long> userIds = new ArrayList<>();
        for (ChatParticipant cp : DB.getChatParticipantDao().getByChatId(getId())) {
            userIds.add(cp.getUserId());
        }
        return userIds;
    }

    public boolean isGroup() {
        return !isPrivate() && !isMarker();
    }

    public boolean isMarker() {
        return getMarkerId() > 0;
    }

    /**
     * Returns null for a non-marker chat, and also when the lookup throws, after printing the
     * trace; the return in the finally block makes that the result.
     */
    public Marker getMarker() {
        Marker marker = null;
        try {
            if (isMarker()) {
                marker = DB.getMarkerDao().getMarkerById(getMarkerId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return marker;
        }
    }

    /**
     * A null or empty title marks a private chat, and isGroup builds on this.
     */
    public boolean isPrivate() {
        return getTitle() == null || getTitle().length() == 0;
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

    /**
     * True when the oldest message held locally is newer than the server's oldest; e.g.
     * minMessageId 10 and localMinMessageId 50 means older messages can still be fetched.
     */
    public boolean isNeedLoadOldMessages() {
        return localMinMessageId > minMessageId;
    }

    @Override
    public String toString() {
        return "Chat{" +
                "id=" + id +
                ", creatorUserId=" + creatorUserId +
                ", title='" + title + '\'' +
                ", markerId=" + markerId +
                ", minMessageId=" + minMessageId +
                ", localMinMessageId=" + localMinMessageId +
                ", localMaxMessageId=" + localMaxMessageId +
                '}';
    }

}
