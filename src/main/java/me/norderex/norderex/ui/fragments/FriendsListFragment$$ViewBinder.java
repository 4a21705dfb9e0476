/*
 * Binds two views of FriendsListFragment's layout by resource id into its mRecycler and mEmptyList
 * fields. Unbind nulls both fields so the fragment holds no views after its layout goes away.
 */
package me.norderex.norderex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class FriendsListFragment$$ViewBinder<T extends me.norderex.norderex.ui.fragments.FriendsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup: a missing id fails, and the quoted field name appears in the
    // message.
    view = finder.findRequiredView(source, R.id.friends_list_recycler, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.friends_list_recycler, "field 'mRecycler'");
    view = finder.findRequiredView(source, R.id.friends_list_empty, "field 'mEmptyList'");
    target.mEmptyList = finder.castView(view, R.id.friends_list_empty, "field 'mEmptyList'");
  }

  @Override public void unbind(T target) {
    target.mRecycler = null;
    target.mEmptyList = null;
  }
}
