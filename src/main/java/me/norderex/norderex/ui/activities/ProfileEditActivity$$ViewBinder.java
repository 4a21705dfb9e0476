/*
 * Binds the profile editing screen's ten views into the target activity's fields and wires five of
 * them to the activity's click handlers. Each view is looked up by id in source, cast to the
 * field's declared type and assigned in turn. The photo, birthday, female, male and photo delete
 * views get debounced listeners that call argument-free handlers. unbind nulls all ten fields.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class ProfileEditActivity$$ViewBinder<T extends ProfileEditActivity> implements
    ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a view missing from the layout ends binding with an error that
   * names the field; fields assigned before it stay set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_main, "field 'mParent'");
    target.mParent = finder.castView(view, R.id.profile_main, "field 'mParent'");
    view = finder.findRequiredView(source, R.id.profile_edit_photo, "field 'mPhoto' and method 'photoClick'");
    target.mPhoto = finder.castView(view, R.id.profile_edit_photo, "field 'mPhoto'");
    // The debounced listener ignores a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not open the photo dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_edit_first_name, "field 'mFirstNameET'");
    target.mFirstNameET = finder.castView(view, R.id.profile_edit_first_name, "field 'mFirstNameET'");
    view = finder.findRequiredView(source, R.id.profile_edit_last_name, "field 'mLastNameET'");
    target.mLastNameET = finder.castView(view, R.id.profile_edit_last_name, "field 'mLastNameET'");
    view = finder.findRequiredView(source, R.id.profile_edit_city, "field 'mCityET'");
    target.mCityET = finder.castView(view, R.id.profile_edit_city, "field 'mCityET'");
    view = finder.findRequiredView(source, R.id.profile_edit_birthday, "field 'mBirthdayBtn' and method 'birthdayClick'");
    target.mBirthdayBtn = finder.castView(view, R.id.profile_edit_birthday, "field 'mBirthdayBtn'");
    // Birthday, female and male taps all end in the activity's setEditing check, directly or
    // through the date dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.birthdayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_edit_female, "field 'mFemaleBtn' and method 'femaleClick'");
    target.mFemaleBtn = finder.castView(view, R.id.profile_edit_female, "field 'mFemaleBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.femaleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_edit_male, "field 'mMaleBtn' and method 'maleClick'");
    target.mMaleBtn = finder.castView(view, R.id.profile_edit_male, "field 'mMaleBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.maleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_edit_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.profile_edit_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.profile_edit_photo_delete, "field 'mDelete' and method 'photoDeleteClick'");
    target.mDelete = finder.castView(view, R.id.profile_edit_photo_delete, "field 'mDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photoDeleteClick();
      }
    });
  }

  /**
   * Clears every field bound above; the listeners set in bind are left on the views.
   */
  @Override public void unbind(T target) {
    target.mParent = null;
    target.mPhoto = null;
    target.mFirstNameET = null;
    target.mLastNameET = null;
    target.mCityET = null;
    target.mBirthdayBtn = null;
    target.mFemaleBtn = null;
    target.mMaleBtn = null;
    target.mToolbar = null;
    target.mDelete = null;
  }
}
