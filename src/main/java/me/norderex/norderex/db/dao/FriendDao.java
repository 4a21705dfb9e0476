/*
 * Manages Friend rows, each linking a fromUserId to a toUserId with a FriendshipState, and splits
 * them into confirmed friendships and pending requests. Most reads start from getAllUserFriends,
 * which matches a user on either side, and then filter by state in memory. getConfirmedUserFriends
 * and getOutgoingRequestsByUserId filter by state in SQL instead. Pending requests also pass
 * through filterBlackListed, which queries the BlackListDao obtained from DB for every request.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.BlackList;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.enums.FriendshipState;

public class FriendDao extends BaseDaoImpl<Friend, Integer> {

    public FriendDao(ConnectionSource connectionSource, Class<Friend> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<Friend> getAll() throws Exception {
        return queryForAll();
    }

    /**
     * FriendDao.this names the outer DAO's single-row createOrUpdate. The whole loop runs as one
     * batch task.
     */
    public void createOrUpdate(final List<Friend> friends) throws Exception {
        this.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (Friend friend : friends) {
                    FriendDao.this.createOrUpdate(friend);
                }
                return null;
            }
        });
    }

    /**
     * Matches the friendId column against the given object's getId(), and is true when at least
     * one row has that value.
     */
    public boolean isFriendInDB(Friend friend) throws Exception {
        QueryBuilder<Friend, Integer> queryBuilder = this.queryBuilder();
        queryBuilder.where().eq("friendId", friend.getId());
        List<Friend> dbFriends = query(queryBuilder.prepare());
        return dbFriends.size() > 0;
    }

    /**
     * Loads every row involving fromUserId and keeps a copy of the last one that links the two
     * users in either direction. For example, ids 3 and 8 match both 3→8 and 8→3. The result is
     * null when none links them.
     */
    public Friend getFriendByUserIds(long fromUserId, long toUserId) throws Exception {
        Friend ret = null;
        List<Friend> dbFriends = getAllUserFriends(fromUserId);
        for (Friend dbFriend : dbFriends) {
            if ((dbFriend.getFromUserId() == fromUserId && dbFriend.getToUserId() == toUserId) ||
                    (dbFriend.getFromUserId() == toUserId && dbFriend.getToUserId() == fromUserId)) {
                ret = new Friend(dbFriend);
            }
        }
        return ret;
    }

    /**
     * If several rows share the friendId, the last one returned is kept. No match gives null.
     */
    public Friend getFriendById(long friendId) throws Exception {
        Friend ret = null;
        QueryBuilder<Friend, Integer> queryBuilder = this.queryBuilder();
        queryBuilder.where().eq("friendId", friendId);
        PreparedQuery<Friend> preparedQuery = queryBuilder.prepare();
        List<Friend> dbFriends = query(preparedQuery);

        for (Friend dbFriend : dbFriends)
            ret = dbFriend;

        return ret;
    }

    /**
     * The CONFIRMED check runs in memory over all rows where uid appears on either side.
     */
    public List<Friend> getFriendsByUserId(long uid) throws Exception {
        List<Friend> friends = new ArrayList<Friend>();
        List<Friend> dbFriends = getAllUserFriends(uid);
        for (Friend dbFriend : dbFriends) {
            if (dbFriend.getState() == FriendshipState.CONFIRMED) {
                friends.add(dbFriend);
            }
        }
        return friends;
    }

    /**
     * Deletes the user's confirmed friendships one row at a time and leaves pending rows in place.
     */
    public void removeConfirmedFriendsByUserId(long userId) throws Exception {
        List<Friend> dbFriends = getFriendsByUserId(userId);
        for(Friend friend : dbFriends)
            delete(friend);
    }

    /**
     * Any state other than CONFIRMED counts as a request here, in either direction. The list then
     * goes through the blacklist filter.
     */
    public List<Friend> getRequestsByUserId(long uid) throws Exception {
        List<Friend> requests = new ArrayList<Friend>();
        List<Friend> dbFriends = getAllUserFriends(uid);
        for (Friend dbFriend : dbFriends) {
            if (dbFriend.getState() != FriendshipState.CONFIRMED) {
                requests.add(dbFriend);
            }
        }
        requests = filterBlackListed(requests);
        return requests;
    }

    /**
     * Combines confirmed friendships with unconfirmed rows where uid is the toUserId. Unlike
     * getRequestsByUserId, these are not blacklist-filtered. No row appears twice, because the two
     * sets differ in state.
     */
    public List<Friend> getFollowingsByUserId(long uid) throws Exception {
        List<Friend> requests = new ArrayList<Friend>();
        List<Friend> dbFriends = getFriendsByUserId(uid);
        requests.addAll(dbFriends);

        dbFriends = getOutgoingRequestsByUserId(uid);
        requests.addAll(dbFriends);
        return requests;
    }

    /**
     * Only removes requests that survive filterBlackListed, because it reuses getRequestsByUserId.
     */
    public void removeRequestsByUserId(long userId) throws Exception{
        List<Friend> dbFriends = getRequestsByUserId(userId);
        for(Friend friend : dbFriends)
            delete(friend);
    }

    public void removeFriendById(long friendId) throws Exception {
        Friend removedFriend = getFriendById(friendId);

        // The null check skips the delete when nothing matches. The row is then looked up a second
        // time for the delete itself.
        if(removedFriend != null){
            delete(getFriendById(friendId));
        }
    }

    public List<Friend> getAllUserFriends(long userId) throws Exception {
        QueryBuilder<Friend, Integer> queryBuilder = this.queryBuilder();
        Where<Friend, Integer> where = queryBuilder.where();
        where.or(
                where.eq("toUserId", userId),
                where.eq("fromUserId", userId));
        PreparedQuery<Friend> preparedQuery = where.prepare();
        return query(preparedQuery);
    }

    /**
     * Does in SQL what getFriendsByUserId does in memory: (toUserId = uid OR fromUserId = uid) AND
     * state = CONFIRMED.
     */
    public List<Friend> getConfirmedUserFriends(long uid) throws Exception {
        QueryBuilder<Friend, Integer> queryBuilder = this.queryBuilder();
        Where<Friend, Integer> where = queryBuilder.where();
        where.and(
                where.or(
                        where.eq("toUserId", uid),
                        where.eq("fromUserId", uid)),
                where.eq("state", FriendshipState.CONFIRMED));
        PreparedQuery<Friend> preparedQuery = where.prepare();
        return query(preparedQuery);
    }

    /**
     * Matches rows where uid is the toUserId and the state is anything but CONFIRMED.
     */
    public List<Friend> getOutgoingRequestsByUserId(long uid) throws Exception {
        QueryBuilder<Friend, Integer> queryBuilder = this.queryBuilder();
        Where<Friend, Integer> where = queryBuilder.where();
        where.and(
                where.eq("toUserId", uid),
                where.not(where.eq("state", FriendshipState.CONFIRMED)));
        PreparedQuery<Friend> preparedQuery = where.prepare();
        return query(preparedQuery);
    }

    /**
     * A request is kept only when neither its toUserId nor its fromUserId appears in any blacklist
     * row, as blocker or blocked, whoever the other party is. For example, a request 4→7 is
     * dropped if user 7 has blocked anyone at all. The fromUserId is checked only when the
     * toUserId has no entries.
     */
    private List<Friend> filterBlackListed(List<Friend> unfiltered) throws Exception {
        List<Friend> filtered = new ArrayList<Friend>();
        for (Friend friend : unfiltered) {
            // The BlackListDao is fetched from DB on each pass of the loop, and two queries can
            // run per request.
            BlackListDao dao = DB.getBlackListDao();
            List<BlackList> blackLists = dao.getAllListByUserId(friend.getToUserId());
            if (blackLists.size() == 0){
                blackLists = dao.getAllListByUserId(friend.getFromUserId());
                if (blackLists.size() == 0) {
                    filtered.add(friend);
                }
            }
        }
        return filtered;
    }
}
