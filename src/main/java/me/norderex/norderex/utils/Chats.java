/*
 * Looks up chats for the current user in the local DB. isChatAlreadyCreated finds an existing
 * one-to-one chat with another user by intersecting both users' participant rows. getFilteredChats
 * keeps the chats the current user belongs to whose marker flag matches. For non-empty text it
 * also asks isFiltered, which tries the title, then member names, then message text. Matching is
 * case-insensitive substring search, and text containing spaces is split into words that must all
 * match.
 */
package me.norderex.norderex.utils;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.User;

public class Chats {

    /**
     * Returns a non-group chat shared by the current user and user id, or null. Any exception is
     * printed and yields null. If several shared non-group chats exist, the last one returned by
     * getChatsByIds wins.
     */
    public static Chat isChatAlreadyCreated(long id) {
        Chat result = null;
        try {
            long yourId = CurrentUser.getInstance().getId();
            List<Long> userIds = new ArrayList<>();
            userIds.add(yourId);
            userIds.add(id);
            List<ChatParticipant> userParticipants = DB.getChatParticipantDao().getByUserIds(userIds);
            List<ChatParticipant> yourParticipants = new ArrayList<>();
            List<ChatParticipant> otherParticipants = new ArrayList<>();
            // Rows are sorted by owner. A chat id found in both lists is a chat that both users
            // take part in.
            for (ChatParticipant up : userParticipants) {
                if (up.getUserId() == yourId) {
                    yourParticipants.add(up);
                } else if (up.getUserId() == id) {
                    otherParticipants.add(up);
                }
            }
            List<Long> ids = new ArrayList<>();
            for (ChatParticipant yp : yourParticipants) {
                boolean isEqual = false;
                for (ChatParticipant op : otherParticipants) {
                    if (yp.getChatId() == op.getChatId()) {
                        isEqual = true;
                    }
                }
                if (isEqual) {
                    ids.add(yp.getChatId());
                }
            }
            List<Chat> chats = DB.getChatDao().getChatsByIds(ids);
            for (Chat chat : chats) {
                if (!chat.isGroup()) {
                    result = chat;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static List<Chat> getFilteredChats(String filterText, boolean filterMarker) throws Exception {
        List<Chat> filtered = new ArrayList<>();
        List<Chat> chats = new ArrayList<>();
        chats.addAll(DB.getChatDao().getAll());
        long yourId = CurrentUser.getInstance().getId();
        List<ChatParticipant> participants = DB.getChatParticipantDao().getByParticipantId(yourId);
        for (Chat chat : chats) {
            if (chat.isMarker() == filterMarker) {
                boolean containsId = false;
                for (ChatParticipant participant : participants) {
                    if (participant.getChatId() == chat.getId()) {
                        containsId = true;
                    }
                }
                // Parsed as (non-empty text && no match) || not a member. A chat without the
                // current user is always skipped, and a null or empty filter keeps every member
                // chat without calling isFiltered.
                if (filterText != null && !filterText.equals("") && !isFiltered(chat, filterText) || !containsId) {
                    continue;
                }
                filtered.add(chat);
            }
        }
        return filtered;
    }

    /**
     * A multi-word filter against a one-word title is compared as one whole string, so title
     * "Family" never matches "fam ily". Messages are loaded only when no member name matched.
     */
    private static boolean isFiltered(Chat chat, String filterText) throws Exception {
        boolean filtered = false;
        String chatTitle = chat.getTitle();
        // Example: title "Weekend plans" with filter "plan week". "plan" is found in "plans" and
        // "week" in "Weekend", so 2 of 2 words match.
        if (chatTitle.contains(" ")) {
            String[] chatTitles = chatTitle.split(" ");
            if (filterText.contains(" ")) {
                String[] filterTexts = filterText.split(" ");
                if (filter(chatTitles, filterTexts)) {
                    filtered = true;
                }
            } else {
                if (filter(chatTitles, filterText)) {
                    filtered = true;
                }
            }
        } else {
            if (chatTitle.toLowerCase().contains(filterText.toLowerCase())) {
                filtered = true;
            }
        }
        // A title match does not return early. The user lookup still runs, and a user match skips
        // loading messages.
        List<User> users = DB.getUserDao().getUsersById(chat.getUsersIds());
        if (filterUsers(users, filterText)) {
            filtered = true;
        } else {
            List<ChatMessage> messages = DB.getChatMessageDao().getMessagesByChatId(chat.getId());
            if (filterMessages(messages, filterText)) {
                filtered = true;
            }
        }
        return filtered;
    }

    /**
     * A multi-word filter must be satisfied by one user, though each word may hit either name. So
     * "ann smi" matches Anna Smith but not an Anna and a separate Smith. split drops trailing
     * empty tokens, so "ann " acts as "ann".
     */
    private static boolean filterUsers(List<User> users, String filterText) {
        boolean filtered = false;
        for (User user : users) {
            if (filterText.contains(" ")) {
                String[] filterTexts = filterText.split(" ");
                int helpCounter = 0;
                for (String filter : filterTexts) {
                    if (user.getFirstName().toLowerCase().contains(filter.toLowerCase()) ||
                            user.getLastName().toLowerCase().contains(filter.toLowerCase())) {
                        helpCounter++;
                    }
                }
                if (helpCounter == filterTexts.length) {
                    filtered = true;
                }
            } else {
                if (user.getFirstName().toLowerCase().contains(filterText.toLowerCase()) ||
                        user.getLastName().toLowerCase().contains(filterText.toLowerCase())) {
                    filtered = true;
                }
            }
        }
        return filtered;
    }

    private static boolean filterMessages(List<ChatMessage> messages, String filterText) throws Exception {
        boolean filtered = false;
        for (ChatMessage message : messages) {
            // Each filter word must lie inside one space-separated chunk of a single message. The
            // words of one filter may come from different chunks of that message, but not from
            // different messages.
            String[] textChunks = message.getText().split(" ");
            if (filterText.contains(" ")) {
                String[] filterTexts = filterText.split(" ");
                if (filter(textChunks, filterTexts)) {
                    filtered = true;
                }
            } else {
                if (filter(textChunks, filterText)) {
                    filtered = true;
                }
            }
        }
        return filtered;
    }

    private static boolean filter(String[] stringList, String filterString) {
        boolean filtered = false;
        for (String string : stringList) {
            if (string.toLowerCase().contains(filterString.toLowerCase())) {
                filtered = true;
            }
        }
        return filtered;
    }

    /**
     * Requires every filter word to be found in some element, in any order or position. An empty
     * token from a double space, as in "a  b", matches any non-empty array.
     */
    private static boolean filter(String[] stringList, String[] filterStringList) {
        boolean filtered = false;
        int helpCounter = 0;
        for (String filterString : filterStringList) {
            if (filter(stringList, filterString)) {
                helpCounter++;
            }
        }
        if (helpCounter == filterStringList.length) {
            filtered = true;
        }
        return filtered;
    }

}
