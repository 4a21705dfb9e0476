/*
 * Binds the toolbar and the list view of MarkerCreateUsersActivity to its fields, and clears both
 * fields again on unbind.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class MarkerCreateUsersActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.MarkerCreateUsersActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout, so the layout must contain both marker_toolbar and marker_list.
    view = finder.findRequiredView(source, R.id.marker_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.marker_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.marker_list, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.marker_list, "field 'mRecycler'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mRecycler = null;
  }
}
