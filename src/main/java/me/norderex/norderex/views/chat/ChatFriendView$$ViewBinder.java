/*
 * Connects a ChatFriendView to the views of its chat user row. bind finds each required child by
 * resource id, casts it into the matching field, and wires clicks on the row layout to the
 * target's clicked method. unbind clears the four fields.
 */
package me.norderex.norderex.views.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;
import me.norderex.norderex.views.CircleImageView;

public class ChatFriendView$$ViewBinder<T extends ChatFriendView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_user_item_layout, "field 'mLayout' and method 'clicked'");
    target.mLayout = finder.castView(view, R.id.chat_user_item_layout, "field 'mLayout'");
    // DebouncingOnClickListener ignores clicks that follow too closely on one already being
    // handled, so a single tap toggles the check once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_user_item_photo, "field 'mUserPhoto'");
    target.mUserPhoto = finder.castView(view, R.id.chat_user_item_photo, "field 'mUserPhoto'");
    view = finder.findRequiredView(source, R.id.chat_user_item_check, "field 'mCheck'");
    target.mCheck = finder.castView(view, R.id.chat_user_item_check, "field 'mCheck'");
    view = finder.findRequiredView(source, R.id.chat_user_item_name, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.chat_user_item_name, "field 'mUsername'");
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the layout view.
   */
  @Override public void unbind(T target) {
    target.mLayout = null;
    target.mUserPhoto = null;
    target.mCheck = null;
    target.mUsername = null;
  }
}
