/*
 * Binds MarkerFullView's fields to the views with matching ids under source and sends taps on
 * those views to its handler methods. The bind method looks up each required id in turn; a missing
 * id makes findRequiredView fail, and its last string names the field or method in that error.
 * Eight single views and a five-item list are stored on the target. Two more views get only a
 * click listener and no field. The unbind method clears the stored fields.
 */
package me.norderex.norderex.views.markers;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class MarkerFullView$$ViewBinder<T extends me.norderex.norderex.views.markers.MarkerFullView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The avatar is stored as a field and also gets its click listener on the same view object, so
    // one tap calls markerUserClick.
    view = finder.findRequiredView(source, R.id.marker_photo, "field 'mPhoto' and method 'markerUserClick'");
    target.mPhoto = finder.castView(view, R.id.marker_photo, "field 'mPhoto'");
    // DebouncingOnClickListener drops a click that comes in right behind one it just passed
    // through, so a double tap opens the user only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.markerUserClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_name, "field 'mNameTV'");
    target.mNameTV = finder.castView(view, R.id.marker_name, "field 'mNameTV'");
    view = finder.findRequiredView(source, R.id.marker_place, "field 'mPlaceTV'");
    target.mPlaceTV = finder.castView(view, R.id.marker_place, "field 'mPlaceTV'");
    view = finder.findRequiredView(source, R.id.marker_text, "field 'mTextTV'");
    target.mTextTV = finder.castView(view, R.id.marker_text, "field 'mTextTV'");
    view = finder.findRequiredView(source, R.id.marker_date, "field 'mDateTV'");
    target.mDateTV = finder.castView(view, R.id.marker_date, "field 'mDateTV'");
    view = finder.findRequiredView(source, R.id.marker_photo_view, "field 'mMarkerPhoto' and method 'markerPhotoClick'");
    target.mMarkerPhoto = finder.castView(view, R.id.marker_photo_view, "field 'mMarkerPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.markerPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_like_button, "field 'mLikeButton' and method 'likeButtonClick'");
    target.mLikeButton = finder.castView(view, R.id.marker_like_button, "field 'mLikeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.likeButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_chat_button, "field 'mChatButton' and method 'chatButtonClick'");
    target.mChatButton = finder.castView(view, R.id.marker_chat_button, "field 'mChatButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chatButtonClick();
      }
    });
    // marker_layout and marker_more are looked up only to attach listeners; no field holds them,
    // so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.marker_layout, "method 'markerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.markerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_more, "method 'moreClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreClick();
      }
    });
    // The order of these five ids sets each icon's list index, and MarkerFullView.updateView shows
    // the icon whose index equals the marker type. Reordering them changes which icon appears for
    // a type.
    target.mTypes = ButterKnife.Finder.listOf(
        (ImageView) finder.findRequiredView(source, R.id.marker_speech, "field 'mTypes'"), 
        (ImageView) finder.findRequiredView(source, R.id.marker_auto, "field 'mTypes'"), 
        (ImageView) finder.findRequiredView(source, R.id.marker_bicycle, "field 'mTypes'"), 
        (ImageView) finder.findRequiredView(source, R.id.marker_help, "field 'mTypes'"), 
        (ImageView) finder.findRequiredView(source, R.id.marker_tea, "field 'mTypes'")
    );
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay attached to the views.
    target.mPhoto = null;
    target.mNameTV = null;
    target.mPlaceTV = null;
    target.mTextTV = null;
    target.mDateTV = null;
    target.mMarkerPhoto = null;
    target.mLikeButton = null;
    target.mChatButton = null;
    target.mTypes = null;
  }
}
