/*
 * Connects the views that MarkerCreateActivity needs from its layout to the activity's fields, and
 * sends clicks on most of them to the activity's handler methods. bind looks up each view by
 * resource id through the Finder, casts it to the field's type, and for the clickable ones
 * attaches a listener that calls the matching handler. unbind sets the same fifteen fields back to
 * null. bind has to run before the activity reads any of these fields, and after unbind every one
 * of them is null again.
 */
package me.norderex.norderex.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;
import me.norderex.norderex.text.ValidationEditText;

/**
 * Fills fifteen view fields on the activity; eleven of those views also get a click handler. The
 * activity's field and method names are only reached through this class, so renaming one on the
 * activity means changing it here too.
 */
public class MarkerCreateActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.MarkerCreateActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout; the quoted description names
    // the field so that error says which binding failed.
    view = finder.findRequiredView(source, R.id.marker_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.marker_toolbar, "field 'mToolbar'");
    // For views that are also click targets, the description names both the field and the handler,
    // so a failed lookup reports both.
    view = finder.findRequiredView(source, R.id.marker_speech, "field 'mSpeech' and method 'speechClick'");
    target.mSpeech = finder.castView(view, R.id.marker_speech, "field 'mSpeech'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.speechClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_auto, "field 'mAuto' and method 'autoClick'");
    target.mAuto = finder.castView(view, R.id.marker_auto, "field 'mAuto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.autoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_bicycle, "field 'mBicycle' and method 'bicycleClick'");
    target.mBicycle = finder.castView(view, R.id.marker_bicycle, "field 'mBicycle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bicycleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_help, "field 'mHelp' and method 'helpClick'");
    target.mHelp = finder.castView(view, R.id.marker_help, "field 'mHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_tea, "field 'mTea' and method 'teaClick'");
    target.mTea = finder.castView(view, R.id.marker_tea, "field 'mTea'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.teaClick();
      }
    });
    // The text field and the two photo views at the end are bound without a click listener; the
    // activity watches the text field through its own text watcher.
    view = finder.findRequiredView(source, R.id.marker_text, "field 'mMarkerET'");
    target.mMarkerET = finder.castView(view, R.id.marker_text, "field 'mMarkerET'");
    view = finder.findRequiredView(source, R.id.marker_options_endless, "field 'mEndlessTB' and method 'endlessClick'");
    target.mEndlessTB = finder.castView(view, R.id.marker_options_endless, "field 'mEndlessTB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endlessClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_options_hours, "field 'mHoursTB' and method 'hoursClick'");
    target.mHoursTB = finder.castView(view, R.id.marker_options_hours, "field 'mHoursTB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hoursClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_options_fb, "field 'mFBTB' and method 'fbShareClick'");
    target.mFBTB = finder.castView(view, R.id.marker_options_fb, "field 'mFBTB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fbShareClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_options_vk, "field 'mVKTB' and method 'vkShareClick'");
    target.mVKTB = finder.castView(view, R.id.marker_options_vk, "field 'mVKTB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vkShareClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_visibility, "field 'mVisibilityBtn' and method 'visibilityClick'");
    target.mVisibilityBtn = finder.castView(view, R.id.marker_visibility, "field 'mVisibilityBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.visibilityClick();
      }
    });
    view = finder.findRequiredView(source, R.id.marker_photo_button, "field 'mPhotoBtn' and method 'photoButtonClick'");
    target.mPhotoBtn = finder.castView(view, R.id.marker_photo_button, "field 'mPhotoBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photoButtonClick();
      }
    });
    // The photo container and image view are only assigned here; the activity shows or hides them
    // once a photo has loaded or been removed.
    view = finder.findRequiredView(source, R.id.marker_photo_layout, "field 'mPhotoLayout'");
    target.mPhotoLayout = finder.castView(view, R.id.marker_photo_layout, "field 'mPhotoLayout'");
    view = finder.findRequiredView(source, R.id.marker_photo_view, "field 'mPhotoView'");
    target.mPhotoView = finder.castView(view, R.id.marker_photo_view, "field 'mPhotoView'");
  }

  /**
   * Clears exactly the fields that bind set. Afterwards the activity no longer keeps a reference
   * to its views, and any later access to them finds null.
   */
  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mSpeech = null;
    target.mAuto = null;
    target.mBicycle = null;
    target.mHelp = null;
    target.mTea = null;
    target.mMarkerET = null;
    target.mEndlessTB = null;
    target.mHoursTB = null;
    target.mFBTB = null;
    target.mVKTB = null;
    target.mVisibilityBtn = null;
    target.mPhotoBtn = null;
    target.mPhotoLayout = null;
    target.mPhotoView = null;
  }
}
