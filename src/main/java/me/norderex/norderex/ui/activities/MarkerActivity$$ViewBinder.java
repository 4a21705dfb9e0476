/*
 * Binds MarkerActivity's layout to its five view fields. bind looks up each view by id in the
 * given source and stores it in the matching field, casting every view except the root to the
 * field's type. unbind sets the same five fields back to null.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class MarkerActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.MarkerActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView takes the quoted field description so that, if an id is absent from the
    // layout, the failure names the field that could not be bound.
    view = finder.findRequiredView(source, R.id.marker_root, "field 'mRoot'");
    target.mRoot = view;
    view = finder.findRequiredView(source, R.id.marker_container, "field 'mMarkerContainer'");
    target.mMarkerContainer = finder.castView(view, R.id.marker_container, "field 'mMarkerContainer'");
    view = finder.findRequiredView(source, R.id.support_coordinator, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.support_coordinator, "field 'mCoordinator'");
    view = finder.findRequiredView(source, R.id.marker_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.marker_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.marker_map_wrapper, "field 'mMapWrapper'");
    target.mMapWrapper = finder.castView(view, R.id.marker_map_wrapper, "field 'mMapWrapper'");
  }

  @Override
  public void unbind(final T target) {
    // Clearing the fields drops the activity's references to views that are no longer in use.
    target.mRoot = null;
    target.mMarkerContainer = null;
    target.mCoordinator = null;
    target.mToolbar = null;
    target.mMapWrapper = null;
  }
}
