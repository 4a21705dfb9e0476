/*
 * Persists Guest rows keyed by a long id. It adds a batched bulk upsert, an insert that skips
 * guests already stored, and list lookups over the userId and guest_id columns.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.Guest;

public class GuestDao extends BaseDaoImpl<Guest, Long> {

    public GuestDao(ConnectionSource connectionSource, Class<Guest> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<Guest> getAll() throws Exception {
        return queryForAll();
    }

    public void deleteAll() throws Exception {
        delete(getAll());
    }

    public void createOrUpdate(final List<Guest> guests) throws Exception {
        // The whole list is saved inside one batch task, inserting unknown ids and updating known
        // ones.
        this.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (Guest guest : guests) {
                    createOrUpdate(guest);
                }
                return null;
            }
        });
    }

    /**
     * Inserts only when getGuestById finds no row. An existing guest is not updated with the new
     * values.
     */
    public void createIfNeeded(Guest guest) throws Exception {
        Guest dbGuest = this.getGuestById(guest.getId());
        if (dbGuest == null) {
            this.create(guest);
        }
    }

    public Guest getGuestById(long guestId) throws Exception {
        // Returns null when no guest has this id.
        return queryForId(guestId);
    }

    public List<Guest> getGuestsByUserId(List<Long> userIds) throws Exception {
        // Returns guests whose userId is any id in the list, through one IN clause.
        return query(queryBuilder().where().in("userId", userIds).prepare());
    }

    public List<Guest> getGuestsByIds(List<Long> ids) throws Exception {
        QueryBuilder<Guest, Long> queryBuilder = this.queryBuilder();
        Where<Guest, Long> where = queryBuilder.where();

        where.in("guest_id", ids);

        // Ids with no stored guest are simply missing from the result.
        return query(queryBuilder.prepare());
    }
}
