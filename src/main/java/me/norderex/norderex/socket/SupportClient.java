/*
 * Routes support-ticket traffic between the server socket and the local database. Outbound methods
 * build a JSON body and hand it to ServerClient on a new thread. Replies come back through
 * parseResponse, which picks a handler by the "type" string. Each handler turns the JSON into
 * SupportTicket and SupportMessage objects and writes them through the DB daos. It then posts
 * listener callbacks through mHandler, so they run on that handler's thread. The listener list and
 * the handler belong to one lazily created instance, so listeners register through getInstance().
 */
package me.norderex.norderex.socket;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportClient extends BaseClient {

    /**
     * Callbacks fired after a reply has been stored, one per response type. They are invoked while
     * mListeners is locked.
     */
    public interface SupportClientListener extends BaseClientListener {
        void onSupportTicketsListed(List<SupportTicket> tickets, List<SupportMessage> messages);

        void onSupportMessageListed(SupportTicket ticket, List<SupportMessage> messages);

        void onSupportTicketAdd(SupportTicket ticket, SupportMessage message);

        void onSupportMessageAdd(SupportMessage message);
    }

    /**
     * Each string is sent as a request type and also matched in parseResponse, so a reply is
     * handled only if it carries the same string.
     */
    public static final String TICKETS_LIST = "tickets:list";
    public static final String TICKETS_LIST_MESSAGES = "tickets:list:messages";
    public static final String TICKETS_ADD = "tickets:add";
    public static final String TICKETS_ADD_MESSAGE = "tickets:add:message";

    private static SupportClient instance;
    private final List<SupportClientListener> mListeners = new ArrayList<>();

    /**
     * Handler() binds to the Looper of the thread that builds the instance, which is the thread
     * that first calls getInstance. Every listener callback runs there.
     */
    private Handler mHandler = new Handler();

    public static SupportClient getInstance() {
        if (instance == null)
            instance = new SupportClient();

        return instance;
    }

    // listener actions
    public void addListener(SupportClientListener listener) {
        // Guarded by the same lock that posted callbacks hold while iterating, so a change from
        // another thread waits for any dispatch in progress.
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(SupportClientListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    // response:
    public void parseResponse(JSONObject response) throws Exception {
        // getString throws JSONException when "type" is absent. A type matching none of the four
        // cases is ignored and fires no callback.
        String type = response.getString("type");

        switch (type) {
            case TICKETS_LIST:
                ticketsListed(response);
                break;

            case TICKETS_LIST_MESSAGES:
                messagesListed(response);
                break;

            case TICKETS_ADD:
                ticketAdd(response);
                break;

            case TICKETS_ADD_MESSAGE:
                messageAdd(response);
                break;
        }
    }

    // request:
    public void getTickets() {
        try {
            JSONObject jsonObject = new JSONObject();
            sendRequest(TICKETS_LIST, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a full ticket listing. Each ticket's local max message id comes from the "messages"
     * array. Its local min comes from the stored row, or equals that max for a ticket not yet
     * stored.
     */
    private void ticketsListed(JSONObject response) throws Exception {
        List<Long> ids = new ArrayList<>();
        final List<SupportTicket> tickets = new ArrayList<>();
        JSONArray ticketsList = response.getJSONArray("tickets");
        for (int i = 0; i < ticketsList.length(); i++) {
            SupportTicket ticket = new SupportTicket(ticketsList.getJSONObject(i));
            tickets.add(ticket);
            ids.add(ticket.getId());
        }

        final List<SupportMessage> messages = new ArrayList<>();
        JSONArray messagesList = response.getJSONArray("messages");
        for (int i = 0; i < messagesList.length(); i++) {
            SupportMessage message = new SupportMessage(messagesList.getJSONObject(i));
            messages.add(message);
            // Sets the local max for each matching message in array order, so the last one wins.
            // Messages 10 then 12 for ticket 5 leave 12, while 12 then 10 would leave 10.
            for (SupportTicket ticket : tickets) {
                if (message.getSupportTicketId() == ticket.getId())
                    ticket.setLocalMaxMessageId(message.getId());
            }
        }

        // One query covers all listed ids. The stored min values are copied onto the fresh objects
        // so the objects saved below keep them.
        List<SupportTicket> ticketsByIds = DB.getSupportTicketDao().getTicketsByIds(ids);
        for (SupportTicket ticket : tickets) {
            boolean inDB = false;
            for (SupportTicket ticketInDB : ticketsByIds) {
                if (ticket.getId() == ticketInDB.getId()) {
                    ticket.setMinMessageId(ticketInDB.getMinMessageId());
                    ticket.setLocalMinMessageId(ticketInDB.getLocalMinMessageId());
                    inDB = true;
                }
            }

            // A ticket with no stored row starts its local range at its newest listed message: if
            // that is 12, local min and max are both 12.
            if (!inDB)
                ticket.setLocalMinMessageId(ticket.getLocalMaxMessageId());
        }

        DB.getSupportTicketDao().createOrUpdate(tickets);
        DB.getSupportMessageDao().createOrUpdate(messages);

        // Runs only after both writes finish. The lists are final so the posted Runnable can
        // capture them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (SupportClientListener listener : mListeners)
                        listener.onSupportTicketsListed(tickets, messages);
                }
            }
        }); //  post
    }

    /**
     * Asks for one ticket's messages. The reply arrives as TICKETS_LIST_MESSAGES and is handled by
     * messagesListed.
     */
    public void getMessages(long ticketID, long minId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", ticketID);
            // -1564 means "no lower bound"
            if (minId != NO_LONG_VALUE)
                jsonObject.put("min_id", minId);
            sendRequest(TICKETS_LIST_MESSAGES, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a page of messages, then recomputes the ticket's local range from every stored message
     * of that ticket, not only this page.
     */
    public void messagesListed(JSONObject response) throws Exception {
        final SupportTicket ticket = new SupportTicket(response.getJSONObject("ticket"));
        final List<SupportMessage> messages = new ArrayList<>();
        JSONArray messagesList = response.getJSONArray("messages");
        long maxMessageId = 0;
        for (int i = 0; i < messagesList.length(); i++) {
            SupportMessage message = new SupportMessage(messagesList.getJSONObject(i));
            messages.add(message);
        }

        DB.getSupportMessageDao().createOrUpdate(messages);

        // Read after the save, so the new page is counted. With stored ids 3, 7 and 9, the first
        // loop gives max 9 and the second, starting from 9, gives min 3. With none stored, both
        // stay 0.
        List<SupportMessage> dbMessages = DB.getSupportMessageDao().getMessagesByTicketId(ticket.getId());
        for (SupportMessage message : dbMessages) {
            if (maxMessageId < message.getId())
                maxMessageId = message.getId();
        }

        long minMessageId = maxMessageId;
        for (SupportMessage message : dbMessages) {
            if (minMessageId > message.getId())
                minMessageId = message.getId();
        }

        ticket.setLocalMinMessageId(minMessageId);
        ticket.setLocalMaxMessageId(maxMessageId);

        // The server's min_id is applied only when the reply carries it. Otherwise the ticket
        // keeps the value parsed from its JSON.
        if (response.has("min_id")) {
            long serverMinId = response.getLong("min_id");
            ticket.setMinMessageId(serverMinId);
        }

        DB.getSupportTicketDao().createOrUpdate(ticket);
        Log.e("SupportClient", "ticket: " + ticket.toString());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (SupportClientListener listener : mListeners)
                        listener.onSupportMessageListed(ticket, messages);
                }
            }
        }); //  post
    }

    /**
     * Opens a new ticket and sends topicId under "id". The reply arrives as TICKETS_ADD, and
     * ticketAdd stores both the ticket and the message.
     */
    public void addTicket(long topicId, String title, String text, List<String> attachments) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", topicId);
            jsonObject.put("title", title);
            jsonObject.put("text", text);
            JSONArray jsonArray = new JSONArray(attachments);
            jsonObject.put("attachments", jsonArray);
            sendRequest(TICKETS_ADD, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ticketAdd(JSONObject response) throws Exception {
        final SupportTicket ticket = new SupportTicket(response.getJSONObject("ticket"));
        final SupportMessage message = new SupportMessage(response.getJSONObject("message"));

        DB.getSupportTicketDao().createOrUpdate(ticket);
        DB.getSupportMessageDao().createOrUpdate(message);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (SupportClientListener listener : mListeners) {
                        listener.onSupportTicketAdd(ticket, message);
                    }
                }
            }
        }); //  post
    }

    /**
     * Same body as addTicket without a title. Unlike the other requests, which pass null, this one
     * hands callback to ServerClient with the write.
     */
    public void addMessage(long ticketId, String text, List<String> attachments, ServerClient.RequestWriteCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", ticketId);
            jsonObject.put("text", text);
            JSONArray jsonArray = new JSONArray(attachments);
            jsonObject.put("attachments", jsonArray);
            sendRequest(TICKETS_ADD_MESSAGE, jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void messageAdd(JSONObject response) throws Exception {
        final SupportMessage message = new SupportMessage(response.getJSONObject("message"));
        DB.getSupportMessageDao().createOrUpdate(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (SupportClientListener listener : mListeners) {
                        listener.onSupportMessageAdd(message);
                    }
                }
            }
        }); //  post
    }

    // send:
    private void sendRequest(final String type, final JSONObject params) {
        sendRequest(type, params, null);
    }

    /**
     * Each request gets its own thread, so the write runs off the caller's thread. Two quick
     * requests are therefore not guaranteed to go out in call order.
     */
    private void sendRequest(final String type, final JSONObject params, final ServerClient.RequestWriteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerClient.getInstance().sendRequest(type, params, callback);
            }
        }).start();
    }

}
