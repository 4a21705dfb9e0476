/*
 * Persists Chat rows keyed by a long chat id through ORMLite. It adds a bulk upsert run as one
 * batch task, plus lookups by a single id and by a list of ids over the chat_id column.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.Chat;

public class ChatDao extends BaseDaoImpl<Chat, Long> {

    public ChatDao(ConnectionSource connectionSource, Class<Chat> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<Chat> getAll() throws Exception {
        return queryForAll();
    }

    public void deleteAll() throws Exception {
        delete(getAll());
    }

    public void createOrUpdate(final List<Chat> chats) throws Exception {
        // All chats in the list are saved inside one batch task. Each one is inserted or updated
        // depending on whether its id already exists.
        this.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (Chat chat : chats) {
                    createOrUpdate(chat);
                }
                return null;
            }
        });
    }

    public Chat getChatById(long chatId) throws Exception {
        // Returns null when the chat is not stored.
        return queryForId(chatId);
    }

    /**
     * Uses one IN clause, so ids with no stored chat are simply absent. The result can be shorter
     * than the input and comes back in database order.
     */
    public List<Chat> getChatsByIds(List<Long> ids) throws Exception {
        QueryBuilder<Chat, Long> queryBuilder = this.queryBuilder();
        Where<Chat, Long> where = queryBuilder.where();
        where.in("chat_id", ids);
        PreparedQuery<Chat> preparedQuery = queryBuilder.prepare();

        return query(preparedQuery);
    }
}
