/*
 * Maps chat participant rows to their user ids, keeping input order and duplicates. An empty list
 * gives an empty list.
 */
package me.norderex.norderex.utils;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.entity.ChatParticipant;

public class ChatParticipants {

    public static List<Long> getUserIds(List<ChatParticipant> chatParticipants) {
        List<Long> userIds = new ArrayList<>();
        for (ChatParticipant chatParticipant : chatParticipants) {
            userIds.add(chatParticipant.getUserId());
        }
        return userIds;
    }
}
