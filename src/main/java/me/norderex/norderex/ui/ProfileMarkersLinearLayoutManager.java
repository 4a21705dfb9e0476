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

    /**
     * The list is as tall as llm measures it, all its rows; RecyclerView's own measuring would
     * keep only the rows that fit the space left on the screen.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }
}
