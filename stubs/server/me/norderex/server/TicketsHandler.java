package me.norderex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Server replacement: support topics and tickets:* requests. Each new ticket or user message gets an automatic staff
 * acknowledgement, pushed as tickets:add:message after a moment (a staff reply as the app receives one).
 */
public class TicketsHandler implements Handler {
    /** The support staff member who answers (support_user_id). */
    public static final long STAFF_ID = 1;
    /** Page size of tickets:list:messages. */
    static final int PAGE = 20;

    private static final String[][] TOPICS_EN = {
            {"1", "Account and sign-in"}, {"2", "Markers and the map"}, {"3", "Chats and friends"}, {"4", "Other"}};
    private static final String[][] TOPICS_RU = {
            {"1", "Аккаунт и вход"}, {"2", "Метки и карта"}, {"3", "Чаты и друзья"}, {"4", "Другое"}};

    static class Ticket {
        long id;
        long userId;
        long topicId;
        long created;
        String title;
    }

    static class Message {
        long id;
        long ticketId;
        long userId;
        long supportUserId;
        long created;
        String text;
        final List<long[]> attachments = new ArrayList<>();
        final List<String> photos = new ArrayList<>();
    }

    private final Server server;
    private final TreeMap<Long, Ticket> tickets = new TreeMap<>();
    private final TreeMap<Long, Message> messages = new TreeMap<>();
    private long nextTicketId = 1;
    private long nextMessageId = 1;
    private volatile long staffDelayMs = 1500;

    public TicketsHandler(Server server) {
        this.server = server;
    }

    /** How long the staff acknowledgement takes (ms); a negative value turns it off. */
    public void setStaffReplyDelay(long ms) {
        staffDelayMs = ms;
    }

