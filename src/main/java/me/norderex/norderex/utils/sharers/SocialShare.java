/*
 * Operations that each network sharer provides: post a ShareItem, or share a link to a Marker or a
 * User from an activity.
 */
package me.norderex.norderex.utils.sharers;

import android.support.v4.app.FragmentActivity;

import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;

public interface SocialShare {
    public void postMarker(FragmentActivity activity, ShareItem shareItem);

    public void shareMarker(FragmentActivity activity, Marker marker);

    public void shareUser(FragmentActivity activity, User user);
}
