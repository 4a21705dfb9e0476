/*
 * Keeps a local database of chats, messages, participants and markers in step with a socket
 * server, and tells registered listeners about each change. Outgoing calls such as createGroupChat
 * or sendMessage build a JSON body and queue it on a single sender thread, which hands it to
 * ServerClient. Server replies and pushes come in through parseResponse, which picks a handler by
 * the "type" string. Each handler parses the JSON and writes the result through the DB data access
 * objects. It then posts one Runnable to mHandler, which calls every listener while holding the
 * mListeners lock, so listeners run on the Handler's thread after the database write for that
 * event.
 */
package me.norderex.norderex.socket;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.db.dao.ChatDao;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.utils.Users;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatClient extends BaseClient {

    /**
     * Each string serves twice: as the method name of an outgoing request and as the "type" that
     * parseResponse matches on replies and pushes.
     */
    public static final String CHAT_CREATE_GROUP = "chat:create:group";
    /**
     * Used for two different replies: the full chat list and one page of a single chat's messages.
     * A reply carrying an "id" field is the message page.
     */
    public static final String CHAT_LIST = "chat:list";
    public static final String CHAT_MESSAGES_ADD = "chat:messages:send";
    public static final String CHAT_DELETE = "chat:delete";
    public static final String CHAT_MESSAGES_READ = "chat:messages:read";
    public static final String CHAT_MESSAGES_DELETE = "chat:messages:delete";
    public static final String CHAT_MESSAGES_TYPING = "chat:messages:typing";
    public static final String CHAT_TITLE = "chat:title";
    public static final String CHAT_PARTICIPANTS_ADD = "chat:participants:add";
    public static final String CHAT_PARTICIPANTS_REMOVE = "chat:participants:remove";
    public static final String CHAT_CREATE_PRIVATE = "chat:create:private";
    public static final String CHAT_PARTICIPANTS_BAN = "chat:participants:ban";
    public static final String CHAT_CREATE_MARKER = "chat:create:marker";
    /**
     * Created on the first getInstance call, and shared after that by every caller.
     */
    private static ChatClient instance = null;
    /**
     * Guarded by its own monitor. Registration and every notification loop lock it, so a listener
     * added or removed from another thread waits until any loop in progress has finished.
     */
    private final List<ChatClientListener> mListeners = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. So all
     * listener callbacks run on the thread that first called getInstance.
     */
    private Handler mHandler = new Handler();
    /**
     * Sends the requests one after another, in the order they were made.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();

    /**
     * Builds the instance lazily, so the Handler and sender thread only exist once a caller needs
     * the client.
     */
    public static ChatClient getInstance() {
        if (instance == null) {
            instance = new ChatClient();
        }

        return instance;
    }

    /**
     * Adding the same listener twice registers it twice, so it is called twice per event.
     */
    public void addListener(ChatClientListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes one registration of the listener; ArrayList.remove uses equals.
     */
    public void removeListener(ChatClientListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void parseResponse(JSONObject response) throws Exception {
        String type = response.getString("type");
        switch (type) {
            case CHAT_LIST:
                // Only getChatMessages puts an "id" into a CHAT_LIST request, so an "id" in the
                // reply marks a message page and not the overall chat list.
                if(response.has("id"))
                    messagesListed(response);
                else chatListed(response);
                break;
            case CHAT_DELETE:
                chatDeleted(response);
                break;
            case CHAT_TITLE:
                chatTitleChanged(response);
                break;
            case CHAT_PARTICIPANTS_ADD:
                participantsAdded(response);
                break;
            case CHAT_PARTICIPANTS_REMOVE:
                participantsRemoved(response);
                break;
            case CHAT_PARTICIPANTS_BAN:
                participantBanned(response);
                break;
            case CHAT_MESSAGES_ADD:
                messageAdded(response);
                break;
            case CHAT_MESSAGES_READ:
                messageRead(response);
                break;
            case CHAT_MESSAGES_DELETE:
                messageRemoved(response);
                break;
            case CHAT_MESSAGES_TYPING:
                messageTyping(response);
                break;
            // All three create requests get the same reply shape, a "chat" object, and share one
            // handler.
            case CHAT_CREATE_MARKER:
            case CHAT_CREATE_GROUP:
            case CHAT_CREATE_PRIVATE:
                chatCreated(response);
                break;
        }
    }

    /**
     * The server is sent only the other user's id; the new chat comes back through chatCreated. A
     * JSON error is printed and the request is dropped.
     */
    public void createPrivateChat(long userId){
        try {
            JSONObject data = new JSONObject();
            data.put("id", userId);
            sendRequest(CHAT_CREATE_PRIVATE, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * The ids go out as a JSON array under "id", with the title alongside.
     */
    public void createGroupChat(List<Long> userIds, final String title){
        try {
            JSONObject data = new JSONObject();
            data.put("id", new JSONArray(userIds));
            data.put("title", title);
            sendRequest(CHAT_CREATE_GROUP, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    public void createMarkerChat(long markerId){
        try {
            JSONObject data = new JSONObject();
            data.put("id", markerId);
            sendRequest(CHAT_CREATE_MARKER, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Stores the chat from the reply, replacing any row with the same id, before listeners hear
     * about it.
     */
    private void chatCreated(JSONObject response)throws Exception{
        final Chat chat = new Chat(response.getJSONObject("chat"));
        DB.getChatDao().createOrUpdate(chat);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    for (ChatClientListener listener : mListeners) {
                        listener.onChatCreated(chat);
                    }
                }
            }
        });
    }

    /**
     * The flag is sent as "markers_only"; chatListed reads it back from the reply, if present, and
     * passes it to listeners.
     */
    public void getChatList(boolean markersOnly){
        try {
            JSONObject data = new JSONObject();
            data.put("markers_only", markersOnly);
            sendRequest(CHAT_LIST, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Rebuilds the local chat list from one reply. Chats, markers for marker chats, and the latest
     * messages are parsed first. The chats are then merged with the rows already stored, and
     * everything is saved before listeners are told.
     */
    private void chatListed(JSONObject response)throws Exception{
        List<Long> chatIds = new ArrayList<>();
        final List<Chat> chats = new ArrayList<>();
        List<Marker> markers = new ArrayList<>();
        JSONArray array = response.getJSONArray("chats");
        for(int i = 0; i < array.length(); i++){
            JSONObject chatJson = array.getJSONObject(i);
            Chat chat = new Chat(chatJson);
            chats.add(chat);
            chatIds.add(chat.getId());
            if(chat.isMarker()){
                // Only chats whose isMarker is true carry a "marker" object, and the marker is
                // stored alongside the chat.
                Marker marker = Marker.createOrUpdate(chatJson.getJSONObject("marker"), false);
                markers.add(marker);
            }
        }
        array = response.getJSONArray("messages");
        List<ChatMessage> messages = new ArrayList<>();
        for(int i = 0; i < array.length(); i++){
            JSONObject chatMessageObject = array.getJSONObject(i);
            ChatMessage message  = new ChatMessage(chatMessageObject);
            messages.add(message);
            // Sets localMaxMessageId on each matching chat, so the last matching message in array
            // order wins. Example: messages 10 then 12 for chat 5 leave its local max at 12.
            for(Chat chat : chats){
                if(message.getChatId() == chat.getId()){
                    chat.setLocalMaxMessageId(message.getId());
                }
            }
        }
        ChatDao chatDao = DB.getChatDao();
        List<Chat> existsChat = chatDao.getChatsByIds(chatIds);
        // A stored chat keeps its known lower bounds, because this reply says nothing about older
        // messages. A new chat's window starts and ends at its newest message.
        for(Chat newChat : chats) {
            boolean exists = false;
            for(Chat oldChat : existsChat) {
                if(newChat.getId() == oldChat.getId()){
                    newChat.setMinMessageId(oldChat.getMinMessageId());
                    newChat.setLocalMinMessageId(oldChat.getLocalMinMessageId());
                    exists = true;
                }
            }
            if(!exists){
                newChat.setLocalMinMessageId(newChat.getLocalMaxMessageId());
            }
        }

        // Markers are written before messages, and messages before chats.
        DB.getMarkerDao().createOrUpdate(markers);
        DB.getChatMessageDao().createOrUpdate(messages);
        DB.getChatDao().createOrUpdate(chats);

        // The flag defaults to false when the reply does not echo it.
        boolean markers_only = false;
        if(response.has("markers_only")){
            markers_only = response.getBoolean("markers_only");
        }
        final boolean finalMarkersOnly = markers_only;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatsListed(chats, finalMarkersOnly);
                    }
                }
            }
        });
    }

    /**
     * The new title is only stored once the server answers through chatTitleChanged.
     */
    public void changeChatTitle(long chatId, String title){
        try {
            JSONObject data = new JSONObject();
            data.put("id", chatId);
            data.put("title", title);
            sendRequest(CHAT_TITLE, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    private void chatTitleChanged(JSONObject response)throws Exception{
        final Chat chat = DB.getChatDao().getChatById(response.getLong("id"));
        // A chat not stored here has no title to change.
        if(chat == null) {
            return;
        }
        // Only the title comes from the reply. The other fields keep their stored values.
        chat.setTitle(response.getString("title"));
        DB.getChatDao().createOrUpdate(chat);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatTitleChanged(chat);
                    }
                }
            }
        });
    }

    /**
     * Only the chat id is sent; the local row is removed in chatDeleted.
     */
    public void delete(Chat chat){
        try {
            JSONObject data = new JSONObject();
            data.put("id", chat.getId());
            sendRequest(CHAT_DELETE, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    private void chatDeleted(JSONObject response)throws Exception{
        // Listeners receive the chat object as it was loaded before it was deleted.
        final Chat chat = DB.getChatDao().getChatById(response.getLong("id"));
        DB.getChatDao().delete(chat);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatDeleted(chat);
                    }
                }
            }
        });
    }

    public void banParticipant(Chat chat, User user){
        try {
            JSONObject data = new JSONObject();
            data.put("id", chat.getId());
            data.put("user_id", user.getId());
            sendRequest(CHAT_PARTICIPANTS_BAN, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Handles a ban of one user. The banned user's messages in the chat are removed locally in
     * every case. The chat itself is marked banned only when the banned user is the current user.
     */
    private void participantBanned(JSONObject response)throws Exception{
        ChatDao chatDao = DB.getChatDao();
        final Chat chat = chatDao.getChatById(response.getLong("id"));
        final User user = DB.getUserDao().getUserById(response.getLong("user_id"));
        if(user.isCurrentUser()){
            chat.setIsBanned(true);
            chatDao.update(chat);
        }
        DB.getChatMessageDao().deleteByChatIdAndUserId(chat.getId(), user.getId());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatParticipantBanned(chat, user);
                    }
                }
            }
        });
    }

    /**
     * The users are sent as an id array built by Users.getUserIdsJSONArray.
     */
    public void addParticipants(Chat chat, List<User> users){
        try {
            JSONObject data = new JSONObject();
            data.put("id", chat.getId());
            data.put("user_ids", Users.getUserIdsJSONArray(users));
            sendRequest(CHAT_PARTICIPANTS_ADD, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * The reply carries full user objects. Those users are upserted, and one ChatParticipant row
     * is made per user, linking the chat id to the user id.
     */
    private void participantsAdded(JSONObject response)throws Exception{
        final Chat chat = DB.getChatDao().getChatById(response.getLong("id"));
        final List<User> users = new ArrayList<>();
        List<ChatParticipant> participants = new ArrayList<>();
        JSONArray array = response.getJSONArray("users");
        for(int i = 0; i < array.length(); i++){
            User user = new User(array.getJSONObject(i));
            users.add(user);
            ChatParticipant cp = new ChatParticipant();
            cp.setChatId(chat.getId());
            cp.setUserId(user.getId());
            participants.add(cp);
        }
        DB.getUserDao().createOrUpdate(users);
        DB.getChatParticipantDao().createOrUpdate(participants);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatParticipantAdded(chat, users);
                    }
                }
            }
        });
    }

    /**
     * Wraps the single user in a one-element list, so removing one user and removing many send the
     * same request.
     */
    public void removeParticipant(Chat chat, User user){
        removeParticipants(chat, Arrays.asList(user));
    }

    public void removeParticipants(Chat chat, List<User> users){
        try {
            JSONObject data = new JSONObject();
            data.put("id", chat.getId());
            data.put("user_ids", Users.getUserIdsJSONArray(users));
            sendRequest(CHAT_PARTICIPANTS_REMOVE, data);

        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * The users are looked up before their participant rows are deleted, so listeners still
     * receive User objects. Only the participant rows are removed; the user rows stay.
     */
    private void participantsRemoved(JSONObject response)throws Exception{
        final Chat chat = DB.getChatDao().getChatById(response.getLong("id"));
        List<Long> userIds= new ArrayList<>();
        JSONArray array = response.getJSONArray("user_ids");
        for(int i = 0; i < array.length(); i++){
            userIds.add(array.getLong(i));
        }
        final List<User> users = DB.getUserDao().getUsersById(userIds);

        DB.getChatParticipantDao().deleteByIds(chat.getId(), userIds);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatParticipantRemoved(chat, users);
                    }
                }
            }
        });
    }

    /**
     * The attachments go out as a JSON array of the given strings. writeCallback is handed to
     * ServerClient together with the request.
     */
    public void sendMessage(Chat chat, String text, List<String> files, ServerClient.RequestWriteCallback writeCallback){
        try {
            JSONObject data = new JSONObject();
            data.put("id", chat.getId());
            data.put("text", text);
            data.put("attachments", new JSONArray(files));
            sendRequest(CHAT_MESSAGES_ADD, data, writeCallback);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Handles new messages. The chat id is taken from the first message, so one push is treated as
     * belonging to a single chat.
     */
    private void messageAdded(JSONObject response)throws Exception{
        boolean needToSynchronize = false;
        long maxChatMessageId = 0;
        // -1564 marks an unknown chat id
        long chatId = NO_LONG_VALUE;
        JSONArray array = response.getJSONArray("messages");
        final List<ChatMessage> messages = new ArrayList<>();
        for(int i = 0; i < array.length(); i++){
            JSONObject object = array.getJSONObject(i);
            ChatMessage message  = new ChatMessage(object);
            messages.add(message);
            // Any message from someone other than the current user changes the unread state, so
            // the badge is fetched again from UserClient.
            if(message.getUserId() != CurrentUser.getInstance().getId()){
                needToSynchronize = true;
            }
            // Tracks the largest id. Example: ids 41, 43, 42 give 43.
            if(maxChatMessageId < message.getId()){
                maxChatMessageId = message.getId();
            }
        }
        DB.getChatMessageDao().createOrUpdate(messages);
        if(needToSynchronize){
            UserClient.getInstance().getBadge();
        }
        // With an empty array the chat id keeps the no-value marker, and listeners receive that
        // marker.
        if(messages.size() > 0){
            chatId = messages.get(0).getChatId();
        }
        // When the chat is known, its local max moves up to the newest id. An unknown chat is
        // fetched through getChatMessages, whose reply arrives in messagesListed and creates it.
        if(maxChatMessageId > 0){
            final ChatDao chatDao = DB.getChatDao();
            Chat chat = chatDao.getChatById(chatId);
            if(chat != null){
                chat.setLocalMaxMessageId(maxChatMessageId);
                chatDao.update(chat);
            }else {
                getChatMessages(chatId, 0, 0);
            }
        }
        final long finalChatId = chatId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatMessagesAdded(finalChatId, messages);
                    }
                }
            }
        });
    }

    /**
     * The server answers with the messages it marked read, and messageRead handles that reply.
     */
    public void readChat(Chat chat){
        try {
            JSONObject data = new JSONObject();
            data.put("id", chat.getId());
            sendRequest(CHAT_MESSAGES_READ, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Marks messages as read. The reply's ids are collected first so the stored messages can be
     * loaded in one query. Each entry is then matched to its stored copy, which takes the reply's
     * "when_updated" and the read flag. Entries with no stored copy are skipped.
     */
    private void messageRead(JSONObject response)throws Exception{
        boolean needToSynchronize = false;
        List<Long> chatMessageIds = new ArrayList<>();
        JSONArray array = response.getJSONArray("messages");
        for(int i = 0; i < array.length(); i++){
            JSONObject object = array.getJSONObject(i);
            chatMessageIds.add(object.getLong("id"));
        }

        final List<ChatMessage> messages = new ArrayList<>();
        List<ChatMessage> chatMessages = DB.getChatMessageDao().getMessagesByIds(chatMessageIds);
        for(int i = 0; i < array.length(); i++){
            JSONObject object = array.getJSONObject(i);
            for(ChatMessage localMessage : chatMessages) {
                if (localMessage.getId() == object.getLong("id")) {
                    localMessage.setUpdated(object.getLong("when_updated"));
                    localMessage.setIsRead(true);
                    messages.add(localMessage);
                    // Only messages read from other users change the badge, so only they trigger a
                    // badge refresh.
                    if(localMessage.getUserId() != CurrentUser.getInstance().getId()){
                        needToSynchronize = true;
                    }
                }
            }
        }
        DB.getChatMessageDao().createOrUpdate(messages);
        // The chat id comes from the first updated message. If none matched, listeners receive the
        // no-value marker.
        long chatId = NO_LONG_VALUE;
        if(messages.size() > 0){
            chatId = messages.get(0).getChatId();
        }


        if(needToSynchronize){
            UserClient.getInstance().getBadge();
        }
        final long finalChatId = chatId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatMessagesRead(finalChatId, messages);
                    }
                }
            }
        });
    }

    public void deleteMessage(ChatMessage message){
        try {
            JSONObject data = new JSONObject();
            data.put("id", message.getId());
            sendRequest(CHAT_MESSAGES_DELETE, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Deletes by message id alone and passes only that id on, since the row is gone after the
     * delete.
     */
    private void messageRemoved(JSONObject response)throws Exception{
        final long messageId = response.getLong("id");
        DB.getChatMessageDao().deleteMessageById(messageId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatMessageRemoved(messageId);
                    }
                }
            }
        });
    }

    /**
     * Only the chat id is sent. The server adds the typing user when it forwards the event to
     * others.
     */
    public void typingMessage(Chat chat){
        try {
            JSONObject data = new JSONObject();
            data.put("id", chat.getId());
            sendRequest(CHAT_MESSAGES_TYPING, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Nothing is stored. Listeners receive whatever the local lookups return for the chat and the
     * user.
     */
    private void messageTyping(JSONObject response)throws Exception{
        final Chat chat = DB.getChatDao().getChatById(response.getLong("id"));
        final User user = DB.getUserDao().getUserById(response.getLong("user_id"));

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatMessageTyping(chat, user);
                    }
                }
            }
        });
    }

    /**
     * Asks for one chat's messages through CHAT_LIST. The "id" field sends the reply to
     * messagesListed instead of chatListed.
     */
    public void getChatMessages(long chatId, long minchatMessageId, long maxchatMessageId){
        try {
            JSONObject data = new JSONObject();
            data.put("id", chatId);
            // -1564 means no lower bound
            if(minchatMessageId != NO_LONG_VALUE) {
                data.put("min_id", minchatMessageId);
            }
            sendRequest(CHAT_LIST, data);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Merges one page of a chat's messages into the stored window, which runs from
     * localMinMessageId to localMaxMessageId. The page's "chats" array holds the chat itself. A
     * stored chat only takes the new title, while an unknown chat is created from the page.
     */
    public void messagesListed(JSONObject response) throws Exception{
        final long chatId = response.getLong("id");
        Chat chat = new Chat(response.getJSONArray("chats").getJSONObject(0));
        Chat localChat = DB.getChatDao().getChatById(chatId);
        boolean needToLocalMinMessage = false;
        if(localChat == null) {
            localChat = chat;
            needToLocalMinMessage = true;
        } else {
            localChat.setTitle(chat.getTitle());
        }
        if(response.has("min_id")) {
            localChat.setMinMessageId(response.getLong("min_id"));
        }

        List<ChatMessage> existMessages = new ArrayList<>();
        final List<ChatMessage> messages = new ArrayList<>();
        JSONArray array = response.getJSONArray("messages");
        long maxchatMessageId = 0;
        for(int i = 0; i < array.length(); i++){
            JSONObject object = array.getJSONObject(i);
            ChatMessage message  = new ChatMessage(object);

            // An entry without a chat id, user id or text is treated as a status update of a
            // message already held, and not as a full message.
            if(message.getChatId() == 0 || message.getUserId() == 0 || message.getText() == null){
                existMessages.add(message);
            } else {
                messages.add(message);
                if(maxchatMessageId < message.getId()){
                    maxchatMessageId = message.getId();
                }
            }
        }
        // The min starts at the max and moves down. Example: full ids 150, 170, 160 give max 170
        // and min 150. With no full messages both stay 0.
        long minchatMessageId = maxchatMessageId;
        for(ChatMessage message: messages){
            if(minchatMessageId > message.getId()){
                minchatMessageId = message.getId();
            }
        }

        // If the page starts above everything stored, there is a gap between stored messages and
        // this page. The chat's stored messages are dropped, the window starts again at the page,
        // and the partial updates are not applied. Example: local max 100 and page 150..200 clear
        // the chat and give the window 150..200.
        if(localChat.getLocalMaxMessageId() < minchatMessageId){
            DB.getChatMessageDao().deleteAllByChatId(localChat.getId());
            localChat.setLocalMinMessageId(minchatMessageId);
        } else {
            // Status updates change only the update time and the read flag of stored copies.
            // Entries not stored locally are skipped.
            List<Long> existMessageIds = new ArrayList<>();
            for(ChatMessage message : existMessages){
                existMessageIds.add(message.getId());
            }
            List<ChatMessage> localMessages = DB.getChatMessageDao().getMessagesByIds(existMessageIds);
            for(ChatMessage localMessage : localMessages){
                for(ChatMessage existMessage: existMessages){
                    if(localMessage.getId() == existMessage.getId()){
                        localMessage.setUpdated(existMessage.getUpdated());
                        localMessage.setIsRead(existMessage.isRead());
                    }
                }
            }
            DB.getChatMessageDao().createOrUpdate(localMessages);
        }

        // Otherwise the window widens. Example: local 120..180 plus page 100..150 gives 100..180.
        // A chat first seen here always takes the page min. A page without full messages leaves
        // a stored chat's min as it is.
        if((localChat.getLocalMinMessageId() > minchatMessageId && !messages.isEmpty()) || needToLocalMinMessage){
            localChat.setLocalMinMessageId(minchatMessageId);
        }
        if(localChat.getLocalMaxMessageId() < maxchatMessageId){
            localChat.setLocalMaxMessageId(maxchatMessageId);
        }
        // The chat is saved before the page's full messages. The messages are written after any
        // deleteAllByChatId, so the page survives the clearing.
        DB.getChatDao().createOrUpdate(localChat);
        DB.getChatMessageDao().createOrUpdate(messages);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners){
                    for(ChatClientListener listener: mListeners){
                        listener.onChatMessagesListed(chatId, messages);
                    }
                }
            }
        });
    }

    /**
     * Used by every request that needs no write callback.
     */
    private void sendRequest(final String method, final JSONObject data){
        sendRequest(method, data, null);
    }

    private void sendRequest(final String method, final JSONObject data,
                             final ServerClient.RequestWriteCallback writeCallback) {
        // Each request runs on the sender thread so the caller never blocks on the network, and
        // two requests reach the server in the order they were made.
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                ServerClient.getInstance().sendRequest(method, data, writeCallback);
            }
        });
    }

    /**
     * Every callback runs on mHandler's thread, after the matching database write.
     */
    public interface ChatClientListener extends BaseClientListener{

        void onChatsListed(List<Chat> chats, boolean markersOnly);

        void onChatTitleChanged(Chat chat);

        void onChatDeleted(Chat chat);

        void onChatParticipantAdded(Chat chat, List<User> users);

        void onChatParticipantRemoved(Chat chat, List<User> users);

        void onChatParticipantBanned(Chat chat, User user);

        /**
         * chatId can be the no-value marker when the push carried no messages.
         */
        void onChatMessagesAdded(long chatId, List<ChatMessage> message);

        /**
         * Only messages that were already stored locally appear in the list.
         */
        void onChatMessagesRead(long chatId, List<ChatMessage> message);

        void onChatMessageRemoved(long messageId);

        void onChatMessageTyping(Chat chat, User user);

        /**
         * The list holds only full messages; status updates are stored but not passed on.
         */
        void onChatMessagesListed(long chatId, List<ChatMessage> messages);

        /**
         * Called for private, group and marker chats alike.
         */
        void onChatCreated(Chat chat);
    }
}
