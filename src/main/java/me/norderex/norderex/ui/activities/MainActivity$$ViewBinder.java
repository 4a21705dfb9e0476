/*
 * Wires MainActivity's view fields to the inflated layout, attaches the floating button's click
 * handler, and clears those fields again. bind looks up each view by its layout id in the given
 * source through the Finder, which also casts it to the field's type. The text passed with each
 * lookup names the field or method it is for. unbind nulls the same six fields, so the activity
 * stops holding the views.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class MainActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.main_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.main_coordinator, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.main_coordinator, "field 'mCoordinator'");
    view = finder.findRequiredView(source, R.id.main_fab, "field 'mFab' and method 'fabClick'");
    target.mFab = finder.castView(view, R.id.main_fab, "field 'mFab'");
    // Taps on the same button view go through a debouncing listener, which forwards them to the
    // activity's fabClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.fabClick();
        }
      });
    view = finder.findRequiredView(source, R.id.main_shadow, "field 'mShadow'");
    // mShadow is declared as a plain View, so the found view is assigned without a cast.
    target.mShadow = view;
    view = finder.findRequiredView(source, R.id.main_badge_layout, "field 'mBadgeLayout'");
    target.mBadgeLayout = finder.castView(view, R.id.main_badge_layout, "field 'mBadgeLayout'");
    view = finder.findRequiredView(source, R.id.main_badge_text, "field 'mBadgeTV'");
    target.mBadgeTV = finder.castView(view, R.id.main_badge_text, "field 'mBadgeTV'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mCoordinator = null;
    target.mFab = null;
    target.mShadow = null;
    target.mBadgeLayout = null;
    target.mBadgeTV = null;
  }
}
