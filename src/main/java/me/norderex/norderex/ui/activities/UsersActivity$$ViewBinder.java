/*
 * Connects the four views of the UsersActivity layout to its fields by resource id, and unbind
 * later clears those fields so the activity stops holding the views.
 */
package me.norderex.norderex.ui.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class UsersActivity$$ViewBinder<T extends UsersActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and then cast to the field's type; the quoted field name is
   * the label the finder uses if a view is missing or of the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.users_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.users_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.users_loading, "field 'mLoadingProgressBar'");
    target.mLoadingProgressBar = finder.castView(view, R.id.users_loading, "field 'mLoadingProgressBar'");
    view = finder.findRequiredView(source, R.id.users_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.users_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.users_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.users_toolbar, "field 'mToolbar'");
  }

  /**
   * Nulls the same four fields that bind set.
   */
  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mLoadingProgressBar = null;
    target.mList = null;
    target.mToolbar = null;
  }
}
