/*
 * Reads and writes Attachment rows keyed by a long id through ORMLite's base DAO. On top of that
 * it adds a bulk save, an insert that only runs when the attachment is absent, and lookups by
 * lists of ids over the attachment_id, support_message_id and chat_message_id columns. Each list
 * lookup builds a single IN clause, so the caller's list decides which rows come back and in no
 * particular order.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.Attachment;

public class AttachmentDao extends BaseDaoImpl<Attachment, Long> {

    public AttachmentDao(ConnectionSource connectionSource, Class<Attachment> dataClass) throws Exception {
        super(connectionSource, dataClass);
    }

    public List<Attachment> getAll() throws Exception {
        return queryForAll();
    }

    public void deleteAll() throws Exception {
        // Loads every row first and then deletes that list, so the delete costs one full query
        // before it runs.
        delete(getAll());
    }

    public void createOrUpdate(final List<Attachment> attachments) throws Exception {
        // Running the loop inside callBatchTasks lets ORMLite apply the per-item saves as one
        // batch. Each createOrUpdate inserts when the id is not yet stored and updates otherwise.
        this.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (Attachment attachment : attachments) {
                    createOrUpdate(attachment);
                }
                return null;
            }
        });
    }

    public void createIfNeeded(Attachment attachment) throws Exception {
        Attachment databaseAttachment = this.getAttachmentById(attachment.getId());
        if (databaseAttachment == null) {
            // Local sizes are reset to zero only on first insert. An attachment that is already
            // stored is left untouched, sizes included.
            attachment.setLocalSizes(0,0);
            this.create(attachment);
        }
    }

    public Attachment getAttachmentById(long attachmentId) throws Exception {
        // Returns null when no row has this id.
        return queryForId(attachmentId);
    }

    public List<Attachment> getAttachmentsBySupportMessagesId(List<Long> supportMessageIds) throws  Exception{
        // Matches attachments whose support_message_id is any id in the list.
        return query(queryBuilder().where().in("support_message_id", supportMessageIds).prepare());
    }

    public List<Attachment> getAttachmentsByChatMessagesId(List<Long> chatMessageIds) throws  Exception{
        QueryBuilder<Attachment, Long> queryBuilder = this.queryBuilder();
        Where<Attachment, Long> where = queryBuilder.where();
        where.in("chat_message_id", chatMessageIds);
        // Returns every attachment whose chat_message_id is in the list. Several attachments can
        // share one message.
        return query(queryBuilder.prepare());
    }

    public List<Attachment> getAttachmentsByIds(List<Long> ids) throws  Exception{
        QueryBuilder<Attachment, Long> queryBuilder = this.queryBuilder();
        Where<Attachment, Long> where = queryBuilder.where();
        where.in("attachment_id", ids);

        return query(queryBuilder.prepare());
    }
}
