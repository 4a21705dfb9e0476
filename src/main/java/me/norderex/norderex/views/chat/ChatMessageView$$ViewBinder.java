/*
 * Connects ChatMessageView to its inflated layout. bind looks up sixteen child views by resource
 * id through the finder, casts each one to its field's type and stores it on the target. It then
 * wires two handlers: a click on the other user's photo and a long press on the whole view. unbind
 * nulls the same sixteen fields. The finder and source decide where the lookups run, so the same
 * code serves whatever root ButterKnife passes in.
 */
package me.norderex.norderex.views.chat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class ChatMessageView$$ViewBinder<T extends me.norderex.norderex.views.chat.ChatMessageView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required. A missing id stops binding with an error that quotes the
    // description string, and castView then checks the view against the field's declared type.
    view = finder.findRequiredView(source, R.id.message_layout_type, "field 'mLayoutType'");
    target.mLayoutType = finder.castView(view, R.id.message_layout_type, "field 'mLayoutType'");
    view = finder.findRequiredView(source, R.id.message_text_type, "field 'mTextType'");
    target.mTextType = finder.castView(view, R.id.message_text_type, "field 'mTextType'");
    view = finder.findRequiredView(source, R.id.message_photo_type, "field 'mPhotoType'");
    target.mPhotoType = finder.castView(view, R.id.message_photo_type, "field 'mPhotoType'");
    view = finder.findRequiredView(source, R.id.message_layout_other, "field 'mLayoutOther'");
    target.mLayoutOther = finder.castView(view, R.id.message_layout_other, "field 'mLayoutOther'");
    view = finder.findRequiredView(source, R.id.message_time_other, "field 'mTimeOther'");
    target.mTimeOther = finder.castView(view, R.id.message_time_other, "field 'mTimeOther'");
    view = finder.findRequiredView(source, R.id.message_text_other, "field 'mTextOther'");
    target.mTextOther = finder.castView(view, R.id.message_text_other, "field 'mTextOther'");
    // This view is both a field and a click target, so its description names both for the error
    // message.
    view = finder.findRequiredView(source, R.id.message_photo_other, "field 'mPhotoOther' and method 'otherUserPhotoClick'");
    target.mPhotoOther = finder.castView(view, R.id.message_photo_other, "field 'mPhotoOther'");
    // The debouncing listener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap asks for the user screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.otherUserPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.message_view_other, "field 'mViewOther'");
    // mViewOther and mViewOwn are declared as plain View, so they need no cast.
    target.mViewOther = view;
    view = finder.findRequiredView(source, R.id.message_attachments_other, "field 'mRecyclerOther'");
    target.mRecyclerOther = finder.castView(view, R.id.message_attachments_other, "field 'mRecyclerOther'");
    view = finder.findRequiredView(source, R.id.message_layout_own, "field 'mLayoutOwn'");
    target.mLayoutOwn = finder.castView(view, R.id.message_layout_own, "field 'mLayoutOwn'");
    view = finder.findRequiredView(source, R.id.message_time_own, "field 'mTimeOwn'");
    target.mTimeOwn = finder.castView(view, R.id.message_time_own, "field 'mTimeOwn'");
    view = finder.findRequiredView(source, R.id.message_text_own, "field 'mTextOwn'");
    target.mTextOwn = finder.castView(view, R.id.message_text_own, "field 'mTextOwn'");
    view = finder.findRequiredView(source, R.id.message_photo_own, "field 'mPhotoOwn'");
    target.mPhotoOwn = finder.castView(view, R.id.message_photo_own, "field 'mPhotoOwn'");
    view = finder.findRequiredView(source, R.id.message_view_own, "field 'mViewOwn'");
    target.mViewOwn = view;
    view = finder.findRequiredView(source, R.id.message_attachments_own, "field 'mRecyclerOwn'");
    target.mRecyclerOwn = finder.castView(view, R.id.message_attachments_own, "field 'mRecyclerOwn'");
    view = finder.findRequiredView(source, R.id.message_date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.message_date, "field 'mDate'");
    // The long press goes on the target itself rather than on a child, so pressing anywhere on the
    // row reaches onLongClick. Its boolean result tells Android whether the press was consumed.
    view = target;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.onLongClick();
      }
    });
  }

  /**
   * Nulls the sixteen bound fields so the target stops referring to its child views.
   */
  @Override public void unbind(T target) {
    target.mLayoutType = null;
    target.mTextType = null;
    target.mPhotoType = null;
    target.mLayoutOther = null;
    target.mTimeOther = null;
    target.mTextOther = null;
    target.mPhotoOther = null;
    target.mViewOther = null;
    target.mRecyclerOther = null;
    target.mLayoutOwn = null;
    target.mTimeOwn = null;
    target.mTextOwn = null;
    target.mPhotoOwn = null;
    target.mViewOwn = null;
    target.mRecyclerOwn = null;
    target.mDate = null;
  }
}
