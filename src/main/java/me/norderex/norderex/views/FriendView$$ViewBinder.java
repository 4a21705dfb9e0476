/*
 * Connects the child views of a friend list row to the fields of a FriendView. bind looks up each
 * required child by resource id in the source and casts it to the field's type. unbind clears the
 * same seven fields. Each quoted description names the field being bound and goes to both the
 * lookup and the cast, which can use it to report a view that is missing or of the wrong type.
 */
package me.norderex.norderex.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class FriendView$$ViewBinder<T extends FriendView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friends_item_first_name, "field 'mFirstNameTV'");
    target.mFirstNameTV = finder.castView(view, R.id.friends_item_first_name, "field 'mFirstNameTV'");
    view = finder.findRequiredView(source, R.id.friends_item_last_name, "field 'mLastNameTV'");
    target.mLastNameTV = finder.castView(view, R.id.friends_item_last_name, "field 'mLastNameTV'");
    view = finder.findRequiredView(source, R.id.friends_item_initials, "field 'mInitialsTV'");
    target.mInitialsTV = finder.castView(view, R.id.friends_item_initials, "field 'mInitialsTV'");
    view = finder.findRequiredView(source, R.id.friends_item_layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.friends_item_layout, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.friends_item_photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.friends_item_photo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.friends_item_online_view, "field 'mOnline'");
    // mOnline is declared as a plain View, so the found view is assigned without a cast.
    target.mOnline = view;
    view = finder.findRequiredView(source, R.id.friends_item_settings_button, "field 'mSettings'");
    target.mSettings = finder.castView(view, R.id.friends_item_settings_button, "field 'mSettings'");
  }

  /**
   * Clears every field that bind set, so the target no longer holds its views; bind must run again
   * before the fields are used.
   */
  @Override public void unbind(T target) {
    target.mFirstNameTV = null;
    target.mLastNameTV = null;
    target.mInitialsTV = null;
    target.mLayout = null;
    target.mPhoto = null;
    target.mOnline = null;
    target.mSettings = null;
  }
}
