/*
 * Binds CommonDialog's OK and cancel buttons and its text and title views from the dialog layout
 * into the target's fields; unbind sets those four fields back to null. No listeners are attached
 * here, because CommonDialog's setters install them.
 */
package me.norderex.norderex.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class CommonDialog$$ViewBinder<T extends me.norderex.norderex.dialogs.CommonDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so the layout must contain all four ids or binding throws with the
    // given field description.
    view = finder.findRequiredView(source, R.id.custom_dialog_ok_button, "field 'mOkButton'");
    target.mOkButton = finder.castView(view, R.id.custom_dialog_ok_button, "field 'mOkButton'");
    view = finder.findRequiredView(source, R.id.custom_dialog_cancel_button, "field 'mCancelButton'");
    target.mCancelButton = finder.castView(view, R.id.custom_dialog_cancel_button, "field 'mCancelButton'");
    view = finder.findRequiredView(source, R.id.custom_dialog_text, "field 'mContentTV'");
    target.mContentTV = finder.castView(view, R.id.custom_dialog_text, "field 'mContentTV'");
    view = finder.findRequiredView(source, R.id.custom_dialog_title, "field 'mTitleTV'");
    target.mTitleTV = finder.castView(view, R.id.custom_dialog_title, "field 'mTitleTV'");
  }

  @Override
  public void unbind(T target) {
    target.mOkButton = null;
    target.mCancelButton = null;
    target.mContentTV = null;
    target.mTitleTV = null;
  }
}
