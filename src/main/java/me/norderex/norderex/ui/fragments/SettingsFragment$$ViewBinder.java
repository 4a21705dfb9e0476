/*
 * Binds the settings screen's views to a SettingsFragment and routes their events to its handler
 * methods. bind looks up each required view by id, stores the eight switches in the target's
 * fields and gives each one a checked-change listener. It gives the privacy, tech and exit views
 * debouncing click listeners. unbind nulls the eight switch fields. bind must run before any
 * handler can fire, since the handlers read those fields.
 */
package me.norderex.norderex.ui.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with its description string when the id is absent from
   * source. Each field is assigned before its listener is attached, so the fields are already set
   * when a handler first runs.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_get_notifications, "field 'mGetNotificationsSwitch' and method 'getNotificationsSwitch'");
    // castView turns the found view into the field's SwitchCompat type, and the same view is then
    // treated as a CompoundButton to receive the checked-change listener.
    target.mGetNotificationsSwitch = finder.castView(view, R.id.settings_get_notifications, "field 'mGetNotificationsSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // The button and the new state passed in are ignored. getNotificationsSwitch reads
          // mGetNotificationsSwitch itself, and it also toggles the other seven switches, so all
          // eight fields must be bound before it runs.
          target.getNotificationsSwitch();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_new_message, "field 'mNewMessageSwitch' and method 'newMessageSwitch'");
    target.mNewMessageSwitch = finder.castView(view, R.id.settings_new_message, "field 'mNewMessageSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // Fires on every change of checked state, whether the user or setChecked caused it.
          target.newMessageSwitch();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_new_group_message, "field 'mNewGroupMessageSwitch' and method 'newGroupMessageSwitch'");
    target.mNewGroupMessageSwitch = finder.castView(view, R.id.settings_new_group_message, "field 'mNewGroupMessageSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.newGroupMessageSwitch();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_request, "field 'mRequestSwitch' and method 'requestSwitch'");
    target.mRequestSwitch = finder.castView(view, R.id.settings_request, "field 'mRequestSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.requestSwitch();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_request_approval, "field 'mRequestApprovalSwitch' and method 'requestApprovalSwitch'");
    target.mRequestApprovalSwitch = finder.castView(view, R.id.settings_request_approval, "field 'mRequestApprovalSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.requestApprovalSwitch();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_new_marker_friends, "field 'mNewMarkerFriendsSwitch' and method 'newMarkerFriendsSwitch'");
    target.mNewMarkerFriendsSwitch = finder.castView(view, R.id.settings_new_marker_friends, "field 'mNewMarkerFriendsSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.newMarkerFriendsSwitch();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_reply_to_marker, "field 'mReplyToMarkerSwitch' and method 'replyToMarkerSwitch'");
    target.mReplyToMarkerSwitch = finder.castView(view, R.id.settings_reply_to_marker, "field 'mReplyToMarkerSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.replyToMarkerSwitch();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_likes, "field 'mLikesSwitch' and method 'likesSwitch'");
    target.mLikesSwitch = finder.castView(view, R.id.settings_likes, "field 'mLikesSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.likesSwitch();
        }
      });
    // These three views get only a click method and no field, so unbind has nothing of theirs to
    // clear.
    view = finder.findRequiredView(source, R.id.settings_privacy, "method 'privacy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // DebouncingOnClickListener routes clicks through doClick, so privacy runs from there
          // rather than from onClick.
          target.privacy();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_tech, "method 'tech'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.tech();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_exit, "method 'exit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // exit only shows a confirmation dialog, and the sign-out happens in that dialog's OK
          // handler.
          target.exit();
        }
      });
  }

  /**
   * Only the eight switch fields are cleared. The listeners stay on the views and keep calling the
   * target, and any handler that runs after this point would read null fields.
   */
  @Override public void unbind(T target) {
    target.mGetNotificationsSwitch = null;
    target.mNewMessageSwitch = null;
    target.mNewGroupMessageSwitch = null;
    target.mRequestSwitch = null;
    target.mRequestApprovalSwitch = null;
    target.mNewMarkerFriendsSwitch = null;
    target.mReplyToMarkerSwitch = null;
    target.mLikesSwitch = null;
  }
}
