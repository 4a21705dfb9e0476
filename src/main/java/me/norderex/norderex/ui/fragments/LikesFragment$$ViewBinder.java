package me.norderex.norderex.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class LikesFragment$$ViewBinder<T extends me.norderex.norderex.ui.fragments.LikesFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up the four fields by id. findRequiredView fails if any of them is absent from the
   * inflated layout, and castView checks that each view has the declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.likes_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.likes_refresh, "field 'mRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.likes_loading, "field 'mLoadingProgressBar'");
    target.mLoadingProgressBar = (ProgressBar) finder.castView(view, R.id.likes_loading, "field 'mLoadingProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.likes_list, "field 'mList'");
    target.mList = (RecyclerView) finder.castView(view, R.id.likes_list, "field 'mList'");
    view = (View) finder.findRequiredView(source, R.id.likes_list_empty, "field 'mEmptyTV'");
    target.mEmptyTV = (TextView) finder.castView(view, R.id.likes_list_empty, "field 'mEmptyTV'");
  }

  /**
   * Clears every bound view so the fragment keeps no references to views that have been unbound.
   */
  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mLoadingProgressBar = null;
    target.mList = null;
    target.mEmptyTV = null;
  }
}
