package me.norderex.norderex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class NavigationDrawerFragment$$ViewBinder<T extends me.norderex.norderex.ui.fragments.NavigationDrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_photo, "field 'mPhoto' and method 'profileClick'");
    target.mPhoto = finder.castView(view, R.id.drawer_photo, "field 'mPhoto'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.profileClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.drawer_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.drawer_feeds_button, "field 'mFeeds' and method 'feedsClick'");
    target.mFeeds = finder.castView(view, R.id.drawer_feeds_button, "field 'mFeeds'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.feedsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_likes_button, "field 'mLikes' and method 'likesClick'");
    target.mLikes = finder.castView(view, R.id.drawer_likes_button, "field 'mLikes'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.likesClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_map_button, "field 'mMap' and method 'mapClick'");
    target.mMap = finder.castView(view, R.id.drawer_map_button, "field 'mMap'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.mapClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_messages_button, "field 'mMessages' and method 'messagesClick'");
    target.mMessages = finder.castView(view, R.id.drawer_messages_button, "field 'mMessages'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.messagesClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_discussions_button, "field 'mDiscussions' and method 'discussionsClick'");
    target.mDiscussions = finder.castView(view, R.id.drawer_discussions_button, "field 'mDiscussions'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.discussionsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_friends_button, "field 'mFriends' and method 'friendsClick'");
    target.mFriends = finder.castView(view, R.id.drawer_friends_button, "field 'mFriends'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.friendsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_settings_button, "field 'mSettings' and method 'settingsClick'");
    target.mSettings = finder.castView(view, R.id.drawer_settings_button, "field 'mSettings'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.settingsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_likes_count, "field 'mLikesCount'");
    target.mLikesCount = finder.castView(view, R.id.drawer_likes_count, "field 'mLikesCount'");
    view = finder.findRequiredView(source, R.id.drawer_messages_count, "field 'mMessagesCount'");
    target.mMessagesCount = finder.castView(view, R.id.drawer_messages_count, "field 'mMessagesCount'");
    view = finder.findRequiredView(source, R.id.drawer_discussions_count, "field 'mDiscussionsCount'");
    target.mDiscussionsCount = finder.castView(view, R.id.drawer_discussions_count, "field 'mDiscussionsCount'");
    view = finder.findRequiredView(source, R.id.drawer_friends_count, "field 'mFriendsCount'");
    target.mFriendsCount = finder.castView(view, R.id.drawer_friends_count, "field 'mFriendsCount'");
  }

  @Override public void unbind(T target) {
    target.mPhoto = null;
    target.mName = null;
    target.mFeeds = null;
    target.mLikes = null;
    target.mMap = null;
    target.mMessages = null;
    target.mDiscussions = null;
    target.mFriends = null;
    target.mSettings = null;
    target.mLikesCount = null;
    target.mMessagesCount = null;
    target.mDiscussionsCount = null;
    target.mFriendsCount = null;
  }
}
