/*
 * Provides ORMLite data access for SupportMessage rows keyed by a Long id. It reads, upserts in
 * batches, looks up messages by id or by support_ticket_id, and deletes either all messages or the
 * messages of one ticket.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.SupportMessage;

public class SupportMessageDao extends BaseDaoImpl<SupportMessage, Long> {

    public SupportMessageDao(ConnectionSource source, Class<SupportMessage> dataClass) throws Exception {
        super(source, dataClass);
    }

    public List<SupportMessage> getAll() throws Exception {
        return queryForAll();
    }

    /**
     * deleteAll loads every message before deleting it, while deleteAllByTicketId does not.
     */
    public void deleteAll() throws Exception {
        delete(getAll());
    }

    public void deleteAllByTicketId(long ticketId) throws Exception {
        // A DeleteBuilder issues one DELETE ... WHERE support_ticket_id = ? statement without
        // loading any rows.
        DeleteBuilder<SupportMessage, Long> delete = deleteBuilder();
        delete.where().eq("support_ticket_id", ticketId);
        delete(delete.prepare());
    }

    public void createOrUpdate(final List<SupportMessage> messages) throws Exception {
        // The per-message upserts share one batch task, so a failure in any of them is thrown out
        // of this method.
        callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (SupportMessage message : messages) {
                    createOrUpdate(message);
                }
                return null;
            }
        });
    }

    public List<SupportMessage> getMessagesByIds(List<Long> messageIds) throws Exception {

        QueryBuilder<SupportMessage, Long> query = queryBuilder();
        // Message ids are matched through a single IN clause on "support_message_id".
        query.where().in("support_message_id", messageIds);
        PreparedQuery<SupportMessage> prepared = query.prepare();
        return query(prepared);
    }

    public List<SupportMessage> getMessagesByTicketId(long ticketId) throws Exception {

        // queryForEq is a shorthand equality filter on the same support_ticket_id column that
        // deleteAllByTicketId targets.
        return queryForEq("support_ticket_id", ticketId);
    }

}
