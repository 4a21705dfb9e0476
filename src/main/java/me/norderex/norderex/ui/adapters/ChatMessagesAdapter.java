/*
 * Shows one chat's messages from the local database, interleaved with date separator rows and
 * temporary typing rows for other users. getMessagesFromDB is the single rebuild path. It loads
 * the messages, adds one typing placeholder for each running timer, sorts them and inserts date
 * rows. It then loads senders and attachments, marks the chat read if others left unread messages,
 * and reports the count and newest update time. Typing events start a 2-second Timer per user.
 * When the timer expires, the Timer thread drops the entry and posts a rebuild to the Handler's
 * thread. mTimers is the state shared across those threads and is guarded by its own monitor.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.norderex.norderex.R;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.views.chat.ChatMessageView;

public class ChatMessagesAdapter extends RecyclerView.Adapter<ChatMessagesAdapter.ViewHolder> {
    private Chat mChat;
    private List<User> mUsers = new ArrayList<>();
    private List<ChatMessage> mMessages = new ArrayList<>();
    private List<Attachment> mAttachments = new ArrayList<>();
    private LayoutInflater mInflater;
    private ChatMessagesListener mListener;
    /**
     * Largest getUpdated value among the current rows. It is reset to 0 on each rebuild.
     */
    private long mMaxWhenUpdated;
    /**
     * Milliseconds a typing row stays visible after the user's last typing event.
     */
    private static final long MESSAGE_TYPING_DELAY = 2000;
    /**
     * One Timer per typing user id. It is guarded by synchronized(mTimers) because Timer threads
     * also remove entries.
     */
    private final HashMap<Long, Timer> mTimers = new HashMap<>();
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the adapter.
     */
    private Handler mHandler = new Handler();

    public ChatMessagesAdapter(Context context, Chat chat) {
        mInflater = LayoutInflater.from(context);
        mListener = (ChatMessagesListener) context;
        mChat = chat;
        getMessagesFromDB();
    }

    public void setChat(Chat chat) {
        mChat = chat;
        setDataChanged();
    }

    public long getMaxWhenUpdated() {
        return mMaxWhenUpdated;
    }

    /**
     * Rebuilds only when the removed id belongs to a message currently shown.
     */
    public void messageRemoved(long messageId) {
        boolean isNeedToRefresh = false;
        for (ChatMessage message : mMessages) {
            if (message.getId() == messageId) {
                isNeedToRefresh = true;
            }
        }
        if (isNeedToRefresh) {
            setDataChanged();
        }
    }

    public void setMessagesUpdates(long chatId) {
        if (mChat.getId() == chatId) {
            setDataChanged();
        }
    }

    public void setDataChanged() {
        getMessagesFromDB();
        notifyDataSetChanged();
    }

    private void getMessagesFromDB() {
        mMessages.clear();
        mUsers.clear();
        try {
            // With no chat, the lists stay empty, but the code after the try still runs and
            // reports 0 rows and 0 to the listener.
            if (mChat == null) {
                return;
            }

            List<ChatMessage> messages = DB.getChatMessageDao().getMessagesByChatId(mChat.getId());
            List<Long> ids = new ArrayList<>();
            for (ChatMessage message : messages) {
                long id = message.getUserId();
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }

            // Each running timer adds a placeholder row flagged as a typing message for that user.
            synchronized (mTimers) {
                for (long id : mTimers.keySet()) {
                    ChatMessage message = new ChatMessage();
                    message.setUserId(id);
                    message.setIsTypingMessage(true);
                    messages.add(message);
                }
            }

            // Sorting happens before date rows are added, because sortMessagesDates relies on
            // neighbouring order.
            Collections.sort(messages, new ChatMessage.ChatMessagesComparator());
            mMessages.addAll(sortMessagesDates(messages));
            mUsers = DB.getUserDao().getUsersById(ids);

            // Attachment lookup uses ids from the sorted list, which includes the typing
            // placeholders.
            List<Long> messageIds = new ArrayList<>();
            for (ChatMessage message : messages) {
                messageIds.add(message.getId());
            }
            mAttachments = DB.getAttachmentDao().getAttachmentsByChatMessagesId(messageIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMaxWhenUpdated = 0;
        List<ChatMessage> notRead = new ArrayList<>();

        for (ChatMessage message : mMessages) {
            // Entries with id 0, already-read messages and the current user's own messages do not
            // count as unread.
            if (message.getId() != 0
                    && !message.isRead()
                    && message.getUserId() != CurrentUser.getInstance().getId()) {
                notRead.add(message);
            }
            if (message.getUpdated() > mMaxWhenUpdated) {
                mMaxWhenUpdated = message.getUpdated();
            }
        }

        if (notRead.size() > 0) {
            // A single readChat call covers the whole chat, whatever the number of unread
            // messages.
            ChatClient.getInstance().readChat(mChat);
        }

        if (mListener != null) {
            mListener.onMessageFound(mMessages.size(), mMaxWhenUpdated);
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ChatMessageView view = (ChatMessageView) viewHolder.itemView;
        ChatMessage message = mMessages.get(position);

        if (message.isDateMessage()) {
            view.setDateMessage(message);
        } else {
            view.setChatMessage(
                    mChat,
                    mMessages.get(position),
                    getUserByMessage(mMessages.get(position)),
                    getAttachmentsByMessageId(mMessages.get(position))
            );
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ChatMessageView view = (ChatMessageView) mInflater.inflate(R.layout.chat_message, viewGroup, false);
        // Each row view is set up once, with the group and marker flags of the chat current when
        // it is created.
        view.init(mChat.isGroup(), mChat.isMarker());
        return new ViewHolder(view);
    }

    /**
     * Returns the last matching user, or null when the sender was not loaded.
     */
    private User getUserByMessage(ChatMessage message) {
        User user = null;
        for (User listUser : mUsers) {
            if (listUser.getId() == message.getUserId()) {
                user = listUser;
            }
        }
        return user;
    }

    private List<Attachment> getAttachmentsByMessageId(ChatMessage message) {
        List<Attachment> list = new ArrayList<>();
        for (Attachment attachment : mAttachments) {
            if (attachment.getChatMessageId() == message.getId()) {
                list.add(attachment);
            }
        }
        return list;
    }

    /**
     * Ignored for other chats and for the current user. A new event cancels the user's previous
     * timer, so the 2-second window restarts on each event.
     */
    public void setTypingMessage(Chat chat, User user) {
        if (mChat != null && chat != null && !user.isCurrentUser() && chat.getId() == mChat.getId()) {
            removeTimer(user.getId());
            Timer timer = new Timer();
            timer.schedule(new MessageTask(user.getId(), timer), MESSAGE_TYPING_DELAY);
            synchronized (mTimers) {
                mTimers.put(user.getId(), timer);
            }
            setDataChanged();
        }
    }

    private void removeTimer(long userId) {
        synchronized (mTimers) {
            if (mTimers.containsKey(userId)) {
                Timer timer = mTimers.get(userId);
                timer.cancel();
                timer.purge();
                mTimers.remove(userId);
            }
        }
    }

    /**
     * Walks messages in sorted order and inserts a date row whenever a message falls on an earlier
     * calendar day than the last recorded day. That date row carries the created time of the
     * message just before it. For example, two messages on day 10 followed by one on day 9 give
     * msg, msg, date(day 10), msg, and the trailing step then adds date(day 9).
     */
    private List<ChatMessage> sortMessagesDates(List<ChatMessage> messages) {
        List<ChatMessage> list = new ArrayList<>();

        Date oldDate = null;
        for (ChatMessage message : messages) {
            Date newDate = getDate(message);
            if (oldDate != null) {

                Calendar newCal = Calendar.getInstance();
                newCal.setTime(newDate);

                Calendar oldCal = Calendar.getInstance();
                oldCal.setTime(oldDate);

                boolean isNeedToCreate = false;

                if (newCal.get(Calendar.YEAR) < oldCal.get(Calendar.YEAR)) {
                    isNeedToCreate = true;
                } else {
                    if (newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)
                            && newCal.get(Calendar.MONTH) < oldCal.get(Calendar.MONTH)) {
                        isNeedToCreate = true;
                    } else {
                        if (newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)
                                && newCal.get(Calendar.MONTH) == oldCal.get(Calendar.MONTH)
                                && newCal.get(Calendar.DAY_OF_MONTH) < oldCal.get(Calendar.DAY_OF_MONTH)) {
                            isNeedToCreate = true;
                        }
                    }
                }

                if (isNeedToCreate) {
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setIsDateMessage(true);
                    // indexOf finds the first equal element in messages, and the element before it
                    // supplies the separator's time.
                    chatMessage.setCreated((messages.get(messages.indexOf(message) - 1)).getCreated());
                    // The recorded day only moves when a separator is emitted, so later messages
                    // are compared against the newest separated day.
                    oldDate = newDate;
                    list.add(chatMessage);
                }
                list.add(message);
            } else {
                list.add(message);
                oldDate = newDate;
            }
        }

        // Closes the final group of days with its own separator, unless the list already ends with
        // one.
        if (oldDate != null && !list.get(list.size() - 1).isDateMessage()) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setIsDateMessage(true);
            chatMessage.setCreated(list.get(list.size() - 1).getCreated());
            list.add(chatMessage);
        }
        return list;
    }

    public Date getDate(ChatMessage message) {
        // created is stored in seconds, and Date takes milliseconds.
        return new Date(message.getCreated() * 1000L);
    }

    /**
     * Expires one user's typing row. The timer it carries lets run check that it is still the
     * registered timer.
     */
    private class MessageTask extends TimerTask {
        private long userId;
        private Timer timer;

        public MessageTask(long userId, Timer timer) {
            this.userId = userId;
            this.timer = timer;
        }

        @Override
        public void run() {
            // Runs on the Timer thread. setDataChanged touches the adapter, so it is posted to the
            // Handler, which is bound to the thread that created the adapter. A newer event's timer
            // for the same user is left in place.
            synchronized (mTimers) {
                // Monitors are reentrant, so removeTimer can take the same lock again here.
                if (mTimers.get(userId) == timer) {
                    removeTimer(userId);
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    setDataChanged();
                }
            });
            // Ends this timer's thread, since each Timer runs only this one task.
            timer.cancel();
            timer.purge();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(ChatMessageView holderView) {
            super(holderView);
        }
    }

    public interface ChatMessagesListener {
        void onMessageFound(int size, long maxWhenUpdated);
    }
}
