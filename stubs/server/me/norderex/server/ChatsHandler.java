package me.norderex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Server replacement: chat:* requests and their pushes. */
public class ChatsHandler implements Handler {
    static final int TEXT = 0, JOIN = 1, LEAVE = 2, BAN = 3;
    static final int PAGE = 30;

    /** A private (no title), group (title) or marker (markerId) chat. */
    static final class Chat {
        long id;
        long creatorId;
        String title;
        long markerId;
        final Set<Long> members = new LinkedHashSet<>();
        final Set<Long> banned = new HashSet<>();
        /** Users who deleted a private chat; it shows again on the next message. */
        final Set<Long> hidden = new HashSet<>();

        boolean isPrivate() {
            return markerId == 0 && (title == null || title.isEmpty());
        }

        boolean isGroup() {
            return markerId == 0 && !isPrivate();
        }
    }

    static final class Message {
        long id;
        long chatId;
        long userId;
        String text = "";
        int type;
        long created;
        long updated;
        boolean deleted;
        final Set<Long> readBy = new HashSet<>();
        final List<String> photos = new ArrayList<>();
        final List<Long> attachmentIds = new ArrayList<>();
    }

    private final Server server;
    private final Map<Long, Chat> chats = new LinkedHashMap<>();
    private final Map<Long, Message> messages = new LinkedHashMap<>();
    private long nextChatId = 1;
    private long nextMessageId = 1;

    public ChatsHandler(Server server) {
        this.server = server;
    }

    @Override
    public JsonObject handle(Session session, String type, JsonObject params) throws ServerError {
        long me = session.userId;
        switch (type) {
            case "chat:create:private":
                return createPrivate(me, params);
            case "chat:create:group":
                return createGroup(me, params);
            case "chat:create:marker":
                return createMarkerChat(me, params);
            case "chat:list":
                return Params.has(params, "id") ? page(me, params) : list(me, params);
            case "chat:title":
                return title(me, params);
            case "chat:delete":
                return delete(me, params);
            case "chat:participants:add":
                return addParticipants(me, params);
            case "chat:participants:remove":
                return removeParticipants(me, params);
            case "chat:participants:ban":
                return ban(me, params);
            case "chat:messages:send":
                return send(me, params);
            case "chat:messages:read":
                return read(me, params);
            case "chat:messages:delete":
                return deleteMessage(me, params);
            case "chat:messages:typing": {
                Chat chat = memberChat(me, params);
                JsonObject push = new JsonObject();
                push.addProperty("type", "chat:messages:typing");
                push.addProperty("id", chat.id);
                push.addProperty("user_id", me);
                for (long other : chat.members) {
                    if (other != me && server.isOnline(other)) {
                        server.push(other, push);
                    }
                }
                return null;
            }
            default:
                throw new ServerError("error_invalid_behavior");
        }
    }

    /*
        Chats
     */

    private JsonObject createPrivate(long me, JsonObject params) throws ServerError {
        long other = Params.lng(params, "id", 0);
        if (other == me || !server.accounts().exists(other) || server.accounts().isBlocked(other, me)) {
            throw new ServerError("error_invalid_behavior");
        }
        Chat chat = null;
        for (Chat c : chats.values()) {
            if (c.isPrivate() && c.members.contains(me) && c.members.contains(other)) {
                chat = c;
            }
        }
        if (chat == null) {
            chat = newChat(me, null, 0);
            chat.members.add(me);
            chat.members.add(other);
        }
        chat.hidden.remove(me);
        return chatReply(chat, me);
    }

