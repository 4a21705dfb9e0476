/*
 * Persists ChatMessage rows keyed by a long id and serves them per chat. After each chat query the
 * result is sorted in memory with ChatMessage.ChatMessagesComparator. The per-chat and per-user
 * deletions go through DeleteBuilder statements and deleteMessageById goes by primary key, so
 * these remove rows without loading them first. deleteAll, by contrast, loads everything and then
 * deletes that list.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.ChatMessage;

public class ChatMessageDao extends BaseDaoImpl<ChatMessage, Long> {

    public ChatMessageDao(ConnectionSource connectionSource, Class<ChatMessage> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<ChatMessage> getAll() throws Exception {
        return queryForAll();
    }

    public void deleteAll() throws Exception {
        delete(getAll());
    }

    public void deleteAllByChatId(long chatId) throws Exception{
        // Removes every message of the chat in one DELETE statement.
        DeleteBuilder<ChatMessage, Long> builder = this.deleteBuilder();
        builder.where().eq("chat_id", chatId);
        this.delete(builder.prepare());
    }

    public void deleteByChatIdAndUserId(long chatId, long userId) throws Exception{
        DeleteBuilder<ChatMessage, Long> builder = this.deleteBuilder();
        // Filters on the column names chat_id and userId exactly as written, and both must match
        // for a row to be removed.
        builder.where().eq("chat_id", chatId).and().eq("userId", userId);
        this.delete(builder.prepare());
    }

    public void createOrUpdate(final List<ChatMessage> messages) throws Exception {
        // Saves the whole list inside one batch task, inserting new ids and updating known ones.
        this.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (ChatMessage message : messages) {
                    createOrUpdate(message);
                }
                return null;
            }
        });
    }

    public List<ChatMessage> getMessagesByIds(List<Long> ids) throws Exception {
        QueryBuilder<ChatMessage, Long> queryBuilder = this.queryBuilder();
        Where<ChatMessage, Long> where = queryBuilder.where();
        where.in("chat_message_id", ids);

        return query(queryBuilder.prepare());
    }

    public ChatMessage getMessageById(long messageId) throws Exception {
        return queryForId(messageId);
    }

    public void deleteMessageById(long messageId) throws Exception{
        this.deleteById(messageId);
    }


    public List<ChatMessage> getMessagesByChatId(long chatId) throws Exception {
        List<ChatMessage> chatMessages = queryForEq("chat_id", chatId);
        // queryForEq returns rows in database order, so the list is sorted in place here to give
        // callers the comparator's order.
        Collections.sort(chatMessages, new ChatMessage.ChatMessagesComparator());
        return chatMessages;
    }

    public List<ChatMessage> getMessagesByChatId(long chatId, long minMessageId) throws Exception {
        QueryBuilder<ChatMessage, Long> queryBuilder = this.queryBuilder();
        Where<ChatMessage, Long> where = queryBuilder.where();
        where.eq("chat_id", chatId).and().ge("chat_message_id", minMessageId);
        PreparedQuery<ChatMessage> preparedQuery = queryBuilder.prepare();
        List<ChatMessage> chatMessages = query(preparedQuery);

        Collections.sort(chatMessages, new ChatMessage.ChatMessagesComparator());
        return chatMessages;
    }

    /**
     * Looks up by the given message id, so the caller must pass the id of the chat's last message.
     * The result is null when no such row exists.
     */
    public ChatMessage getLastMessageOfChat(long messageId) throws Exception {
        return queryForId(messageId);
    }
}
