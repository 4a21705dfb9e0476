/*
 * Binds MarkerLikeView's four fields to the views with matching ids under source and wires its
 * click handlers. The avatar and the name both call userClicked. The row container calls clicked
 * and is not stored as a field. A missing id makes findRequiredView fail with the given
 * description. The unbind method nulls the four fields.
 */
package me.norderex.norderex.views.markers;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class MarkerLikeView$$ViewBinder<T extends MarkerLikeView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.marker_user, "field 'mUserPhoto' and method 'userClicked'");
        target.mUserPhoto = finder.castView(view, R.id.marker_user, "field 'mUserPhoto'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.userClicked();
            }
        });
        // This is the second view routed to userClicked, so a tap on either the name or the avatar
        // opens the same user.
        view = finder.findRequiredView(source, R.id.marker_user_name, "field 'mUserName' and method 'userClicked'");
        target.mUserName = finder.castView(view, R.id.marker_user_name, "field 'mUserName'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.userClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.marker_place, "field 'mMarkerPlace'");
        target.mMarkerPlace = finder.castView(view, R.id.marker_place, "field 'mMarkerPlace'");
        view = finder.findRequiredView(source, R.id.marker_text, "field 'mMarkerText'");
        target.mMarkerText = finder.castView(view, R.id.marker_text, "field 'mMarkerText'");
        // The row container gets only a listener, which is why unbind leaves it out.
        view = finder.findRequiredView(source, R.id.marker_layout, "method 'clicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The listeners on the avatar, name and row stay attached after unbind.
        target.mUserPhoto = null;
        target.mUserName = null;
        target.mMarkerPlace = null;
        target.mMarkerText = null;
    }
}
