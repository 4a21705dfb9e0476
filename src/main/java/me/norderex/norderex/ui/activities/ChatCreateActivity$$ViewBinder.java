/*
 * Looks up each view that ChatCreateActivity needs by resource id, casts it and stores it in the
 * matching field of the target. It also routes clicks on the chat name field to chatNameClick.
 * ButterKnife.bind calls bind, so the layout must already be set, because findRequiredView throws
 * when an id is absent from source. unbind nulls the same five fields so the activity stops
 * holding its views.
 */
package me.norderex.norderex.ui.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class ChatCreateActivity$$ViewBinder<T extends ChatCreateActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only feeds the error message raised when the view cannot be found; it
    // names the field, and the method where one is bound.
    view = finder.findRequiredView(source, R.id.chat_create_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.chat_create_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.chat_create_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.chat_create_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.chat_create_name, "field 'mChatName' and method 'chatNameClick'");
    target.mChatName = finder.castView(view, R.id.chat_create_name, "field 'mChatName'");
    // A debouncing listener drops clicks that arrive in quick succession, so chatNameClick runs
    // once per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chatNameClick();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_create_list_empty, "field 'mEmpty'");
    target.mEmpty = finder.castView(view, R.id.chat_create_list_empty, "field 'mEmpty'");
    view = finder.findRequiredView(source, R.id.chat_coordinator, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.chat_coordinator, "field 'mCoordinator'");
  }

  @Override
  public void unbind(T target) {
    // Only fields are cleared; the click listener stays on the view itself.
    target.mToolbar = null;
    target.mList = null;
    target.mChatName = null;
    target.mEmpty = null;
    target.mCoordinator = null;
  }
}
