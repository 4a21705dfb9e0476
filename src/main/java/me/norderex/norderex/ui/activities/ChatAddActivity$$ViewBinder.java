/*
 * Binds ChatAddActivity's toolbar, list and coordinator fields to their views by id for Butter
 * Knife, and clears them in unbind. findRequiredView fails with the quoted field name if an id is
 * missing, and castView converts the view to the field's type.
 */
package me.norderex.norderex.ui.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class ChatAddActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.ChatAddActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_add_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.chat_add_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.chat_add_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.chat_add_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.chat_coordinator, "field 'mCoordinator'");
    target.mCoordinator = finder.castView(view, R.id.chat_coordinator, "field 'mCoordinator'");
  }

  /**
   * Nulls the three fields so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mList = null;
    target.mCoordinator = null;
  }
}