    private JsonObject createGroup(long me, JsonObject params) throws ServerError {
        Set<Long> ids = new LinkedHashSet<>();
        for (String key : new String[]{"id", "user_ids"}) {
            for (JsonElement e : Params.array(params, key)) {
                long id = e.getAsLong();
                if (id != me && server.accounts().exists(id) && !server.accounts().isBlocked(id, me)) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty()) {
            throw new ServerError("error_invalid_behavior");
        }
        String title = Params.str(params, "title");
        if (Params.empty(title)) {
            List<String> names = new ArrayList<>();
            names.add(server.accounts().displayName(me));
            for (long id : ids) {
                names.add(server.accounts().displayName(id));
            }
            title = String.join(", ", names);
        }
        Chat chat = newChat(me, title.trim(), 0);
        chat.members.add(me);
        chat.members.addAll(ids);
        for (long id : ids) {
            pushChat(id, "chat:create:group", chat);
        }
        return chatReply(chat, me);
    }

    private JsonObject createMarkerChat(long me, JsonObject params) throws ServerError {
        long markerId = Params.lng(params, "id", 0);
        MarkersHandler markers = server.markers();
        if (!markers.canSee(markerId, me)) {
            throw new ServerError("error_invalid_behavior");
        }
        Chat chat = markerChat(markerId);
        if (chat == null) {
            long owner = markers.ownerOf(markerId);
            chat = newChat(owner, null, markerId);
            chat.members.add(owner);
        }
        if (!chat.banned.contains(me)) {
            chat.members.add(me);
        }
        return chatReply(chat, me);
    }

    private JsonObject list(long me, JsonObject params) {
        boolean markersOnly = Params.has(params, "markers_only") && params.get("markers_only").getAsBoolean();
        JsonArray chatList = new JsonArray();
        JsonArray lastMessages = new JsonArray();
        for (Chat chat : chats.values()) {
            if ((chat.markerId > 0) != markersOnly || !sees(chat, me) || chat.hidden.contains(me)) {
                continue;
            }
            chatList.add(chatJson(chat, me));
            Message last = null;
            for (Message m : messages.values()) {
                if (m.chatId == chat.id && !m.deleted) {
                    last = m;
                }
            }
            if (last != null) {
                lastMessages.add(messageJson(last, me));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("chats", chatList);
        reply.add("messages", lastMessages);
        reply.addProperty("markers_only", markersOnly);
        return reply;
    }

    /** One chat's newest messages, or those below min_id. */
    private JsonObject page(long me, JsonObject params) throws ServerError {
        Chat chat = chats.get(Params.lng(params, "id", 0));
        if (chat == null || !sees(chat, me)) {
            throw new ServerError("error_invalid_behavior");
        }
        long below = Params.lng(params, "min_id", 0);
        List<Message> all = chatMessages(chat.id);
        List<Message> page = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Message m = all.get(i);
            if (below <= 0 || m.id < below) {
                page.add(0, m);
            }
        }
        JsonArray list = new JsonArray();
        for (Message m : page) {
            list.add(messageJson(m, me));
        }
        JsonArray chatList = new JsonArray();
        chatList.add(chatJson(chat, me));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", chat.id);
        reply.add("chats", chatList);
        reply.addProperty("min_id", all.isEmpty() ? 0 : all.get(0).id);
        reply.add("messages", list);
        return reply;
    }

    private JsonObject title(long me, JsonObject params) throws ServerError {
        Chat chat = memberChat(me, params);
        String title = Params.str(params, "title");
        if (!chat.isGroup() || Params.empty(title)) {
            throw new ServerError("error_invalid_behavior");
        }
        chat.title = title.trim();
        JsonObject reply = new JsonObject();
        reply.addProperty("id", chat.id);
        reply.addProperty("title", chat.title);
        pushToOthers(chat, me, "chat:title", reply);
        return reply;
    }

    /** A private chat is hidden for me until its next message; I leave a group or marker chat. */
    private JsonObject delete(long me, JsonObject params) throws ServerError {
        Chat chat = chats.get(Params.lng(params, "id", 0));
        if (chat == null || !sees(chat, me)) {
            throw new ServerError("error_invalid_behavior");
        }
        if (chat.isPrivate()) {
            chat.hidden.add(me);
        } else if (chat.members.contains(me)) {
            leave(chat, Collections.singletonList(me), me);
        } else {
            chat.banned.remove(me);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", chat.id);
        return reply;
    }

    private JsonObject addParticipants(long me, JsonObject params) throws ServerError {
        Chat chat = memberChat(me, params);
        if (!chat.isGroup()) {
            throw new ServerError("error_invalid_behavior");
        }
        List<Long> added = new ArrayList<>();
        for (JsonElement e : Params.array(params, "user_ids")) {
            long id = e.getAsLong();
            if (!chat.members.contains(id) && server.accounts().exists(id) && !server.accounts().isBlocked(id, me)) {
                chat.banned.remove(id);
                chat.members.add(id);
                added.add(id);
            }
        }
        JsonArray users = new JsonArray();
        List<Message> joins = new ArrayList<>();
        for (long id : added) {
            users.add(server.accounts().userJson(id, me));
            joins.add(systemMessage(chat, id, JOIN));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", chat.id);
        reply.add("users", users);
        for (long member : chat.members) {
            if (member == me || added.contains(member)) {
                continue;
            }
            JsonObject push = new JsonObject();
            push.addProperty("type", "chat:participants:add");
            push.addProperty("id", chat.id);
            JsonArray seen = new JsonArray();
            for (long id : added) {
                seen.add(server.accounts().userJson(id, member));
            }
            push.add("users", seen);
            server.push(member, push);
        }
        // the added learn of the chat from the join line: the app fetches the page of a chat it does not know
        pushMessages(chat, joins, 0);
        return reply;
    }

    private JsonObject removeParticipants(long me, JsonObject params) throws ServerError {
        Chat chat = memberChat(me, params);
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : Params.array(params, "user_ids")) {
            long id = e.getAsLong();
            if (chat.members.contains(id) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        boolean onlyMe = ids.size() == 1 && ids.get(0) == me;
        if (ids.isEmpty() || chat.isPrivate() || (!onlyMe && chat.creatorId != me)) {
            throw new ServerError("error_invalid_behavior");
        }
        leave(chat, ids, me);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", chat.id);
        JsonArray removed = new JsonArray();
        for (long id : ids) {
            removed.add(id);
        }
        reply.add("user_ids", removed);
        return reply;
    }

    /** Removes users: LEAVE messages and a participants:remove push to those who stay, chat:delete to those removed by another. */
    private void leave(Chat chat, List<Long> ids, long me) {
        List<Message> leaves = new ArrayList<>();
        for (long id : ids) {
            chat.members.remove(id);
            leaves.add(systemMessage(chat, id, LEAVE));
        }
        JsonObject push = new JsonObject();
        push.addProperty("id", chat.id);
        JsonArray removed = new JsonArray();
        for (long id : ids) {
            removed.add(id);
        }
        push.add("user_ids", removed);
        pushToOthers(chat, me, "chat:participants:remove", push);
        for (long id : ids) {
            if (id != me) {
                JsonObject gone = new JsonObject();
                gone.addProperty("type", "chat:delete");
                gone.addProperty("id", chat.id);
                server.push(id, gone);
            }
        }
        pushMessages(chat, leaves, me);
        if (chat.members.isEmpty() && chat.banned.isEmpty()) {
            chats.remove(chat.id);
        }
    }

    private JsonObject ban(long me, JsonObject params) throws ServerError {
        Chat chat = memberChat(me, params);
        long target = Params.lng(params, "user_id", 0);
        if (chat.isPrivate() || chat.creatorId != me || target == me || !chat.members.contains(target)) {
            throw new ServerError("error_invalid_behavior");
        }
        chat.members.remove(target);
        chat.banned.add(target);
        for (Message m : messages.values()) {
            if (m.chatId == chat.id && m.userId == target) {
                m.deleted = true;
            }
        }
        Message banMessage = systemMessage(chat, target, BAN);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", chat.id);
        reply.addProperty("user_id", target);
        pushToOthers(chat, me, "chat:participants:ban", reply);
        JsonObject push = new JsonObject();
        push.addProperty("type", "chat:participants:ban");
        push.addProperty("id", chat.id);
        push.addProperty("user_id", target);
        server.push(target, push);
        pushMessages(chat, Collections.singletonList(banMessage), me);
        // the banning user gets the ban line after the reply, which clears the banned user's messages
        server.later(() -> {
            JsonObject line = new JsonObject();
            line.addProperty("type", "chat:messages:send");
            JsonArray list = new JsonArray();
            list.add(messageJson(banMessage, me));
            line.add("messages", list);
            server.push(me, line);
        }, 0);
        return reply;
    }

    /*
        Messages
     */

    private JsonObject send(long me, JsonObject params) throws ServerError {
        Chat chat = memberChat(me, params);
        if (chat.isPrivate()) {
            for (long other : chat.members) {
                if (other != me && server.accounts().isBlocked(other, me)) {
                    throw new ServerError("error_invalid_behavior");
                }
            }
        }
        String text = Params.str(params, "text");
        JsonArray attachments = Params.array(params, "attachments");
        if (Params.empty(text) && attachments.size() == 0) {
            throw new ServerError("error_invalid_behavior");
        }
        Message m = newMessage(chat, me, TEXT, text == null ? "" : text);
        m.readBy.add(me);
        for (JsonElement e : attachments) {
            String name = server.photos().saveBase64(e.getAsString());
            if (name != null) {
                m.photos.add(name);
                m.attachmentIds.add(server.photos().newAttachmentId());
            }
        }
        chat.hidden.clear();

        for (long other : chat.members) {
            if (other != me) {
                JsonObject push = new JsonObject();
                push.addProperty("type", "chat:messages:send");
                JsonArray list = new JsonArray();
                list.add(messageJson(m, other));
                push.add("messages", list);
                server.push(other, push);
                server.pushBadge(other);
            }
        }
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(messageJson(m, me));
        reply.add("messages", list);
        return reply;
    }

    /** Marks the others' messages read by me; their authors get read receipts. */
    private JsonObject read(long me, JsonObject params) throws ServerError {
        Chat chat = chats.get(Params.lng(params, "id", 0));
        if (chat == null || !sees(chat, me)) {
            throw new ServerError("error_invalid_behavior");
        }
        long now = server.now();
        JsonArray marked = new JsonArray();
        Map<Long, JsonArray> receipts = new LinkedHashMap<>();
        for (Message m : chatMessages(chat.id)) {
            if (m.userId == me || m.readBy.contains(me)) {
                continue;
            }
            boolean firstReader = m.readBy.size() <= 1;
            m.readBy.add(me);
            m.updated = now;
            JsonObject mark = new JsonObject();
            mark.addProperty("id", m.id);
            mark.addProperty("when_updated", m.updated);
            marked.add(mark);
            if (firstReader && m.type == TEXT) {
                receipts.computeIfAbsent(m.userId, k -> new JsonArray()).add(mark);
            }
        }
        for (Map.Entry<Long, JsonArray> e : receipts.entrySet()) {
            JsonObject push = new JsonObject();
            push.addProperty("type", "chat:messages:read");
            push.add("messages", e.getValue());
            server.push(e.getKey(), push);
        }
        JsonObject reply = new JsonObject();
        reply.add("messages", marked);
        return reply;
    }

    private JsonObject deleteMessage(long me, JsonObject params) throws ServerError {
        Message m = messages.get(Params.lng(params, "id", 0));
        Chat chat = m == null ? null : chats.get(m.chatId);
        if (m == null || m.deleted || chat == null || !sees(chat, me) || (m.userId != me && chat.creatorId != me)) {
            throw new ServerError("error_invalid_behavior");
        }
        m.deleted = true;
        m.updated = server.now();
        JsonObject reply = new JsonObject();
        reply.addProperty("id", m.id);
        pushToOthers(chat, me, "chat:messages:delete", reply);
        return reply;
    }

    /*
        Counters asked by the server core
     */

    /** Unread messages of others in the user's private and group chats. */
    public int unreadMessages(long userId) {
        return unread(userId, false);
    }

    /** Unread messages of others in the marker discussions the user takes part in. */
    public int unreadDiscussions(long userId) {
        return unread(userId, true);
    }

    private int unread(long userId, boolean markerChats) {
        int count = 0;
        for (Message m : messages.values()) {
            Chat chat = chats.get(m.chatId);
            if (chat == null || (chat.markerId > 0) != markerChats || !chat.members.contains(userId) || chat.hidden.contains(userId)) {
                continue;
            }
            if (!m.deleted && m.userId != userId && !m.readBy.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    /*
        Helpers
     */

    private Chat newChat(long creatorId, String title, long markerId) {
        Chat chat = new Chat();
        chat.id = nextChatId++;
        chat.creatorId = creatorId;
        chat.title = title;
        chat.markerId = markerId;
        chats.put(chat.id, chat);
        return chat;
    }

    private Chat markerChat(long markerId) {
        for (Chat c : chats.values()) {
            if (c.markerId == markerId) {
                return c;
            }
        }
        return null;
    }

    private Message newMessage(Chat chat, long userId, int type, String text) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.chatId = chat.id;
        m.userId = userId;
        m.type = type;
        m.text = text;
        m.created = server.now();
        m.updated = m.created;
        messages.put(m.id, m);
        return m;
    }

    /** JOIN/LEAVE/BAN of a user; counted as read by everyone. */
    private Message systemMessage(Chat chat, long userId, int type) {
        Message m = newMessage(chat, userId, type, "");
        m.readBy.addAll(chat.members);
        m.readBy.addAll(chat.banned);
        m.readBy.add(userId);
        return m;
    }

    private List<Message> chatMessages(long chatId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.chatId == chatId && !m.deleted) {
                list.add(m);
            }
        }
        return list;
    }

    /** Members and banned users see the chat. */
    private static boolean sees(Chat chat, long userId) {
        return chat.members.contains(userId) || chat.banned.contains(userId);
    }

    private Chat memberChat(long me, JsonObject params) throws ServerError {
        Chat chat = chats.get(Params.lng(params, "id", 0));
        if (chat == null || !chat.members.contains(me)) {
            throw new ServerError("error_invalid_behavior");
        }
        return chat;
    }

    private JsonObject chatReply(Chat chat, long viewerId) {
        JsonObject reply = new JsonObject();
        reply.add("chat", chatJson(chat, viewerId));
        return reply;
    }

    private void pushChat(long userId, String type, Chat chat) {
        JsonObject push = chatReply(chat, userId);
        push.addProperty("type", type);
        server.push(userId, push);
    }

    /** Sends a copy of keys with "type" to every member but me. */
    private void pushToOthers(Chat chat, long me, String type, JsonObject keys) {
        for (long member : chat.members) {
            if (member != me) {
                JsonObject push = new JsonObject();
                push.addProperty("type", type);
                for (Map.Entry<String, JsonElement> e : keys.entrySet()) {
                    push.add(e.getKey(), e.getValue());
                }
                server.push(member, push);
            }
        }
    }

    /** Pushes one chat's messages to its members (but not to except). */
    private void pushMessages(Chat chat, Collection<Message> list, long except) {
        if (list.isEmpty()) {
            return;
        }
        for (long member : chat.members) {
            if (member == except) {
                continue;
            }
            JsonObject push = new JsonObject();
            push.addProperty("type", "chat:messages:send");
            JsonArray array = new JsonArray();
            for (Message m : list) {
                array.add(messageJson(m, member));
            }
            push.add("messages", array);
            server.push(member, push);
        }
    }

    private JsonObject chatJson(Chat chat, long viewerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", chat.id);
        o.addProperty("user_id", chat.creatorId);
        // always present: the app matches search words against the title ("" for a private chat)
        o.addProperty("title", chat.isPrivate() || chat.title == null ? "" : chat.title);
        if (chat.markerId > 0) {
            JsonObject marker = server.markers().markerJson(chat.markerId, viewerId);
            if (marker == null) {
                marker = new JsonObject();
                marker.addProperty("id", chat.markerId);
            }
            o.add("marker", marker);
            // the app reads a chat without a title as private: a marker chat is titled by its marker's text
            String text = marker.has("text") ? marker.get("text").getAsString() : "";
            o.addProperty("title", text.isEmpty() ? "#" + chat.markerId : text);
        }
        o.addProperty("is_banned", chat.banned.contains(viewerId));
        JsonArray users = new JsonArray();
        for (long member : chat.members) {
            users.add(server.accounts().userJson(member, viewerId));
        }
        o.add("users", users);
        return o;
    }

    /** is_read: for the author, read by someone else; for others, read by the viewer. */
    private JsonObject messageJson(Message m, long viewerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("user_id", m.userId);
        o.addProperty("chat_id", m.chatId);
        o.addProperty("text", m.text);
        o.addProperty("type", m.type);
        o.addProperty("when_created", m.created);
        o.addProperty("when_updated", m.updated);
        boolean read = m.userId == viewerId
                ? m.readBy.stream().anyMatch(id -> id != m.userId)
                : m.readBy.contains(viewerId);
        o.addProperty("is_read", read);
        JsonArray attachments = new JsonArray();
        for (int i = 0; i < m.photos.size(); i++) {
            String photo = m.photos.get(i);
            int[] size = server.photos().size(photo);
            JsonObject a = new JsonObject();
            a.addProperty("id", m.attachmentIds.get(i));
            a.addProperty("chat_message_id", m.id);
            a.addProperty("width", size[0]);
            a.addProperty("height", size[1]);
            a.addProperty("photo", photo);
            a.addProperty("photo_url", server.photos().url(photo));
            attachments.add(a);
        }
        o.add("attachments", attachments);
        return o;
    }
}
