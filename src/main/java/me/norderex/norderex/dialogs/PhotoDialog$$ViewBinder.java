/*
 * Hooks the photo dialog's camera and gallery views to cameraClick and galleryClick through
 * debouncing listeners; no fields are bound, so unbind has nothing to clear.
 */
package me.norderex.norderex.dialogs;

import android.view.View;

import me.norderex.norderex.R;

public class PhotoDialog$$ViewBinder<T extends me.norderex.norderex.dialogs.PhotoDialog> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookup fails with this description if the dialog layout has no view with this id.
    view = finder.findRequiredView(source, R.id.lu_photo_dialog_camera, "method 'cameraClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.cameraClick();
        }
      });
    view = finder.findRequiredView(source, R.id.lu_photo_dialog_gallery, "method 'galleryClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.galleryClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
  }
}
