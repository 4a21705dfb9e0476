package me.norderex.norderex.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A support ticket topic, as listed by the server for the app's language.
 */
@DatabaseTable(tableName = "support_topics")
public class SupportTopic {

    @DatabaseField(id = true, columnName = "support_topic_id")
    private long id;

    @DatabaseField
    private String title;

    public SupportTopic() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
