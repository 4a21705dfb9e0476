/*
 * Connects a UserFriendView to the views of its inflated layout: bind looks up each required id in
 * source, stores it in the matching field and wires the row click to userViewClicked, and unbind
 * clears those fields again.
 */
package me.norderex.norderex.views.users;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class UserFriendView$$ViewBinder<T extends me.norderex.norderex.views.users.UserFriendView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when an id is missing, so the layout must
    // contain all four ids.
    view = finder.findRequiredView(source, R.id.user_friend_layout, "field 'mLayout' and method 'userViewClicked'");
    target.mLayout = finder.castView(view, R.id.user_friend_layout, "field 'mLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.userViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.user_friend_photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.user_friend_photo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.user_friend_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.user_friend_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.user_friend_online, "field 'mOnline'");
    // mOnline is declared as a plain View, so no cast is needed.
    target.mOnline = view;
  }

  @Override
  public void unbind(T target) {
    target.mLayout = null;
    target.mPhoto = null;
    target.mName = null;
    target.mOnline = null;
  }
}
