/*
 * Stores a photo attachment for a chat or support message through ORMLite and converts it to and
 * from JSON. The server size (width, height) and the size already held on the device (localWidth,
 * localHeight) are kept apart. The load methods compare them to decide whether to ask
 * AttachmentClient for a bigger copy, and isMaxPhotoLoaded reports when the local copy has caught
 * up.
 */
package me.norderex.norderex.entity;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.norderex.norderex.socket.AttachmentClient;
import me.norderex.norderex.utils.Utils;

import org.json.JSONObject;

@DatabaseTable(tableName = "Attachments")
public class Attachment {

    /**
     * JSON keys for the local size; toJSONObject writes them and the JSON constructor reads them
     * back, so a round trip keeps the device-side dimensions.
     */
    private static final String LOCAL_WIDTH = "LOCAL_WIDTH";
    private static final String LOCAL_HEIGHT = "LOCAL_HEIGHT";

    @DatabaseField(canBeNull = false, columnName = "attachment_id", id = true)
    private long id;
    @DatabaseField(columnName = "chat_message_id")
    private long chatMessageId;
    @DatabaseField(columnName = "support_message_id")
    private long supportMessageId;
    @DatabaseField
    private int width;
    @DatabaseField
    private int height;
    @DatabaseField
    private int localWidth;
    @DatabaseField
    private int localHeight;
    @DatabaseField
    private String photo;
    @DatabaseField
    private String photoUrl;

    public Attachment() {
    }

    /**
     * isNull is true for missing keys as well as JSON null, so any absent field keeps its default
     * (0 or null) instead of throwing; a present value of the wrong type still throws.
     */
    public Attachment(JSONObject response) throws Exception {
        if (!response.isNull("id")) {
            setId(response.getLong("id"));
        }
        if (!response.isNull("chat_message_id")) {
            setChatMessageId(response.getLong("chat_message_id"));
        }
        if (!response.isNull("support_message_id")) {
            setSupportMessageId(response.getLong("support_message_id"));
        }
        if (!response.isNull("width")) {
            setWidth(response.getInt("width"));
        }
        if (!response.isNull("height")) {
            setHeight(response.getInt("height"));
        }
        if (!response.isNull("photo")) {
            setPhoto(response.getString("photo"));
        }
        if (!response.isNull("photo_url")) {
            setPhotoUrl(response.getString("photo_url"));
        }
        if (!response.isNull(LOCAL_WIDTH)) {
            setLocalWidth(response.getInt(LOCAL_WIDTH));
        }
        if (!response.isNull(LOCAL_HEIGHT)) {
            setLocalHeight(response.getInt(LOCAL_HEIGHT));
        }
    }

    public JSONObject toJSONObject() {
        // A null photo or photoUrl leaves its key out, which the constructor reads back as null;
        // if any put fails the method returns null rather than a partial object, so callers must
        // check.
        JSONObject attachment = new JSONObject();
        try {
            attachment.put("id", id);
            attachment.put("chat_message_id", chatMessageId);
            attachment.put("support_message_id", supportMessageId);
            attachment.put("width", width);
            attachment.put("height", height);
            attachment.put("photo", photo);
            attachment.put("photo_url", photoUrl);
            attachment.put(LOCAL_WIDTH, localWidth);
            attachment.put(LOCAL_HEIGHT, localHeight);
        } catch (Exception e) {
            e.printStackTrace();
            attachment = null;
        }
        return attachment;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSupportMessageId() {
        return supportMessageId;
    }

    public void setSupportMessageId(long supportMessageId) {
        this.supportMessageId = supportMessageId;
    }

    public long getChatMessageId() {
        return chatMessageId;
    }

    public void setChatMessageId(long chatMessageId) {
        this.chatMessageId = chatMessageId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLocalWidth() {
        return localWidth;
    }

    public void setLocalWidth(int localWidth) {
        this.localWidth = localWidth;
    }

    public int getLocalHeight() {
        return localHeight;
    }

    public void setLocalHeight(int localHeight) {
        this.localHeight = localHeight;
    }

    public void setLocalSizes(int localWidth, int localHeight) {
        setLocalWidth(localWidth);
        setLocalHeight(localHeight);
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Asks for a download only when the requested width exceeds the stored width; e.g. localWidth
     * 300 with width 600 loads, width 200 does not. Height is passed on but not compared.
     */
    public void loadSmallPhoto(int width, int height) {
        if (width > localWidth) {
            AttachmentClient.getInstance().load(this, width, height);
        }
    }

    public void loadMaxPhoto() {
        Log.e("Attachment", "Width = " + width + ", localWidth = " + localWidth);
        // The target is twice the screen width, with the server aspect ratio kept; e.g. screen 720
        // gives 1440, and a 1000x500 photo gives 1440/1000*500 = 720. The locals shadow the
        // fields, which is why the fields are read through this.
        int width = 2 * Utils.getScreenWidth();
        int height = (int)((double)width / this.width * this.height);
        if (width > localWidth) {
            AttachmentClient.getInstance().load(this, width, height);
        }
    }

    /**
     * True once the local copy is at least the server size in both directions; e.g. server 800x600
     * with local 800x400 is still false.
     */
    public boolean isMaxPhotoLoaded() {
        return width <= localWidth && height <= localHeight;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
