/*
 * Callback that receives the User of a user row when it is tapped.
 */
package me.norderex.norderex.views.users;

import me.norderex.norderex.entity.User;

public interface UserViewListener {

    void userViewClicked(User user);
}
