/*
 * Represents a friendship between two users, stored in the Friends table with its id, both user
 * ids and a FriendshipState. createOrUpdate takes the id from a server JSON object, reuses the
 * stored row when there is one, overwrites all four fields from the JSON and writes the row back.
 * getOpponentUserId picks the other side relative to the current user, and the comparator sorts
 * newest id first.
 */
package me.norderex.norderex.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.enums.FriendshipState;

import org.json.JSONObject;

@DatabaseTable(tableName = "Friends")
public class Friend {
    public static final long NO_ID = -45634;

    @DatabaseField(id = true, columnName = "friendId", canBeNull = false)
    private long id;

    @DatabaseField(columnName = "toUserId", canBeNull = false)
    private long fromUserId;

    @DatabaseField(columnName = "fromUserId", canBeNull = false)
    private long toUserId;

    @DatabaseField(canBeNull = false)
    private FriendshipState state;

    /**
     * Copies all four fields. They are primitives and an enum, so later changes to one object do
     * not show in the other.
     */
    public Friend(Friend obj) {
        setFromUserId(obj.getFromUserId());
        setToUserId(obj.getToUserId());
        setId(obj.getId());
        setState(obj.getState());
    }

    public static Friend createOrUpdate(JSONObject obj) throws Exception {
        long id = obj.getLong("id");

        Friend friend = DB.getFriendDao().getFriendById(id);

        if (friend == null) {
            friend = new Friend();
        }

        friend.update(obj);
        DB.getFriendDao().createOrUpdate(friend);

        return friend;
    }

    public Friend() {
    }

    public Friend(JSONObject json) throws Exception {
        update(json);
    }

    /**
     * Every key is required. A missing id, from_user_id, to_user_id or state throws from getLong
     * or getInt, and the fields assigned before the failure keep their new values.
     */
    public void update(JSONObject json) throws Exception {
        setId(json.getLong("id"));
        setFromUserId(json.getLong("from_user_id"));
        setToUserId(json.getLong("to_user_id"));
        setState(FriendshipState.valueOf(json.getInt("state")));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public FriendshipState getState() {
        return state;
    }

    public void setState(FriendshipState state) {
        this.state = state;
    }

    /**
     * If the current user is the sender, the receiver is returned; otherwise the sender is. For
     * example, a friendship from 3 to 7 gives 7 when the current user is 3, and 3 for any other
     * current user, including one who is neither side.
     */
    public long getOpponentUserId() {
        return (getFromUserId() == CurrentUser.getInstance().getId() ? getToUserId() : getFromUserId());
    }

    @Override
    public String toString() {
        return "LUFriend{" +
                "id=" + id +
                ", fromUserId=" + fromUserId +
                ", toUserId=" + toUserId +
                ", state=" + state +
                '}';
    }

    public static class FriendsComparator implements Comparator<Friend> {
        @Override
        public int compare(final Friend object1, final Friend object2) {
            // Sorts by descending id. For example, ids 4 and 10 compare as 1, so 10 comes first.
            return (object1.getId() > object2.getId() ? -1 : (object1.getId() < object2.getId() ? 1 : 0));
        }
    }
}
