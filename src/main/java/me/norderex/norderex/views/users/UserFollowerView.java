/*
 * Follower row that behaves exactly like UserFriendView: its three constructors only forward to
 * the matching parent constructors and add no behaviour.
 */
package me.norderex.norderex.views.users;

import android.content.Context;
import android.util.AttributeSet;

/**
 * @see UserFriendView
 */
public class UserFollowerView extends UserFriendView {

    public UserFollowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserFollowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserFollowerView(Context context) {
        super(context);
    }

}
