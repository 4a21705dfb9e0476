package me.norderex.norderex.ui;

import android.content.Context;

import org.solovyev.android.views.llm.LinearLayoutManager;

/**
 * Lays out every marker row at its full height, so the list grows inside the profile's scroll
 * view and the scroll view does the scrolling.
 */
public class ProfileMarkersLinearLayoutManager extends LinearLayoutManager {

    public ProfileMarkersLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
