/*
 * Fills SupportMessageView's fields from its layout. These are the container, time, text and
 * attachment list for the support side (the _other ids) and for the user's own side (the _own
 * ids), plus the date row. Each view is found as required by id and cast to its field's type; no
 * click handlers are attached. unbind sets all nine fields back to null.
 */
package me.norderex.norderex.views.support;

import android.view.View;

import butterknife.ButterKnife;

import me.norderex.norderex.R;

/**
 * SupportMessageView.bind() calls ButterKnife.bind(this, this), which runs this binder with the
 * view as both target and source.
 */
public class SupportMessageView$$ViewBinder<T extends SupportMessageView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id, or a view of the wrong type for its field, stops binding with an error
        // that names the quoted field.
        view = finder.findRequiredView(source, R.id.message_layout_other, "field 'mLayoutSupport'");
        target.mLayoutSupport = finder.castView(view, R.id.message_layout_other, "field 'mLayoutSupport'");
        view = finder.findRequiredView(source, R.id.message_time_other, "field 'mTimeSupport'");
        target.mTimeSupport = finder.castView(view, R.id.message_time_other, "field 'mTimeSupport'");
        view = finder.findRequiredView(source, R.id.message_text_other, "field 'mTextSupport'");
        target.mTextSupport = finder.castView(view, R.id.message_text_other, "field 'mTextSupport'");
        view = finder.findRequiredView(source, R.id.message_attachments_other, "field 'mRecyclerSupport'");
        target.mRecyclerSupport = finder.castView(view, R.id.message_attachments_other, "field 'mRecyclerSupport'");
        view = finder.findRequiredView(source, R.id.message_layout_own, "field 'mLayoutOwn'");
        target.mLayoutOwn = finder.castView(view, R.id.message_layout_own, "field 'mLayoutOwn'");
        view = finder.findRequiredView(source, R.id.message_time_own, "field 'mTimeOwn'");
        target.mTimeOwn = finder.castView(view, R.id.message_time_own, "field 'mTimeOwn'");
        view = finder.findRequiredView(source, R.id.message_text_own, "field 'mTextOwn'");
        target.mTextOwn = finder.castView(view, R.id.message_text_own, "field 'mTextOwn'");
        view = finder.findRequiredView(source, R.id.message_attachments_own, "field 'mRecyclerOwn'");
        target.mRecyclerOwn = finder.castView(view, R.id.message_attachments_own, "field 'mRecyclerOwn'");
        view = finder.findRequiredView(source, R.id.message_date, "field 'mDate'");
        target.mDate = finder.castView(view, R.id.message_date, "field 'mDate'");
    }

    /**
     * Only field references are cleared here; the views themselves are left unchanged.
     */
    @Override public void unbind(T target) {
        target.mLayoutSupport = null;
        target.mTimeSupport = null;
        target.mTextSupport = null;
        target.mRecyclerSupport = null;
        target.mLayoutOwn = null;
        target.mTimeOwn = null;
        target.mTextOwn = null;
        target.mRecyclerOwn = null;
        target.mDate = null;
    }
}
