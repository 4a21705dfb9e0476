/*
 * Attaches SupportTicketView's fields to its layout and sends taps on ticket_layout to clicked.
 * The listener is debouncing, so it ignores a repeat tap that arrives before the previous one is
 * handled. Each field's view is required, and unbind clears the six fields but leaves the click
 * listener in place.
 */
package me.norderex.norderex.views.support;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class SupportTicketView$$ViewBinder<T extends SupportTicketView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // support_photo goes to mUserPhoto and support_photo_user goes to mSupportPhoto, matching
        // the field annotations in SupportTicketView.
        view = finder.findRequiredView(source, R.id.support_photo, "field 'mUserPhoto'");
        target.mUserPhoto = finder.castView(view, R.id.support_photo, "field 'mUserPhoto'");
        view = finder.findRequiredView(source, R.id.support_photo_user, "field 'mSupportPhoto'");
        target.mSupportPhoto = finder.castView(view, R.id.support_photo_user, "field 'mSupportPhoto'");
        view = finder.findRequiredView(source, R.id.support_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.support_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.support_theme, "field 'mTheme'");
        target.mTheme = finder.castView(view, R.id.support_theme, "field 'mTheme'");
        view = finder.findRequiredView(source, R.id.support_date, "field 'mDate'");
        target.mDate = finder.castView(view, R.id.support_date, "field 'mDate'");
        view = finder.findRequiredView(source, R.id.support_footer, "field 'mFooter'");
        // mFooter is declared as a plain View, so no cast is needed.
        target.mFooter = view;
        // ticket_layout only gets a listener; no field holds it.
        view = finder.findRequiredView(source, R.id.ticket_layout, "method 'clicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.clicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target.mUserPhoto = null;
        target.mSupportPhoto = null;
        target.mTitle = null;
        target.mTheme = null;
        target.mDate = null;
        target.mFooter = null;
    }
}
