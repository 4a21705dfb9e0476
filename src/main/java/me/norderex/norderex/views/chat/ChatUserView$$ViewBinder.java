/*
 * Connects ChatUserView to its layout. bind finds four child views by id, casts and stores them,
 * and routes clicks on the delete icon to deleteClick through a debouncing listener. unbind nulls
 * the four fields.
 */
package me.norderex.norderex.views.chat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class ChatUserView$$ViewBinder<T extends me.norderex.norderex.views.chat.ChatUserView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_user_item_layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.chat_user_item_layout, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.chat_user_item_photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.chat_user_item_photo, "field 'mPhoto'");
    // The delete icon is both a field and a click target, so its error description names both.
    view = finder.findRequiredView(source, R.id.chat_user_item_delete, "field 'mDeleteView' and method 'deleteClick'");
    target.mDeleteView = finder.castView(view, R.id.chat_user_item_delete, "field 'mDeleteView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.deleteClick();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_user_item_name, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.chat_user_item_name, "field 'mUsername'");
  }

  /**
   * Clears only the four view references. The click listener stays on the icon.
   */
  @Override public void unbind(T target) {
    target.mLayout = null;
    target.mPhoto = null;
    target.mDeleteView = null;
    target.mUsername = null;
  }
}
