/*
 * Binds MarkerDialog's paid, delete and complain buttons into its fields. It attaches debouncing
 * click listeners for those three and for the fb and vk views, each calling the target handler of
 * the same name. The fb and vk views are found and given listeners but kept in no field, so unbind
 * clears only the three stored fields.
 */
package me.norderex.norderex.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class MarkerDialog$$ViewBinder<T extends me.norderex.norderex.dialogs.MarkerDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.marker_actions_paid, "field 'mPaidBtn' and method 'paidClick'");
    target.mPaidBtn = finder.castView(view, R.id.marker_actions_paid, "field 'mPaidBtn'");
    // Every listener captures target, so clicks route to the dialog that was bound, and debouncing
    // drops a rapid second click.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.paidClick();
        }
      });
    view = finder.findRequiredView(source, R.id.marker_actions_delete, "field 'mDeleteBtn' and method 'deleteClick'");
    target.mDeleteBtn = finder.castView(view, R.id.marker_actions_delete, "field 'mDeleteBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.deleteClick();
        }
      });
    view = finder.findRequiredView(source, R.id.marker_actions_complain, "field 'mComplainBtn' and method 'complainClick'");
    target.mComplainBtn = finder.castView(view, R.id.marker_actions_complain, "field 'mComplainBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.complainClick();
        }
      });
    // This description names only the method, because this id is bound for its click alone; the
    // view must still exist in the layout.
    view = finder.findRequiredView(source, R.id.marker_actions_fb, "method 'fbClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.fbClick();
        }
      });
    view = finder.findRequiredView(source, R.id.marker_actions_vk, "method 'vkClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.vkClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // The fb and vk views need no clearing because no field holds them.
    target.mPaidBtn = null;
    target.mDeleteBtn = null;
    target.mComplainBtn = null;
  }
}
