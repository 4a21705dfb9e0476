/*
 * Stores directed block entries, each pairing a blocking user id with a blacklisted user id, and
 * answers who blocked whom. createBlackList is an upsert keyed on that pair: it finds the stored
 * row through getByBlacklist and reuses its id, so update overwrites the row rather than adding
 * another. Lookups query by one side, by either side, or scan all rows for a pair in either
 * direction. Deletions first load the matching rows and then delete that list.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;

import me.norderex.norderex.entity.BlackList;

public class BlackListDao extends BaseDaoImpl<BlackList, Integer> {
    public BlackListDao(ConnectionSource connectionSource, Class<BlackList> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<BlackList> getAll() throws Exception {
        return queryForAll();
    }

    public void deleteAll() throws Exception {
        delete(getAll());
    }

    public boolean createBlackList(BlackList blackList) throws Exception {
        // The returned flag is true when a new row was inserted and false when an existing pair
        // was updated.
        BlackList db = getByBlacklist(blackList);
        if (db == null) {
            create(blackList);
        } else {
            // Copying the stored id onto the incoming object makes update target the existing row.
            blackList.setId(db.getId());
            update(blackList);
        }
        return db == null;
    }

    public BlackList getByBlacklist(BlackList blackList) throws Exception {
        BlackList ret = null;
        QueryBuilder<BlackList, Integer> builder = this.queryBuilder();
        Where<BlackList, Integer> where = builder.where();
        where.and(
                where.eq("blacklist_user_id", blackList.getUserId()),
                where.eq("blacklist_user_blacklisted_id", blackList.getBlacklistedUserId()));
        // where.prepare builds the query of the builder that owns this Where, with both eq
        // conditions joined by AND.
        PreparedQuery<BlackList> preparedQuery = where.prepare();
        List<BlackList> blacklists = query(preparedQuery);
        // The loop checks both ids again in Java and keeps a copy of the last match. With several
        // rows for one pair the last one returned wins, and with no match the result stays null.
        for (BlackList list : blacklists) {
            if (list.getUserId() == blackList.getUserId() && list.getBlacklistedUserId() == blackList.getBlacklistedUserId())
                ret = new BlackList(list);
        }
        return ret;
    }

    /**
     * Matches rows where uid is either the blocker or the blocked user. FriendDao uses this to
     * drop requests that involve anyone with any block entry.
     */
    public List<BlackList> getAllListByUserId(long uid) throws Exception {
        QueryBuilder<BlackList, Integer> builder = this.queryBuilder();
        Where<BlackList, Integer> where = builder.where();
        where.or(
                where.eq("blacklist_user_id", uid),
                where.eq("blacklist_user_blacklisted_id", uid));
        PreparedQuery<BlackList> preparedQuery = where.prepare();
        return query(preparedQuery);
    }

    public List<BlackList> getListByUserId(long uid) throws Exception {
        QueryBuilder<BlackList, Integer> builder = this.queryBuilder();
        Where<BlackList, Integer> where = builder.where();
        where.eq("blacklist_user_id", uid);
        PreparedQuery<BlackList> preparedQuery = where.prepare();
        return query(preparedQuery);
    }

    public List<BlackList> getListByBlackListedUserId(long uid) throws Exception {
        QueryBuilder<BlackList, Integer> builder = this.queryBuilder();
        Where<BlackList, Integer> where = builder.where();
        where.eq("blacklist_user_blacklisted_id", uid);
        PreparedQuery<BlackList> preparedQuery = where.prepare();
        return query(preparedQuery);
    }

    public void deleteByUserId(long uid) throws Exception{
        // Removes only the entries this user created, not entries where the user is the one
        // blocked.
        delete(getListByUserId(uid));
    }

    public void deleteByBlackListedUserId(long blackListedUserId) throws Exception{
        delete(getListByBlackListedUserId(blackListedUserId));
    }

    /**
     * Loads the whole table and checks both directions in memory. For example, fromUid 5 and toUid
     * 9 match a row 5→9 or 9→5. The last match is returned as a copy, or null when there is none.
     */
    public BlackList getBlackListByBoth(long fromUid, long toUid) throws Exception{
        BlackList blackList = null;
        List<BlackList> allBlackListBetweenUsers = this.getAll();
        for (BlackList dbBlackList : allBlackListBetweenUsers) {
            if ((dbBlackList.getUserId() == fromUid && dbBlackList.getBlacklistedUserId() == toUid) ||
                    (dbBlackList.getUserId() == toUid && dbBlackList.getBlacklistedUserId() == fromUid)) {
                blackList = new BlackList(dbBlackList);
            }
        }
        return blackList;
    }
}
