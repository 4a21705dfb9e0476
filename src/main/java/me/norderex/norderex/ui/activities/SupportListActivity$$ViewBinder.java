/*
 * Binds SupportListActivity's toolbar, coordinator, ticket list and empty-state text by id for
 * ButterKnife, and wires the floating button to add.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class SupportListActivity$$ViewBinder<T extends SupportListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing one of these ids fails in bind with the quoted
   * name in the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.support_coordinator, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.support_coordinator, "field 'mCoordinator'");
    view = finder.findRequiredView(source, R.id.support_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.support_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.support_recycler, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.support_recycler, "field 'mRecycler'");
    view = finder.findRequiredView(source, R.id.support_no_appeals, "field 'mNoAppeals'");
    target.mNoAppeals = finder.castView(view, R.id.support_no_appeals, "field 'mNoAppeals'");
    view = finder.findRequiredView(source, R.id.support_fab, "method 'add'");
    // Debounced so extra clicks right after one is handled are dropped and the create screen is
    // not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.add();
      }
    });
  }

  /**
   * The button's listener is left in place; only the view fields are cleared.
   */
  @Override public void unbind(T target) {
    target.mCoordinator = null;
    target.mToolbar = null;
    target.mRecycler = null;
    target.mNoAppeals = null;
  }
}
