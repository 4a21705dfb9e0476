/*
 * Binds the progress dialog's text view to mContentTV on bind and clears that field on unbind, so
 * setText must not run after unbinding.
 */
package me.norderex.norderex.dialogs;

import android.view.View;

import me.norderex.norderex.R;

public class ProgressDialog$$ViewBinder<T extends me.norderex.norderex.dialogs.ProgressDialog> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lu_progress_dialog_text, "field 'mContentTV'");
    target.mContentTV = finder.castView(view, R.id.lu_progress_dialog_text, "field 'mContentTV'");
  }

  @Override
  public void unbind(T target) {
    target.mContentTV = null;
  }
}
