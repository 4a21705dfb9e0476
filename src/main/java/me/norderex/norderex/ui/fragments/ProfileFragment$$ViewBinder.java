/*
 * Connects ProfileFragment's fields and click handlers to views in its layout by id, and clears
 * the fields on unbind. bind looks up each id once with findRequiredView, which fails when the
 * view is missing, and casts the view to the field's type. Buttons also get a
 * DebouncingOnClickListener that forwards to the matching fragment method. The location button
 * gets only a click handler, with no field.
 */
package me.norderex.norderex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final so the anonymous click listeners below can capture it and call its methods
   * later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView fails with the given description if the found view is not of the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.profile_background_image, "field 'mBackgroundPhoto'");
    target.mBackgroundPhoto = finder.castView(view, R.id.profile_background_image, "field 'mBackgroundPhoto'");
    view = finder.findRequiredView(source, R.id.profile_photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.profile_photo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.profile_name, "field 'mNameTV'");
    target.mNameTV = finder.castView(view, R.id.profile_name, "field 'mNameTV'");
    view = finder.findRequiredView(source, R.id.profile_age, "field 'mAgeTV'");
    target.mAgeTV = finder.castView(view, R.id.profile_age, "field 'mAgeTV'");
    view = finder.findRequiredView(source, R.id.profile_online_view, "field 'mOnlineView'");
    // There is no castView here because mOnlineView is declared as a plain View, so the found view
    // is assigned as is.
    target.mOnlineView = view;
    // One lookup serves both the field and the click handler, so the description names both for
    // the error raised when the id is missing.
    view = finder.findRequiredView(source, R.id.profile_status_button, "field 'mStatusButton' and method 'statusClick'");
    target.mStatusButton = finder.castView(view, R.id.profile_status_button, "field 'mStatusButton'");
    // DebouncingOnClickListener suppresses rapid repeated clicks before forwarding to statusClick.
    // Every button below uses the same wrapper.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.statusClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_status_edit_text, "field 'mStatusET'");
    target.mStatusET = finder.castView(view, R.id.profile_status_edit_text, "field 'mStatusET'");
    view = finder.findRequiredView(source, R.id.profile_guests_button, "field 'mGuestsButton' and method 'guestsClick'");
    target.mGuestsButton = finder.castView(view, R.id.profile_guests_button, "field 'mGuestsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.guestsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_markers_button, "field 'mMarkersButton' and method 'markersClick'");
    target.mMarkersButton = finder.castView(view, R.id.profile_markers_button, "field 'mMarkersButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.markersClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_friends_button, "field 'mFriendsButton' and method 'friendsClick'");
    target.mFriendsButton = finder.castView(view, R.id.profile_friends_button, "field 'mFriendsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.friendsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_followers_button, "field 'mFollowersButton' and method 'followersClick'");
    target.mFollowersButton = finder.castView(view, R.id.profile_followers_button, "field 'mFollowersButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.followersClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_followings_button, "field 'mFollowingsButton' and method 'followingsClick'");
    target.mFollowingsButton = finder.castView(view, R.id.profile_followings_button, "field 'mFollowingsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.followingsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_no_records_layout, "field 'mNoRecords'");
    target.mNoRecords = finder.castView(view, R.id.profile_no_records_layout, "field 'mNoRecords'");
    view = finder.findRequiredView(source, R.id.profile_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.profile_list_view, "field 'mListView'");
    // This button is looked up only to attach its handler. The fragment keeps no field for it, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.profile_location_button, "method 'locationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.locationClick();
      }
    });
  }

  /**
   * Nulls each bound field so the fragment drops its view references. Click listeners set in bind
   * stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mBackgroundPhoto = null;
    target.mPhoto = null;
    target.mNameTV = null;
    target.mAgeTV = null;
    target.mOnlineView = null;
    target.mStatusButton = null;
    target.mStatusET = null;
    target.mGuestsButton = null;
    target.mMarkersButton = null;
    target.mFriendsButton = null;
    target.mFollowersButton = null;
    target.mFollowingsButton = null;
    target.mNoRecords = null;
    target.mListView = null;
  }
}
