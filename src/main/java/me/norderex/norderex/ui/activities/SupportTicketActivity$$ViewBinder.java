/*
 * Connects SupportTicketActivity to its layout. bind looks up eight views by id and stores each in
 * the matching field of the target. It then attaches click listeners to the attachments and send
 * buttons, which call attachmentsClick and sendClick. unbind clears those eight fields afterwards.
 */
package me.norderex.norderex.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;
import me.norderex.norderex.views.refresh.SwipeRefreshLayoutBottom;

public class SupportTicketActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.SupportTicketActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout that lacks any of these ids fails binding, with
   * the quoted field or method name in the error. castView then narrows the found view to the
   * field's type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.support_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.support_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.support_loading_messages, "field 'mLoadingMessages'");
    target.mLoadingMessages = finder.castView(view, R.id.support_loading_messages, "field 'mLoadingMessages'");
    view = finder.findRequiredView(source, R.id.support_send_progress, "field 'mSendMessageProgress'");
    target.mSendMessageProgress = finder.castView(view, R.id.support_send_progress, "field 'mSendMessageProgress'");
    view = finder.findRequiredView(source, R.id.support_empty, "field 'mEmpty'");
    target.mEmpty = finder.castView(view, R.id.support_empty, "field 'mEmpty'");
    view = finder.findRequiredView(source, R.id.support_edit_text, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.support_edit_text, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.support_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.support_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.support_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.support_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.support_attachments, "field 'mAttachmentsRecycler'");
    target.mAttachmentsRecycler = finder.castView(view, R.id.support_attachments, "field 'mAttachmentsRecycler'");
    // The two buttons are not kept in fields; they are looked up only to receive listeners.
    // DebouncingOnClickListener suppresses repeat clicks that arrive in quick succession, so a
    // double tap calls the target method once.
    view = finder.findRequiredView(source, R.id.support_attachments_button, "method 'attachmentsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.attachmentsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.support_send_button, "method 'sendClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendClick();
        }
      });
  }

  /**
   * Only the eight view fields are cleared. The click listeners set in bind stay on their views,
   * and those listeners still refer to target.
   */
  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mLoadingMessages = null;
    target.mSendMessageProgress = null;
    target.mEmpty = null;
    target.mEditText = null;
    target.mList = null;
    target.mToolbar = null;
    target.mAttachmentsRecycler = null;
  }
}
