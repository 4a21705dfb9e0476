/*
 * Provides ORMLite data access for User rows keyed by a Long id. It reads and batch-upserts users,
 * merges friend data into stored users, looks users up by id, id list, username or chat
 * participants, and stamps last_online. Most lookups compare the "userId" column with one IN or
 * equality filter.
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

import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.User;

public class UserDao extends BaseDaoImpl<User, Long> {

    public UserDao(ConnectionSource connectionSource, Class<User> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<User> getAll() throws Exception {
        return queryForAll();
    }

    /**
     * The upserts run as one batch task. An exception from any user stops the loop and is thrown
     * from this method.
     */
    public void createOrUpdate(final List<User> users) throws Exception {
        callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (User user : users) {
                    createOrUpdate(user);
                }
                return null;
            }
        });
    }

    /**
     * Returns true when a stored user was found and updated, and false when friendUser was
     * inserted as a new row. In the update case, the stored object is merged through
     * setUserFromFriend and saved, not friendUser itself.
     */
    public boolean updateUserByFriend(User friendUser) throws Exception {
        User user = getUserById(friendUser.getId());
        if (user == null) {
            create(friendUser);
        } else {
            user.setUserFromFriend(friendUser);
            update(user);
        }
        return user != null;
    }

    /**
     * Fetches every matching row and only checks that the list is non-empty, so the result is true
     * for one or more matches.
     */
    public boolean isUserInDB(User checkedUser) throws Exception {
        QueryBuilder<User, Long> userQueryBuilder = queryBuilder();
        Where where = userQueryBuilder.where();
        where.eq("userId", checkedUser.getId());
        PreparedQuery<User> preparedQuery = userQueryBuilder.prepare();
        List<User> users = query(preparedQuery);
        return users.size() > 0;
    }

    public User getUserByUsername(String username) throws Exception {
        QueryBuilder<User, Long> userQueryBuilder = queryBuilder();
        Where<User, Long> where = userQueryBuilder.where();
        where.eq("username", username);
        PreparedQuery<User> preparedQuery = userQueryBuilder.prepare();
        // Yields the first user with that exact username, or null when there is none.
        return queryForFirst(preparedQuery);
    }

    public User getUserById(long userId) throws Exception {
        return queryForId(userId);
    }

    /**
     * Every id is sent in one IN clause on "userId".
     */
    public List<User> getUsersById(List<Long> userIds) throws Exception {
        QueryBuilder<User, Long> userQueryBuilder = queryBuilder();
        Where where = userQueryBuilder.where();
        where.in("userId", userIds);
        PreparedQuery<User> prepareUser = userQueryBuilder.prepare();
        return query(prepareUser);
    }

    public List<User> getUsersByParticipants(List<ChatParticipant> participants) throws Exception {

        List<Long> ids = new ArrayList<>();

        for (ChatParticipant cp : participants) {
            // Skips repeated user ids so the IN clause lists each user once. contains scans the
            // list, so the cost is quadratic in the number of participants.
            if (!ids.contains(cp.getUserId())) ids.add(cp.getUserId());
        }

        return query(queryBuilder().where().in("userId", ids).prepare());
    }

    public void setAllUsersLastOnline() throws Exception {
        // The stamp is whole seconds since the epoch, so 1,500,000 ms becomes 1500.
        long time = System.currentTimeMillis() / 1000L;
        QueryBuilder<User, Long> userQueryBuilder = queryBuilder();
        Where<User, Long> where = userQueryBuilder.where();
        where.gt("last_online", 0);
        PreparedQuery<User> preparedQuery = userQueryBuilder.prepare();
        List<User> users = query(preparedQuery);
        for (User user : users) {
            user.setLastOnline(time);
            // Each user is updated with its own statement rather than inside a batch task.
            update(user);
        }
    }

}
