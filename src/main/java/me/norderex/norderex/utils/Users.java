/*
 * Turns a list of users into their ids, in order, either as a List of Long or wrapped in a
 * JSONArray for request bodies. The JSON form is built from the list form.
 */
package me.norderex.norderex.utils;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.entity.User;

import org.json.JSONArray;

public class Users {

    /**
     * User ids, in list order.
     */
    public static List<Long> getUserIds(List<User> users) {
        // An empty input gives an empty list.
        List<Long> userIds = new ArrayList<>();
        for (User user : users) {
            userIds.add(user.getId());
        }
        return userIds;
    }

    public static JSONArray getUserIdsJSONArray(List<User> users) {
        return new JSONArray(Users.getUserIds(users));
    }
}
