/*
 * Connects LocationFragment to its inflated layout. bind looks up each required view by resource
 * id, casts it into the matching fragment field, and gives five buttons a debouncing click
 * listener that calls the matching fragment method. unbind nulls the same seven fields. bind must
 * run before the fragment reads any of those fields.
 */
package me.norderex.norderex.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;
import me.norderex.norderex.views.MapWrapper;

public class LocationFragment$$ViewBinder<T extends LocationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when source lacks the id, so a layout missing any of these views
    // fails at bind time instead of leaving a null field for later.
    view = finder.findRequiredView(source, R.id.location_map_container, "field 'mMapContainer'");
    target.mMapContainer = finder.castView(view, R.id.location_map_container, "field 'mMapContainer'");
    view = finder.findRequiredView(source, R.id.location_markers_container, "field 'mMarkersContainer'");
    target.mMarkersContainer = finder.castView(view, R.id.location_markers_container, "field 'mMarkersContainer'");
    view = finder.findRequiredView(source, R.id.location_markers, "field 'mMarkersList'");
    target.mMarkersList = finder.castView(view, R.id.location_markers, "field 'mMarkersList'");
    view = finder.findRequiredView(source, R.id.location_markers_small, "field 'mMarkersListSmall'");
    target.mMarkersListSmall = finder.castView(view, R.id.location_markers_small, "field 'mMarkersListSmall'");
    view = finder.findRequiredView(source, R.id.location_no_markers, "field 'mNoMarkers'");
    target.mNoMarkers = finder.castView(view, R.id.location_no_markers, "field 'mNoMarkers'");
    // This one view fills mNearButton and also gets the nearClick listener, so its description
    // string names both uses for the error message.
    view = finder.findRequiredView(source, R.id.location_near, "field 'mNearButton' and method 'nearClick'");
    target.mNearButton = finder.castView(view, R.id.location_near, "field 'mNearButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nearClick();
      }
    });
    view = finder.findRequiredView(source, R.id.location_map_wrapper, "field 'mMapWrapper'");
    target.mMapWrapper = finder.castView(view, R.id.location_map_wrapper, "field 'mMapWrapper'");
    // This id and the three after it are looked up only to attach click listeners; no field keeps
    // a reference to them.
    view = finder.findRequiredView(source, R.id.location_add, "method 'addClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addClick();
      }
    });
    view = finder.findRequiredView(source, R.id.location_marker, "method 'markerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.markerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.location_plus, "method 'plusClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.plusClick();
      }
    });
    view = finder.findRequiredView(source, R.id.location_minus, "method 'minusClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.minusClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields that bind assigned are cleared here; the click listeners stay on the views,
    // and each still holds the target.
    target.mMapContainer = null;
    target.mMarkersContainer = null;
    target.mMarkersList = null;
    target.mMarkersListSmall = null;
    target.mNoMarkers = null;
    target.mNearButton = null;
    target.mMapWrapper = null;
  }
}
