/*
 * Binds SupportCreateActivity's views and click handlers for ButterKnife: bind looks up six
 * required views by id into the activity's fields and wires two buttons to createClick and
 * attachmentsClick, while unbind clears the view fields again.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class SupportCreateActivity$$ViewBinder<T extends SupportCreateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a layout missing one of these ids fails here with the quoted field
   * or method name in the error message, before the fields after it are set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.support_coordinator, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.support_coordinator, "field 'mCoordinator'");
    view = finder.findRequiredView(source, R.id.support_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.support_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.support_attachments, "field 'mAttachmentsRecycler'");
    target.mAttachmentsRecycler = finder.castView(view, R.id.support_attachments, "field 'mAttachmentsRecycler'");
    view = finder.findRequiredView(source, R.id.support_spinner, "field 'mTopicSpinner'");
    target.mTopicSpinner = finder.castView(view, R.id.support_spinner, "field 'mTopicSpinner'");
    view = finder.findRequiredView(source, R.id.support_title, "field 'mTitleET'");
    target.mTitleET = finder.castView(view, R.id.support_title, "field 'mTitleET'");
    view = finder.findRequiredView(source, R.id.support_text, "field 'mTextET'");
    target.mTextET = finder.castView(view, R.id.support_text, "field 'mTextET'");
    view = finder.findRequiredView(source, R.id.support_create, "method 'createClick'");
    // The debouncing listener drops extra clicks that arrive right after one is handled, so a
    // quick double tap does not call createClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.createClick();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_attachment_photo, "method 'attachmentsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.attachmentsClick();
      }
    });
  }

  /**
   * Only the six view fields are nulled; the click listeners stay set on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mCoordinator = null;
    target.mToolbar = null;
    target.mAttachmentsRecycler = null;
    target.mTopicSpinner = null;
    target.mTitleET = null;
    target.mTextET = null;
  }
}
