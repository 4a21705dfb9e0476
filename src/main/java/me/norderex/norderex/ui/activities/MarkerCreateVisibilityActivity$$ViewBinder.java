/*
 * Binds the toolbar and the four visibility ToggleButtons of MarkerCreateVisibilityActivity. It
 * attaches a click listener to each button that calls the matching handler method: allClick,
 * friendsClick, followersClick or listClick. Unbind clears the five fields but does not remove the
 * listeners from the views.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class MarkerCreateVisibilityActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.MarkerCreateVisibilityActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.marker_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.marker_toolbar, "field 'mToolbar'");
    // The description names both the field and the handler method, so a missing view id is
    // reported against both.
    view = finder.findRequiredView(source, R.id.marker_create_visibility_all, "field 'mAllBtn' and method 'allClick'");
    target.mAllBtn = finder.castView(view, R.id.marker_create_visibility_all, "field 'mAllBtn'");
    // ButterKnife's debouncing listener drops a second tap that arrives before the first one has
    // been handled. This matters most for listClick, where a double tap could otherwise start the
    // user picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_create_visibility_friends, "field 'mFriendsBtn' and method 'friendsClick'");
    target.mFriendsBtn = finder.castView(view, R.id.marker_create_visibility_friends, "field 'mFriendsBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.friendsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_create_visibility_friends_followers, "field 'mFriendsAndFollowersBtn' and method 'followersClick'");
    target.mFriendsAndFollowersBtn = finder.castView(view, R.id.marker_create_visibility_friends_followers, "field 'mFriendsAndFollowersBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followersClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_create_visibility_list, "field 'mListBtn' and method 'listClick'");
    target.mListBtn = finder.castView(view, R.id.marker_create_visibility_list, "field 'mListBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.listClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mAllBtn = null;
    target.mFriendsBtn = null;
    target.mFriendsAndFollowersBtn = null;
    target.mListBtn = null;
  }
}