    /** The support topics [{id, title}] in a language ("ru" Russian, else English). */
    static JsonArray topics(String language) {
        JsonArray list = new JsonArray();
        for (String[] t : "ru".equals(language) ? TOPICS_RU : TOPICS_EN) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.parseLong(t[0]));
            o.addProperty("title", t[1]);
            list.add(o);
        }
        return list;
    }

    @Override
    public JsonObject handle(Session session, String type, JsonObject params) throws ServerError {
        long me = session.userId;
        switch (type) {
            case "tickets:list":
                return list(me);
            case "tickets:list:messages":
                return listMessages(me, params);
            case "tickets:add":
                return addTicket(me, params);
            case "tickets:add:message":
                return addMessage(me, params);
            default:
                throw new ServerError("error_invalid_behavior");
        }
    }

    private JsonObject list(long me) {
        JsonArray ticketList = new JsonArray();
        JsonArray lastMessages = new JsonArray();
        for (Ticket t : tickets.values()) {
            if (t.userId != me) {
                continue;
            }
            ticketList.add(ticketJson(t));
            Message last = null;
            for (Message m : messages.values()) {
                if (m.ticketId == t.id) {
                    last = m;
                }
            }
            if (last != null) {
                lastMessages.add(messageJson(last));
            }
        }
        JsonObject r = new JsonObject();
        r.add("tickets", ticketList);
        r.add("messages", lastMessages);
        return r;
    }

    private JsonObject listMessages(long me, JsonObject params) throws ServerError {
        Ticket t = ownTicket(me, Params.lng(params, "id", 0));
        long below = Params.lng(params, "min_id", Long.MAX_VALUE);
        List<Message> all = messagesOf(t.id);
        List<Message> page = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            if (all.get(i).id < below) {
                page.add(0, all.get(i));
            }
        }
        JsonArray list = new JsonArray();
        for (Message m : page) {
            list.add(messageJson(m));
        }
        JsonObject r = new JsonObject();
        r.add("ticket", ticketJson(t));
        r.add("messages", list);
        if (!all.isEmpty()) {
            r.addProperty("min_id", all.get(0).id);
        }
        return r;
    }

    private JsonObject addTicket(long me, JsonObject params) throws ServerError {
        long topicId = Params.lng(params, "id", 0);
        String title = Params.str(params, "title");
        String text = Params.str(params, "text");
        if (topicId < 1 || topicId > TOPICS_EN.length || Params.empty(title) || Params.empty(text)) {
            throw new ServerError("error_invalid_behavior");
        }
        Ticket t = new Ticket();
        t.id = nextTicketId++;
        t.userId = me;
        t.topicId = topicId;
        t.created = server.now();
        t.title = title;
        tickets.put(t.id, t);
        Message m = newMessage(t.id, me, 0, text, Params.array(params, "attachments"));
        server.log("ticket " + t.id + " opened by user " + me + ": " + t.title);
        acknowledge(t, me);
        JsonObject r = new JsonObject();
        r.add("ticket", ticketJson(t));
        r.add("message", messageJson(m));
        return r;
    }

    private JsonObject addMessage(long me, JsonObject params) throws ServerError {
        Ticket t = ownTicket(me, Params.lng(params, "id", 0));
        String text = Params.str(params, "text");
        JsonArray attachments = Params.array(params, "attachments");
        if (Params.empty(text) && attachments.size() == 0) {
            throw new ServerError("error_invalid_behavior");
        }
        Message m = newMessage(t.id, me, 0, text == null ? "" : text, attachments);
        acknowledge(t, me);
        JsonObject r = new JsonObject();
        r.add("message", messageJson(m));
        return r;
    }

    /** A staff message in a ticket, pushed to its owner (also what the automatic acknowledgement sends). */
    public void staffReply(long ticketId, String text) {
        synchronized (server) {
            Ticket t = tickets.get(ticketId);
            if (t == null) {
                return;
            }
            Message m = newMessage(t.id, 0, STAFF_ID, text, new JsonArray());
            JsonObject push = new JsonObject();
            push.addProperty("type", "tickets:add:message");
            push.add("message", messageJson(m));
            server.push(t.userId, push);
            server.log("staff reply " + m.id + " in ticket " + t.id);
        }
    }

    private void acknowledge(final Ticket t, long userId) {
        if (staffDelayMs < 0) {
            return;
        }
        Accounts.Account a = server.accounts().account(userId);
        final String text = a != null && "ru".equals(a.language)
                ? "Спасибо, мы получили ваше сообщение и скоро ответим."
                : "Thank you, we have received your message and will answer soon.";
        server.later(new Runnable() {
            @Override
            public void run() {
                staffReply(t.id, text);
            }
        }, staffDelayMs);
    }

    private Ticket ownTicket(long me, long id) throws ServerError {
        Ticket t = tickets.get(id);
        if (t == null || t.userId != me) {
            throw new ServerError("error_invalid_behavior");
        }
        return t;
    }

    private List<Message> messagesOf(long ticketId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.ticketId == ticketId) {
                list.add(m);
            }
        }
        return list;
    }

    private Message newMessage(long ticketId, long userId, long supportUserId, String text, JsonArray attachments) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.ticketId = ticketId;
        m.userId = userId;
        m.supportUserId = supportUserId;
        m.created = server.now();
        m.text = text;
        for (JsonElement e : attachments) {
            String name = e.isJsonNull() ? null : server.photos().saveBase64(e.getAsString());
            if (name != null) {
                int[] size = server.photos().size(name);
                m.attachments.add(new long[]{server.photos().newAttachmentId(), size[0], size[1]});
                m.photos.add(name);
            }
        }
        messages.put(m.id, m);
        return m;
    }

    private static JsonObject ticketJson(Ticket t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("user_id", t.userId);
        o.addProperty("support_topic_id", t.topicId);
        o.addProperty("when_created", t.created);
        o.addProperty("title", t.title);
        return o;
    }

    private JsonObject messageJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("support_ticket_id", m.ticketId);
        if (m.supportUserId != 0) {
            o.addProperty("support_user_id", m.supportUserId);
        } else {
            o.addProperty("user_id", m.userId);
        }
        o.addProperty("when_created", m.created);
        o.addProperty("text", m.text);
        JsonArray list = new JsonArray();
        for (int i = 0; i < m.attachments.size(); i++) {
            long[] a = m.attachments.get(i);
            String name = m.photos.get(i);
            JsonObject att = new JsonObject();
            att.addProperty("id", a[0]);
            att.addProperty("support_message_id", m.id);
            att.addProperty("width", a[1]);
            att.addProperty("height", a[2]);
            att.addProperty("photo", name);
            att.addProperty("photo_url", server.photos().url(name));
            list.add(att);
        }
        o.add("attachments", list);
        return o;
    }
}
