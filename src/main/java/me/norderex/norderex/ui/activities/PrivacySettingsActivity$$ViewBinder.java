/*
 * Binds the privacy settings screen's views into the target activity's fields and wires its three
 * "who can add to friends" options to a single handler. Each view is looked up by id, cast to the
 * field's type and stored on the target. The three option views get debounced click listeners that
 * pass the clicked view itself to whoCanAddToFriendsClick, so the handler tells the options apart
 * by view instance and not by id. bind must run before the activity reads these fields; unbind
 * sets them all back to null.
 */
package me.norderex.norderex.ui.activities;

import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class PrivacySettingsActivity$$ViewBinder<T extends PrivacySettingsActivity> implements
    ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field in the description string if the id is
   * absent from source, so a layout missing any of these five views stops binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_privacy_coordinator, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.settings_privacy_coordinator, "field 'mCoordinator'");
    view = finder.findRequiredView(source, R.id.settings_privacy_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.settings_privacy_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.settings_who_can_add_to_friends_all, "field 'mWhoCanAddToFriendsAll' and method 'whoCanAddToFriendsClick'");
    target.mWhoCanAddToFriendsAll = finder.castView(view, R.id.settings_who_can_add_to_friends_all, "field 'mWhoCanAddToFriendsAll'");
    // castParam casts the clicked View to AppCompatCheckedTextView before the call; the handler
    // then compares it against the three bound fields.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.whoCanAddToFriendsClick(
          finder.<AppCompatCheckedTextView>castParam(p0, "doClick", 0, "whoCanAddToFriendsClick", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.settings_who_can_add_to_friends_friends_of_friends, "field 'mWhoCanAddToFriendsFriendsOfFriends' and method 'whoCanAddToFriendsClick'");
    target.mWhoCanAddToFriendsFriendsOfFriends = finder.castView(view, R.id.settings_who_can_add_to_friends_friends_of_friends, "field 'mWhoCanAddToFriendsFriendsOfFriends'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.whoCanAddToFriendsClick(
          finder.<AppCompatCheckedTextView>castParam(p0, "doClick", 0, "whoCanAddToFriendsClick", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.settings_who_can_add_to_friends_none, "field 'mWhoCanAddToFriendsNone' and method 'whoCanAddToFriendsClick'");
    target.mWhoCanAddToFriendsNone = finder.castView(view, R.id.settings_who_can_add_to_friends_none, "field 'mWhoCanAddToFriendsNone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.whoCanAddToFriendsClick(
          finder.<AppCompatCheckedTextView>castParam(p0, "doClick", 0, "whoCanAddToFriendsClick", 0)
        );
      }
    });
  }

  /**
   * Clears the five fields set in bind so the target no longer holds the views; the fields must
   * not be used after this.
   */
  @Override public void unbind(T target) {
    target.mCoordinator = null;
    target.mToolbar = null;
    target.mWhoCanAddToFriendsAll = null;
    target.mWhoCanAddToFriendsFriendsOfFriends = null;
    target.mWhoCanAddToFriendsNone = null;
  }
}
