/*
 * Provides ORMLite data access for SupportTicket rows keyed by a Long id. It offers full reads and
 * deletes, batched upserts, and lookups by ticket id, by a list of ids or by owning user id.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.SupportTicket;

public class SupportTicketDao extends BaseDaoImpl<SupportTicket, Long> {

    public SupportTicketDao(ConnectionSource source, Class<SupportTicket> data) throws Exception {
        super(source, data);
    }

    public List<SupportTicket> getAll() throws Exception {
        return queryForAll();
    }

    public void deleteAll() throws Exception {
        // Every ticket is loaded first and then deleted by entity.
        delete(getAll());
    }

    public void createOrUpdate(final List<SupportTicket> tickets) throws Exception {
        // Groups the upserts into one batch task, and an exception from any ticket propagates to
        // the caller.
        callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (SupportTicket ticket : tickets) {
                    createOrUpdate(ticket);
                }
                return null;
            }
        });
    }

    public List<SupportTicket> getTicketsByIds(List<Long> ticketIds) throws  Exception {

        QueryBuilder<SupportTicket, Long> query = queryBuilder();
        // Ticket ids are matched through one IN clause on "support_ticket_id".
        query.where().in("support_ticket_id", ticketIds);
        PreparedQuery<SupportTicket> prepared = query.prepare();
        return query(prepared);
    }

    public List<SupportTicket> getByUserId(long id) throws Exception {
        QueryBuilder<SupportTicket, Long> query = queryBuilder();
        // Returns every ticket whose "userId" column equals the given id, or an empty list when
        // none does.
        query.where().eq("userId", id);
        PreparedQuery<SupportTicket> prepared = query.prepare();
        return query(prepared);
    }

    public SupportTicket getTicketById(long ticketId) throws Exception {
        return queryForId(ticketId);
    }

}
