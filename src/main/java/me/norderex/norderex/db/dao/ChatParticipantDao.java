/*
 * Manages ChatParticipant rows, which link a chat_id to a participant id stored in
 * chat_participant_id, while the table's own key is an Integer. Lookups filter by chat, by
 * participant, or by both. getByChatId leaves out the current user by comparing against
 * CurrentUser's id at call time. The delete helpers reuse these lookups, fetching the matching
 * rows and then deleting them, so each one removes exactly what its matching get method returns.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.CurrentUser;

public class ChatParticipantDao extends BaseDaoImpl<ChatParticipant, Integer> {
    public ChatParticipantDao(ConnectionSource connectionSource, Class<ChatParticipant> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<ChatParticipant> getAll() throws Exception {
        return queryForAll();
    }

    public void deleteAll() throws Exception {
        delete(getAll());
    }

    public void createOrUpdate(final List<ChatParticipant> participants) throws Exception {
        // Saves every participant inside one batch task. Each row is matched by its Integer key
        // for the insert-or-update choice, not by the chat and participant pair.
        this.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (ChatParticipant cp : participants) {
                    createOrUpdate(cp);
                }
                return null;
            }
        });
    }

    /**
     * Uses only the chat id and user id of the given object, not its primary key, so any row for
     * that pair matches.
     */
    public List<ChatParticipant> getByParticipant(ChatParticipant cp) throws Exception {
        return getByIds(cp.getChatId(), cp.getUserId());
    }

    /**
     * Returns this participant's rows across all chats, since one participant can belong to many
     * chats.
     */
    public List<ChatParticipant> getByParticipantId(long participantId) throws Exception{
        QueryBuilder<ChatParticipant, Integer> builder = this.queryBuilder();
        builder.where().eq("chat_participant_id", participantId);
        return query(builder.prepare());
    }

    public List<ChatParticipant> getByIds(long chatId, long participantId) throws Exception {
        QueryBuilder<ChatParticipant, Integer> queryBuilder = this.queryBuilder();
        Where<ChatParticipant, Integer> where = queryBuilder.where();
        where.and(
                where.eq("chat_id", chatId),
                where.eq("chat_participant_id", participantId));
        return query(where.prepare());
    }

    /**
     * Combines chat_id equality with an IN over the list, limiting the result to the listed
     * participants of one chat.
     */
    public List<ChatParticipant> getByIds(long chatId, List<Long> participantsId) throws Exception {
        QueryBuilder<ChatParticipant, Integer> queryBuilder = this.queryBuilder();
        Where<ChatParticipant, Integer> where = queryBuilder.where();
        where.and(
                where.eq("chat_id", chatId),
                where.in("chat_participant_id", participantsId));
        return query(where.prepare());
    }

    /**
     * Needs CurrentUser to be set. The current user's own row is excluded, so for a two-person
     * chat this yields only the other participant.
     */
    public List<ChatParticipant> getByChatId(long chatId) throws Exception {
        QueryBuilder<ChatParticipant, Integer> queryBuilder = this.queryBuilder();
        Where<ChatParticipant, Integer> where = queryBuilder.where();
        where.and(
                where.eq("chat_id", chatId),
                where.ne("chat_participant_id", CurrentUser.getInstance().getId()));
        return query(where.prepare());
    }

    public List<ChatParticipant> getAllByChatId(long chatId) throws Exception {
        // Unlike getByChatId, this keeps the current user's row.
        return query(queryBuilder().where().eq("chat_id", chatId).prepare());
    }

    /**
     * Matches the listed participant ids across every chat, not within one chat.
     */
    public List<ChatParticipant> getByUserIds(List<Long> ids) throws Exception {
        QueryBuilder<ChatParticipant, Integer> queryBuilder = this.queryBuilder();
        Where<ChatParticipant, Integer> where = queryBuilder.where();
        where.in("chat_participant_id", ids);
        PreparedQuery<ChatParticipant> preparedQuery = queryBuilder.prepare();

        return query(preparedQuery);
    }

    public void deleteByParticipant(ChatParticipant cp) throws Exception {
        for (ChatParticipant dbCp : getByParticipant(cp)) {
            delete(dbCp);
        }
    }

    /**
     * Deletes pair by pair through the single-id overload, so the lookups run once per id in the
     * list.
     */
    public void deleteByIds(long chatId, List<Long> participantsId) throws  Exception{
        for (Long participant : participantsId)
            deleteByIds(chatId, participant.longValue());
    }

    /**
     * Removes every row that getByIds returns for this chat and user pair.
     */
    public void deleteByIds(long chatId, long userId) throws  Exception{
        for(ChatParticipant deletedParticipant : getByIds(chatId, userId))
            delete(deletedParticipant);

        delete(getByIds(chatId, userId));
    }

    /**
     * The scope follows getByChatId, so the current user's own participant row in this chat is not
     * removed.
     */
    public void deleteByChatId(long chatId) throws Exception{
        for(ChatParticipant participant : getByChatId(chatId))
            delete(participant);

        delete(getByChatId(chatId));
    }
}
