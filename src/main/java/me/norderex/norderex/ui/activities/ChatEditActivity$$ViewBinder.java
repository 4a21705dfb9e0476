/*
 * Binds ChatEditActivity's toolbar, name field, participant list and add-participants button into
 * the target's fields. It wires clicks on the name field, the add button and the exit view to
 * chatNameClick, addParticipantsClick and exitClick through debouncing listeners. ButterKnife.bind
 * calls bind after the layout is set; a missing id makes findRequiredView throw. unbind clears the
 * four stored fields.
 */
package me.norderex.norderex.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class ChatEditActivity$$ViewBinder<T extends ChatEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_edit_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.chat_edit_toolbar, "field 'mToolbar'");
    // This view is both stored in a field and given a click handler, so the description names both
    // for the error message.
    view = finder.findRequiredView(source, R.id.chat_edit_name, "field 'mChatName' and method 'chatNameClick'");
    target.mChatName = finder.castView(view, R.id.chat_edit_name, "field 'mChatName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chatNameClick();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_user_list, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.chat_user_list, "field 'mRecycler'");
    view = finder.findRequiredView(source, R.id.chat_edit_add_participants, "field 'mAddParticipants' and method 'addParticipantsClick'");
    target.mAddParticipants = finder.castView(view, R.id.chat_edit_add_participants, "field 'mAddParticipants'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addParticipantsClick();
      }
    });
    // The exit view is only looked up for its click handler and is never stored, which is why
    // unbind has no field for it.
    view = finder.findRequiredView(source, R.id.chat_edit_exit, "method 'exitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The click listeners set in bind stay on their views; only the activity's references are
    // dropped.
    target.mToolbar = null;
    target.mChatName = null;
    target.mRecycler = null;
    target.mAddParticipants = null;
  }
}
