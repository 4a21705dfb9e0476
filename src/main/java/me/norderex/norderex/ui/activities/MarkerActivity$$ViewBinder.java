package me.norderex.norderex.ui.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import me.norderex.norderex.R;
import me.norderex.norderex.views.MapWrapper;

public class MarkerActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.MarkerActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.marker_root, "field 'mRoot'");
    target.mRoot = (View) view;
    view = (View) finder.findRequiredView(source, R.id.marker_container, "field 'mMarkerContainer'");
    target.mMarkerContainer = (LinearLayout) finder.castView(view, R.id.marker_container, "field 'mMarkerContainer'");
    view = (View) finder.findRequiredView(source, R.id.support_coordinator, "field 'mCoordinator'");
    target.mCoordinator = (CoordinatorLayout) finder.castView(view, R.id.support_coordinator, "field 'mCoordinator'");
    view = (View) finder.findRequiredView(source, R.id.marker_toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.marker_toolbar, "field 'mToolbar'");
    view = (View) finder.findRequiredView(source, R.id.marker_map_wrapper, "field 'mMapWrapper'");
    target.mMapWrapper = (MapWrapper) finder.castView(view, R.id.marker_map_wrapper, "field 'mMapWrapper'");
  }

  /**
   * Clears every bound field so the activity no longer holds its views after unbinding.
   */
  @Override
  public void unbind(final T target) {
    target.mRoot = null;
    target.mMarkerContainer = null;
    target.mCoordinator = null;
    target.mToolbar = null;
    target.mMapWrapper = null;
  }
}
