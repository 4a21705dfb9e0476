/*
 * Wires the message dialog's layout to its fields and click handlers: bind finds each view by id
 * inside source, stores the two buttons on the target, and gives all four views a listener that
 * calls the matching target method, while unbind clears only the stored fields.
 */
package me.norderex.norderex.dialogs;

import android.view.View;

import me.norderex.norderex.R;

public class MessageDialog$$ViewBinder<T extends me.norderex.norderex.dialogs.MessageDialog> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the layout has no view with this id, so the
    // ids here must match the dialog's layout.
    view = finder.findRequiredView(source, R.id.message_ban, "field 'mBan' and method 'banClick'");
    target.mBan = finder.castView(view, R.id.message_ban, "field 'mBan'");
    // The debouncing listener filters rapid repeated taps, so a quick double tap should not run
    // the ban twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.banClick();
        }
      });
    view = finder.findRequiredView(source, R.id.message_add_to_black_list, "field 'mAddToBlackList' and method 'addToBlackListClick'");
    target.mAddToBlackList = finder.castView(view, R.id.message_add_to_black_list, "field 'mAddToBlackList'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.addToBlackListClick();
        }
      });
    // The copy and delete views get a listener but no field, which is why unbind has nothing of
    // theirs to clear.
    view = finder.findRequiredView(source, R.id.message_dialog_copy, "method 'copyClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.copyClick();
        }
      });
    view = finder.findRequiredView(source, R.id.chat_message_dialog_delete, "method 'deleteClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.deleteClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mBan = null;
    target.mAddToBlackList = null;
  }
}
