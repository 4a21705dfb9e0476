/*
 * Finds each of the four views a FeedsFragment binds in the given source, casts each to its
 * field's type and stores it in that field. unbind sets the same four fields back to null.
 */
package me.norderex.norderex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class FeedsFragment$$ViewBinder<T extends FeedsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field name in its message when the id is not in
        // the source, and castView does the same when the view is not of the field's type.
        view = finder.findRequiredView(source, R.id.feed_refresh, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.feed_refresh, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, R.id.feed_loading, "field 'mLoadingProgressBar'");
        target.mLoadingProgressBar = finder.castView(view, R.id.feed_loading, "field 'mLoadingProgressBar'");
        view = finder.findRequiredView(source, R.id.feed_list, "field 'mList'");
        target.mList = finder.castView(view, R.id.feed_list, "field 'mList'");
        view = finder.findRequiredView(source, R.id.feed_list_empty, "field 'mEmptyTV'");
        target.mEmptyTV = finder.castView(view, R.id.feed_list_empty, "field 'mEmptyTV'");
    }

    @Override
    public void unbind(T target) {
        // After this the fragment holds no view references, so its code must not use these fields
        // until the next bind.
        target.mRefreshLayout = null;
        target.mLoadingProgressBar = null;
        target.mList = null;
        target.mEmptyTV = null;
    }
}
