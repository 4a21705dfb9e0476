/*
 * Connects ChatActivity to its inflated layout. bind looks up each view by id in source through
 * the Finder, casts it to the type of the matching field and stores it on the target. It also
 * attaches click listeners that call the activity's handler methods. The four ImageView lists are
 * filled in a fixed id order, and the activity later picks one by photo count and indexes into it.
 * unbind sets every bound field back to null, while the click listeners stay on the views. bind
 * must run before any of these fields is read.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

/**
 * The type bound accepts ChatActivity or any subclass of it, so the same binder fills the fields
 * declared on ChatActivity.
 */
public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the description string when the id is
    // absent from source. A layout missing any of these ids therefore stops bind instead of
    // leaving a null field behind.
    view = finder.findRequiredView(source, R.id.chat_refresh, "field 'mRefreshLayout'");
    // castView converts the found view to the declared field type, here SwipeRefreshLayoutBottom.
    // A view of another type fails with the same quoted description.
    target.mRefreshLayout = finder.castView(view, R.id.chat_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.chat_loading_messages, "field 'mLoadingMessages'");
    target.mLoadingMessages = finder.castView(view, R.id.chat_loading_messages, "field 'mLoadingMessages'");
    view = finder.findRequiredView(source, R.id.chat_send_progress, "field 'mSendMessageProgress'");
    target.mSendMessageProgress = finder.castView(view, R.id.chat_send_progress, "field 'mSendMessageProgress'");
    view = finder.findRequiredView(source, R.id.chat_empty, "field 'mEmpty'");
    target.mEmpty = finder.castView(view, R.id.chat_empty, "field 'mEmpty'");
    view = finder.findRequiredView(source, R.id.chat_edit_text, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.chat_edit_text, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.chat_send_layout, "field 'mSendLayout'");
    target.mSendLayout = finder.castView(view, R.id.chat_send_layout, "field 'mSendLayout'");
    view = finder.findRequiredView(source, R.id.chat_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.chat_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.chat_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.chat_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.chat_attachments, "field 'mAttachmentsRecycler'");
    target.mAttachmentsRecycler = finder.castView(view, R.id.chat_attachments, "field 'mAttachmentsRecycler'");
    // This one view is both stored in a field and used as a click target, which is why its
    // description names the field and the method.
    view = finder.findRequiredView(source, R.id.chat_title, "field 'mChatTitle' and method 'chatTitleClick'");
    target.mChatTitle = finder.castView(view, R.id.chat_title, "field 'mChatTitle'");
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself, so a
    // quick double tap reaches chatTitleClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.chatTitleClick();
        }
      });
    // The subtitle routes to the same chatTitleClick, so a tap on either header line acts the
    // same.
    view = finder.findRequiredView(source, R.id.chat_sub_title, "field 'mChatSubTitle' and method 'chatTitleClick'");
    target.mChatSubTitle = finder.castView(view, R.id.chat_sub_title, "field 'mChatSubTitle'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.chatTitleClick();
        }
      });
    view = finder.findRequiredView(source, R.id.logo_solo, "field 'mSoloLayout'");
    target.mSoloLayout = finder.castView(view, R.id.logo_solo, "field 'mSoloLayout'");
    view = finder.findRequiredView(source, R.id.logo_duo, "field 'mDuoLayout'");
    target.mDuoLayout = finder.castView(view, R.id.logo_duo, "field 'mDuoLayout'");
    view = finder.findRequiredView(source, R.id.logo_trio, "field 'mTrioLayout'");
    target.mTrioLayout = finder.castView(view, R.id.logo_trio, "field 'mTrioLayout'");
    view = finder.findRequiredView(source, R.id.logo_quartet, "field 'mQuartetLayout'");
    target.mQuartetLayout = finder.castView(view, R.id.logo_quartet, "field 'mQuartetLayout'");
    // chat_image, the attachments button and the send button are looked up only to attach
    // listeners. No field keeps them.
    view = finder.findRequiredView(source, R.id.chat_image, "method 'chatLogoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.chatLogoClick();
        }
      });
    view = finder.findRequiredView(source, R.id.chat_attachments_button, "method 'attachmentsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.attachmentsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.chat_send_button, "method 'sendClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.sendClick();
        }
      });
    // The list order follows the ids as written, so index 0 is always the "one" view. sList holds
    // a single view for the solo layout.
    target.sList = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.logo_solo_image, "field 'sList'")
      );
    target.dList = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.logo_duo_one, "field 'dList'"), 
        finder.<ImageView>findRequiredView(source, R.id.logo_duo_two, "field 'dList'")
      );
    target.tList = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.logo_trio_one, "field 'tList'"), 
        finder.<ImageView>findRequiredView(source, R.id.logo_trio_two, "field 'tList'"), 
        finder.<ImageView>findRequiredView(source, R.id.logo_trio_three, "field 'tList'")
      );
    // qList holds four views, the most photos any header layout shows.
    target.qList = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.logo_quartet_one, "field 'qList'"), 
        finder.<ImageView>findRequiredView(source, R.id.logo_quartet_two, "field 'qList'"), 
        finder.<ImageView>findRequiredView(source, R.id.logo_quartet_three, "field 'qList'"), 
        finder.<ImageView>findRequiredView(source, R.id.logo_quartet_four, "field 'qList'")
      );
  }

  /**
   * Clears the same fields bind set, including the four ImageView lists, so the target stops
   * holding these views.
   */
  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mLoadingMessages = null;
    target.mSendMessageProgress = null;
    target.mEmpty = null;
    target.mEditText = null;
    target.mSendLayout = null;
    target.mList = null;
    target.mToolbar = null;
    target.mAttachmentsRecycler = null;
    target.mChatTitle = null;
    target.mChatSubTitle = null;
    target.mSoloLayout = null;
    target.mDuoLayout = null;
    target.mTrioLayout = null;
    target.mQuartetLayout = null;
    target.sList = null;
    target.dList = null;
    target.tList = null;
    target.qList = null;
  }
}
