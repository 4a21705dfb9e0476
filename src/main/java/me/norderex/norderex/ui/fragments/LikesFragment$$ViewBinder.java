/*
 * Binds the refresh layout, loading progress bar, likes list and empty-list label of
 * LikesFragment's layout by resource id into its fields. A missing id fails with the quoted field
 * name in the message. Unbind nulls all four fields so no view is kept after the layout is gone.
 */
package me.norderex.norderex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class LikesFragment$$ViewBinder<T extends me.norderex.norderex.ui.fragments.LikesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.likes_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.likes_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.likes_loading, "field 'mLoadingProgressBar'");
    target.mLoadingProgressBar = finder.castView(view, R.id.likes_loading, "field 'mLoadingProgressBar'");
    view = finder.findRequiredView(source, R.id.likes_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.likes_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.likes_list_empty, "field 'mEmptyTV'");
    target.mEmptyTV = finder.castView(view, R.id.likes_list_empty, "field 'mEmptyTV'");
  }

  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mLoadingProgressBar = null;
    target.mList = null;
    target.mEmptyTV = null;
  }
}
