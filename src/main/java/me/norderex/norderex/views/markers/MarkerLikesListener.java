/*
 * Callbacks a like row uses to report taps on the row or the person, and to ask how many extra
 * likes to mention before the like text.
 */
package me.norderex.norderex.views.markers;

import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.User;

public interface MarkerLikesListener {
    void markerLikeRowFragmentBound(int position);
    void markerLikeClicked(MarkerLike like);
    void markerLikeUserClicked(User user);
    int getMarkerLikeAddCount(MarkerLike like);
}
