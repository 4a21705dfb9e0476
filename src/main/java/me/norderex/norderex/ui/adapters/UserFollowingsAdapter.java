/*
 * Same adapter as UserFollowersAdapter with no added behavior, under its own type for followings.
 */
package me.norderex.norderex.ui.adapters;

import android.content.Context;

import me.norderex.norderex.views.users.UserViewListener;

public class UserFollowingsAdapter extends UserFollowersAdapter {
    public UserFollowingsAdapter(Context context, UserViewListener listener) {
        super(context, listener);
    }
}
