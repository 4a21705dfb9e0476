/*
 * Binds PhotoEditActivity's toolbar and crop view to its fields and clears them on unbind.
 * findRequiredView fails with the quoted field description if the layout lacks either id.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class PhotoEditActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.PhotoEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_edit_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.photo_edit_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.photo_edit_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.photo_edit_image, "field 'mImage'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mImage = null;
  }
}
