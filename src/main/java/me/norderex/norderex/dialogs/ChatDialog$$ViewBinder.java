/*
 * Wires ChatDialog's three delete buttons from its inflated layout. bind looks up each id in
 * source, stores the button in the matching field of target and attaches a click listener that
 * calls the target's handler of the same name. unbind clears the fields again. bind can only
 * succeed once the layout is in place, since every lookup is required.
 */
package me.norderex.norderex.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class ChatDialog$$ViewBinder<T extends me.norderex.norderex.dialogs.ChatDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with this description if the id is absent, so a layout without the
    // button breaks binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.chat_dialog_private, "field 'mDeletePrivateButton' and method 'deletePrivateClick'");
    target.mDeletePrivateButton = finder.castView(view, R.id.chat_dialog_private, "field 'mDeletePrivateButton'");
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap does not send the delete twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.deletePrivateClick();
        }
      });
    view = finder.findRequiredView(source, R.id.chat_dialog_group, "field 'mDeleteGroupButton' and method 'deleteGroupClick'");
    target.mDeleteGroupButton = finder.castView(view, R.id.chat_dialog_group, "field 'mDeleteGroupButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.deleteGroupClick();
        }
      });
    view = finder.findRequiredView(source, R.id.chat_dialog_marker, "field 'mDeleteMarkerButton' and method 'deleteMarkerClick'");
    target.mDeleteMarkerButton = finder.castView(view, R.id.chat_dialog_marker, "field 'mDeleteMarkerButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0
        ) {
          target.deleteMarkerClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listeners stay attached to the views.
    target.mDeletePrivateButton = null;
    target.mDeleteGroupButton = null;
    target.mDeleteMarkerButton = null;
  }
}
