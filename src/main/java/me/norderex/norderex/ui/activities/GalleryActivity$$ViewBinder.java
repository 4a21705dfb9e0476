/*
 * Binds the gallery's toolbar and view pager to the activity's fields by view id, and unbind
 * clears both fields again.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.photo_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.photo_view_pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.photo_view_pager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mPager = null;
  }
}
