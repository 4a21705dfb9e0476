/*
 * Finds the tab bar and pager that a FriendsFragment binds in the given source, casts them and
 * stores them in its fields. unbind sets both fields back to null.
 */
package me.norderex.norderex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class FriendsFragment$$ViewBinder<T extends FriendsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id or a wrong view type fails here, and the quoted field name appears in the
        // error.
        view = finder.findRequiredView(source, R.id.friends_tabs_layouts, "field 'mTabs'");
        target.mTabs = finder.castView(view, R.id.friends_tabs_layouts, "field 'mTabs'");
        view = finder.findRequiredView(source, R.id.friends_pager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.friends_pager, "field 'mPager'");
    }

    @Override
    public void unbind(T target) {
        // The fragment must not use these fields after unbind.
        target.mTabs = null;
        target.mPager = null;
    }
}
