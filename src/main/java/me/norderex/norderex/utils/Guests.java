/*
 * Helpers for Guest rows. They extract row ids or guest user ids, merge a fetched page into stored
 * rows without repeating ids, and find the smallest row id, which is 0 for an empty list.
 */
package me.norderex.norderex.utils;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.entity.Guest;

import org.json.JSONArray;

public class Guests {

    public static List<Long> getGuestIds(List<Guest> guests) {
        List<Long> guestsIds = new ArrayList<>();
        for (Guest guest : guests) {
            guestsIds.add(guest.getId());
        }
        return guestsIds;
    }

    public static JSONArray getGuestIdsJSONArray(List<Guest> guests) {
        return new JSONArray(Guests.getGuestIds(guests));
    }

    /**
     * Stored rows keep their order, and a new row is appended only if its id is not present yet.
     * This includes ids added earlier in the same loop, so db [3,5] and new [5,7,7] give [3,5,7].
     */
    public static List<Guest> getGuestsListAppended(List<Guest> dbGuests, List<Guest> newGuests) {
        List<Guest> appended = new ArrayList<>(dbGuests);
        List<Long> ids = Guests.getGuestIds(dbGuests);
        for (Guest guest : newGuests) {
            if (!ids.contains(guest.getId())) {
                appended.add(guest);
                ids.add(guest.getId());
            }
        }
        return appended;
    }

    public static List<Long> getGuestUserIds(List<Guest> guests) {
        List<Long> guestUserIds = new ArrayList<>();
        for (Guest guest : guests) {
            guestUserIds.add(guest.getGuestUserId());
        }
        return guestUserIds;
    }

    public static long getMinGuestId(List<Guest> guests) {
        long min = Long.MAX_VALUE;
        for (Guest guest : guests) {
            if (guest.getId() < min) {
                min = guest.getId();
            }
        }
        if (min == Long.MAX_VALUE) {
            min = 0l;
        }
        return min;
    }
}
