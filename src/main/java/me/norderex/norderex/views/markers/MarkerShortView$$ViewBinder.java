/*
 * Connects MarkerShortView's annotated fields and click methods to the views of its inflated
 * layout. bind looks up each required view by id in source, casts it to the field's type and
 * stores it on the target. It then attaches debounced click listeners that forward to moreClick
 * and allClick, and finally gathers the five marker-type icons into mTypes. unbind clears the
 * field references but leaves the click listeners on the views.
 */
package me.norderex.norderex.views.markers;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

/**
 * ButterKnife.bind(this, this) in MarkerShortView's onFinishInflate runs this binder with the view
 * as both target and source.
 */
public class MarkerShortView$$ViewBinder<T extends MarkerShortView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the layout, and castView fails when
        // the view's type does not match the field; the quoted text names the member in either
        // error.
        view = finder.findRequiredView(source, R.id.marker_photo, "field 'mPhoto'");
        target.mPhoto = finder.castView(view, R.id.marker_photo, "field 'mPhoto'");
        view = finder.findRequiredView(source, R.id.marker_name, "field 'mNameTV'");
        target.mNameTV = finder.castView(view, R.id.marker_name, "field 'mNameTV'");
        view = finder.findRequiredView(source, R.id.marker_place, "field 'mPlaceTV'");
        target.mPlaceTV = finder.castView(view, R.id.marker_place, "field 'mPlaceTV'");
        view = finder.findRequiredView(source, R.id.marker_text, "field 'mTextTV'");
        target.mTextTV = finder.castView(view, R.id.marker_text, "field 'mTextTV'");
        view = finder.findRequiredView(source, R.id.marker_date, "field 'mDateTV'");
        target.mDateTV = finder.castView(view, R.id.marker_date, "field 'mDateTV'");
        view = finder.findRequiredView(source, R.id.marker_camera, "field 'mCamera'");
        target.mCamera = finder.castView(view, R.id.marker_camera, "field 'mCamera'");
        view = finder.findRequiredView(source, R.id.marker_more, "method 'moreClick'");
        // The debouncing listener drops a repeat click that arrives before the previous one has
        // been handled, so one quick double tap does not run moreClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.moreClick();
            }
        });
        view = finder.findRequiredView(source, R.id.marker_layout, "method 'allClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.allClick();
            }
        });
        // The order of this list is the index that MarkerShortView.updateView compares with the
        // marker type: speech 0, auto 1, bicycle 2, help 3, tea 4.
        target.mTypes = ButterKnife.Finder.listOf(
                finder.<ImageView>findRequiredView(source, R.id.marker_speech, "field 'mTypes'"),
                finder.<ImageView>findRequiredView(source, R.id.marker_auto, "field 'mTypes'"),
                finder.<ImageView>findRequiredView(source, R.id.marker_bicycle, "field 'mTypes'"),
                finder.<ImageView>findRequiredView(source, R.id.marker_help, "field 'mTypes'"),
                finder.<ImageView>findRequiredView(source, R.id.marker_tea, "field 'mTypes'")
        );
    }

    @Override public void unbind(T target) {
        target.mPhoto = null;
        target.mNameTV = null;
        target.mPlaceTV = null;
        target.mTextTV = null;
        target.mDateTV = null;
        target.mCamera = null;
        target.mTypes = null;
    }
}
