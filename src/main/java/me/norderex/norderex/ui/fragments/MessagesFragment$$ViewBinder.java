package me.norderex.norderex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class MessagesFragment$$ViewBinder<T extends me.norderex.norderex.ui.fragments.MessagesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messages_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.messages_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.messages_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.messages_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.messages_list_empty, "field 'mEmptyTV'");
    target.mEmptyTV = finder.castView(view, R.id.messages_list_empty, "field 'mEmptyTV'");
  }

  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mList = null;
    target.mEmptyTV = null;
  }
}
