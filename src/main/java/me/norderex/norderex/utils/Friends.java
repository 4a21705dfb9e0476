/*
 * Builds user lists for the social screens from the local DB: friends, friends whose last-online
 * value is 0, incoming and outgoing requests, the blacklist, and a global search. Each list method
 * collects user ids from relation rows, loads those users and passes them through filter. filter
 * keeps users whose first or last name contains every space-separated word of the text, ignoring
 * case. The list methods print caught exceptions and return whatever was gathered. The remaining
 * helpers work on Friend rows: id extraction, merging without duplicates, opponent ids and the
 * smallest row id.
 */
package me.norderex.norderex.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.entity.BlackList;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.entity.UserChecked;
import me.norderex.norderex.enums.FriendshipState;

import org.json.JSONArray;

public class Friends {

    public static List<User> getAllFriends(long subjectUserId, String filterText) {
        List<User> friends = new ArrayList<>();
        try {
            List<Long> friendIds = new ArrayList<>();
            List<Friend> dbFriends = DB.getFriendDao().getFriendsByUserId(subjectUserId);
            for (Friend friend : dbFriends) {
                // Each Friend row links two users, and the id taken is whichever side is not
                // subjectUserId. For example, a row from 5 to 9 with subject 9 gives 5. A null
                // filterText throws inside filter, and the list stays empty.
                long friendId = friend.getToUserId() == subjectUserId ? friend.getFromUserId() : friend.getToUserId();
                friendIds.add(friendId);
            }
            List<User> dbFriendsUsers = DB.getUserDao().getUsersById(friendIds);
            filter(dbFriendsUsers, friends, filterText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(friends, new User.UserComparator());
        return friends;
    }

    public static List<User> getOnlineFriends(long subjectUserId, String filterText) {
        List<User> onlineFriends = new ArrayList<>();
        List<User> allFriends = getAllFriends(subjectUserId, filterText);
        for (User friend : allFriends) {
            // Starts from the already filtered friend list, adds a further new User for each kept
            // friend, then sorts again with the same comparator.
            if (friend.getLastOnline() == 0L) {
                onlineFriends.add(new User(friend));
            }
        }
        Collections.sort(onlineFriends, new User.UserComparator());
        return onlineFriends;
    }

    public static List<User> getInboxRequests(long subjectUserId, String filterText) {
        List<User> inboxRequests = new ArrayList<>();
        try {
            List<Long> friendIds = new ArrayList<>();
            List<Friend> friendRequests = DB.getFriendDao().getRequestsByUserId(subjectUserId);
            for (Friend friendRequest : friendRequests) {
                // Only pending (NONE) requests addressed to the subject count as incoming, and the
                // sender is the user shown.
                if (friendRequest.getState() == FriendshipState.NONE && friendRequest.getToUserId() == subjectUserId) {
                    friendIds.add(friendRequest.getFromUserId());
                }
            }
            List<User> dbInboxRequestsUsers = DB.getUserDao().getUsersById(friendIds);
            filter(dbInboxRequestsUsers, inboxRequests, filterText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(inboxRequests, new User.UserComparator());
        return inboxRequests;
    }

    public static List<User> getOutboxRequests(long subjectUserId, String filterText) {
        List<User> outboxRequests = new ArrayList<>();
        try {
            List<Long> friendIds = new ArrayList<>();
            List<Friend> friendRequests = DB.getFriendDao().getRequestsByUserId(subjectUserId);
            for (Friend friendRequest : friendRequests) {
                // Requests the subject sent stay listed while NONE or IGNORED, so an ignored
                // request still appears as outgoing. The receiver is the user shown.
                if (friendRequest.getState() == FriendshipState.NONE || friendRequest.getState() == FriendshipState.IGNORED) {
                    if (friendRequest.getFromUserId() == subjectUserId) {
                        friendIds.add(friendRequest.getToUserId());
                    }
                }
            }
            List<User> dbOutboxRequestsUsers = DB.getUserDao().getUsersById(friendIds);
            filter(dbOutboxRequestsUsers, outboxRequests, filterText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(outboxRequests, new User.UserComparator());
        return outboxRequests;
    }

    public static List<User> getBlackList(long subjectUserId, String filterText) {
        List<User> blackList = new ArrayList<>();
        try {
            List<Long> blackListIds = new ArrayList<>();
            // Reads every blacklist row and keeps those owned by subjectUserId. Unlike the other
            // lists, this result is not sorted.
            List<BlackList> blackListDB = DB.getBlackListDao().getAll();
            for (BlackList bl : blackListDB) {
                if (bl.getUserId() == subjectUserId) {
                    blackListIds.add(bl.getBlacklistedUserId());
                }
            }
            List<User> dbBlackListUsers = DB.getUserDao().getUsersById(blackListIds);
            filter(dbBlackListUsers, blackList, filterText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blackList;
    }

    public static List<User> getGlobal(String filterText) {
        List<User> global = new ArrayList<>();
        // With null or empty text no query runs and the result is empty, so the global search
        // never lists all users. The current user is excluded.
        if (filterText != null && !filterText.equals("")) {
            try {
                List<User> users = new ArrayList<>();
                List<User> dbUsers = DB.getUserDao().getAll();
                for (User u : dbUsers) {
                    if (!u.isCurrentUser()) {
                        users.add(u);
                    }
                }
                filter(users, global, filterText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return global;
    }

    /**
     * Appends to targetList instead of returning a list, adding new User(user) objects in dbUsers
     * order. Example: "jo do" on John Doe matches the first name with "jo" and the last name with
     * "do". The counter reaches 2, which equals 2 words, so he is added.
     */
    private static void filter(List<User> dbUsers, List<User> targetList, String filterText) {
        for (User user : dbUsers) {
            if (filterText.equals("")) {
                targetList.add(new User(user));
            } else {
                if (filterText.contains(" ")) {
                    String[] filterTexts = filterText.split(" ");
                    int helpCounter = 0;
                    for (String filter : filterTexts) {
                        if (contains(user.getFirstName(), filter) || contains(user.getLastName(), filter)) {
                            helpCounter++;
                        }
                    }
                    if (helpCounter == filterTexts.length) {
                        targetList.add(new User(user));
                    }
                } else {
                    if (contains(user.getFirstName(), filterText) || contains(user.getLastName(), filterText)) {
                        targetList.add(new User(user));
                    }
                }
            }
        }
    }

    /**
     * A stored person without a name matches no word.
     */
    private static boolean contains(String name, String filter) {
        return name != null && name.toLowerCase().contains(filter.toLowerCase());
    }

    public static List<UserChecked> getSortedFriendsForChats() throws Exception {
        List<UserChecked> sortedFriends = new ArrayList<>();
        List<User> friends = Friends.getAllFriends(CurrentUser.getInstance().getId(), "");
        for (User friend : friends) {
            sortedFriends.add(new UserChecked(friend));
        }
        // getAllFriends already sorted with UserComparator. This re-sorts the wrapped UserChecked
        // entries by last name.
        Collections.sort(sortedFriends, new User.UserLastNameComparator());
        return sortedFriends;
    }

    /**
     * Returns Friend row ids, not user ids. getOpponentUserIds gives the user side.
     */
    public static List<Long> getFriendIds(List<Friend> friends) {
        List<Long> friendsIds = new ArrayList<>();
        for (Friend friend : friends) {
            friendsIds.add(friend.getId());
        }
        return friendsIds;
    }

    public static JSONArray getFriendIdsJSONArray(List<Friend> friends) {
        return new JSONArray(Friends.getFriendIds(friends));
    }

    /**
     * Keeps every dbFriends entry in order and appends new rows whose id is not yet present. ids
     * grows as rows are added, so repeats inside newFriends are dropped too. For example, db ids
     * [3,5] and new [5,7,7] give [3,5,7].
     */
    public static List<Friend> getFriendsListAppended(List<Friend> dbFriends, List<Friend> newFriends) {
        List<Friend> appended = new ArrayList<>(dbFriends);
        List<Long> ids = Friends.getFriendIds(dbFriends);
        for (Friend friend : newFriends) {
            if (!ids.contains(friend.getId())) {
                appended.add(friend);
                ids.add(friend.getId());
            }
        }
        return appended;
    }

    public static List<Long> getOpponentUserIds(User user, List<Friend> friends) {
        List<Long> opponentUserIds = new ArrayList<>();
        for (Friend friend : friends) {
            // A row whose fromUserId is user yields toUserId. Any other row yields fromUserId,
            // even when user is on neither side.
            long opponentUserId = user.getId() == friend.getFromUserId() ? friend.getToUserId() : friend.getFromUserId();
            opponentUserIds.add(opponentUserId);
        }
        return opponentUserIds;
    }

    /**
     * Returns the smallest row id, so [42,17,99] gives 17. An empty list leaves Long.MAX_VALUE,
     * which is reported as 0.
     */
    public static long getMinFriendId(List<Friend> friends) {
        long min = Long.MAX_VALUE;
        for (Friend friend : friends) {
            if (friend.getId() < min) {
                min = friend.getId();
            }
        }
        if (min == Long.MAX_VALUE) {
            min = 0l;
        }
        return min;
    }

}
