/*
 * Wires PhotoFragment's two view fields to views found by id in the inflated layout, and clears
 * them again on unbind. findRequiredView fails when an id is absent, so both views must exist in
 * the layout.
 */
package me.norderex.norderex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class PhotoFragment$$ViewBinder<T extends PhotoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.photo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.photo_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.photo_progress, "field 'mProgress'");
  }

  @Override public void unbind(T target) {
    target.mPhoto = null;
    target.mProgress = null;
  }
}
