/*
 * Connects FriendDialog's eight friend-action buttons to its fields and click handlers. For each
 * id, bind finds the required view in source, casts it into the matching target field and attaches
 * a debouncing listener that calls the handler of the same name. unbind nulls the eight fields.
 * Ids and handlers pair up one to one, and a layout missing any of the ids makes binding throw.
 */
package me.norderex.norderex.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class FriendDialog$$ViewBinder<T extends me.norderex.norderex.dialogs.FriendDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so an exception from a failed lookup
    // points at exactly what could not be bound.
    view = finder.findRequiredView(source, R.id.friends_action_message, "field 'mMessageBtn' and method 'messageClick'");
    target.mMessageBtn = finder.castView(view, R.id.friends_action_message, "field 'mMessageBtn'");
    // Debouncing suppresses a rapid second click, so one tap reaches the handler, and through it
    // the dialog's listener, only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.messageClick();
        }
      });
    view = finder.findRequiredView(source, R.id.friends_action_add, "field 'mAddBtn' and method 'addClick'");
    target.mAddBtn = finder.castView(view, R.id.friends_action_add, "field 'mAddBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.addClick();
        }
      });
    view = finder.findRequiredView(source, R.id.friends_action_delete, "field 'mDeleteBtn' and method 'deleteClick'");
    target.mDeleteBtn = finder.castView(view, R.id.friends_action_delete, "field 'mDeleteBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.deleteClick();
        }
      });
    view = finder.findRequiredView(source, R.id.friends_action_black, "field 'mBlackBtn' and method 'blackClick'");
    target.mBlackBtn = finder.castView(view, R.id.friends_action_black, "field 'mBlackBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.blackClick();
        }
      });
    // The black-cancel button has its own id and handler, distinct from the request cancel button
    // bound next.
    view = finder.findRequiredView(source, R.id.friends_action_black_cancel, "field 'mBlackCancelBtn' and method 'blackCancelClick'");
    target.mBlackCancelBtn = finder.castView(view, R.id.friends_action_black_cancel, "field 'mBlackCancelBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.blackCancelClick();
        }
      });
    // This request cancel id goes to mCancelBtn and cancelClick, which is a different thing from
    // the Dialog.cancel call each handler makes.
    view = finder.findRequiredView(source, R.id.friends_action_request_cancel, "field 'mCancelBtn' and method 'cancelClick'");
    target.mCancelBtn = finder.castView(view, R.id.friends_action_request_cancel, "field 'mCancelBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.cancelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.friends_action_request_approve, "field 'mApproveBtn' and method 'approveClick'");
    target.mApproveBtn = finder.castView(view, R.id.friends_action_request_approve, "field 'mApproveBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.approveClick();
        }
      });
    view = finder.findRequiredView(source, R.id.friends_action_request_ignore, "field 'mIgnoreBtn' and method 'ignoreClick'");
    target.mIgnoreBtn = finder.castView(view, R.id.friends_action_request_ignore, "field 'mIgnoreBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.ignoreClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the dialog's button references; the listeners set in bind remain
    // attached to the views.
    target.mMessageBtn = null;
    target.mAddBtn = null;
    target.mDeleteBtn = null;
    target.mBlackBtn = null;
    target.mBlackCancelBtn = null;
    target.mCancelBtn = null;
    target.mApproveBtn = null;
    target.mIgnoreBtn = null;
  }
}
