/*
 * Provides ORMLite data access for SupportTopic rows keyed by a Long id: it reads all topics,
 * deletes all topics, and upserts a list of topics in one batch.
 */
package me.norderex.norderex.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;
import java.util.concurrent.Callable;

import me.norderex.norderex.entity.SupportTopic;

public class SupportTopicDao extends BaseDaoImpl<SupportTopic, Long> {

    public SupportTopicDao(ConnectionSource source, Class<SupportTopic> data) throws Exception {
        super(source, data);
    }

    public List<SupportTopic> getAll() throws Exception {
        return queryForAll();
    }

    public void deleteAll() throws Exception {
        // All topics are loaded before being deleted.
        delete(getAll());
    }

    public void createOrUpdate(final List<SupportTopic> topics) throws Exception {
        // Each topic is inserted or updated through the inherited single-entity createOrUpdate,
        // inside one batch task.
        callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (SupportTopic topic : topics) {
                    createOrUpdate(topic);
                }
                return null;
            }
        });
    }

}
