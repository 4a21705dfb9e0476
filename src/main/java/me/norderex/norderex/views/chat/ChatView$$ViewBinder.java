/*
 * Connects a ChatView to the views in its layout. bind looks up each required view by resource id
 * in source, casts it to the field's type and stores it on the target. It also attaches click and
 * long-click handlers to the chat item layout and groups the avatar image views into four ordered
 * lists of one to four entries. unbind clears every field that bind set. bind has to run before
 * the target reads any of these fields.
 */
package me.norderex.norderex.views.chat;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class ChatView$$ViewBinder<T extends me.norderex.norderex.views.chat.ChatView> implements ButterKnife.ViewBinder<T> {
  /**
   * Views are looked up one by one in source; any lookup whose id is absent stops the binding with
   * an exception carrying the description string, so no field is left silently null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names the field and both handler methods because this one view serves all
    // three; ButterKnife's finder includes it in the error when the id is missing.
    view = finder.findRequiredView(source, R.id.chat_item_layout, "field 'mMainLayout', method 'click', and method 'onLongClick'");
    target.mMainLayout = finder.castView(view, R.id.chat_item_layout, "field 'mMainLayout'");
    // DebouncingOnClickListener drops clicks that arrive right after a previous one, so rapid taps
    // reach click only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.click();
        }
      });
    // The target's result is returned as is; ChatView.onLongClick returns true, which consumes the
    // event so Android fires no ordinary click after it.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(View p0) {
          return target.onLongClick();
        }
      });
    view = finder.findRequiredView(source, R.id.chat_item_message_layout, "field 'mMessageLayout'");
    target.mMessageLayout = finder.castView(view, R.id.chat_item_message_layout, "field 'mMessageLayout'");
    view = finder.findRequiredView(source, R.id.chat_item_footer, "field 'mFooter'");
    // mFooter is declared as a plain View, so it needs no cast.
    target.mFooter = view;
    view = finder.findRequiredView(source, R.id.chat_item_user_photo, "field 'mUserPhoto'");
    target.mUserPhoto = finder.castView(view, R.id.chat_item_user_photo, "field 'mUserPhoto'");
    view = finder.findRequiredView(source, R.id.chat_item_title, "field 'mChatTitleTV'");
    target.mChatTitleTV = finder.castView(view, R.id.chat_item_title, "field 'mChatTitleTV'");
    view = finder.findRequiredView(source, R.id.chat_item_user_message, "field 'mUserMessageTV'");
    target.mUserMessageTV = finder.castView(view, R.id.chat_item_user_message, "field 'mUserMessageTV'");
    view = finder.findRequiredView(source, R.id.logo_solo, "field 'mSoloLayout'");
    target.mSoloLayout = finder.castView(view, R.id.logo_solo, "field 'mSoloLayout'");
    view = finder.findRequiredView(source, R.id.logo_duo, "field 'mDuoLayout'");
    target.mDuoLayout = finder.castView(view, R.id.logo_duo, "field 'mDuoLayout'");
    view = finder.findRequiredView(source, R.id.logo_trio, "field 'mTrioLayout'");
    target.mTrioLayout = finder.castView(view, R.id.logo_trio, "field 'mTrioLayout'");
    view = finder.findRequiredView(source, R.id.logo_quartet, "field 'mQuartetLayout'");
    target.mQuartetLayout = finder.castView(view, R.id.logo_quartet, "field 'mQuartetLayout'");
    // Each list keeps its ids in declared order, so index 0 is the first image of its logo layout;
    // ChatView.setImages relies on this when it picks image i.
    target.sList = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.logo_solo_image, "field 'sList'")
    );
    target.dList = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.logo_duo_one, "field 'dList'")
        , finder.<ImageView>findRequiredView(source, R.id.logo_duo_two, "field 'dList'")
    );
    target.tList = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.logo_trio_one, "field 'tList'")
        , finder.<ImageView>findRequiredView(source, R.id.logo_trio_two, "field 'tList'")
        , finder.<ImageView>findRequiredView(source, R.id.logo_trio_three, "field 'tList'")
    );
    target.qList = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.logo_quartet_one, "field 'qList'")
        , finder.<ImageView>findRequiredView(source, R.id.logo_quartet_two, "field 'qList'")
        , finder.<ImageView>findRequiredView(source, R.id.logo_quartet_three, "field 'qList'")
        , finder.<ImageView>findRequiredView(source, R.id.logo_quartet_four, "field 'qList'")
    );
  }

  /**
   * Sets each bound field, including the four lists, back to null; the target must not touch them
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mMainLayout = null;
    target.mMessageLayout = null;
    target.mFooter = null;
    target.mUserPhoto = null;
    target.mChatTitleTV = null;
    target.mUserMessageTV = null;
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
