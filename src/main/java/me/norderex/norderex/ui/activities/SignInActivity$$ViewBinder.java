/*
 * Wires a SignInActivity to its layout: bind finds the email and password fields, which must
 * exist, casts them into the activity's fields, and hooks the sign-in and forgot-password buttons
 * to the activity's click methods. unbind drops the two field references.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class SignInActivity$$ViewBinder<T extends SignInActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sign_in_email, "field 'mEmailET'");
    target.mEmailET = finder.castView(view, R.id.sign_in_email, "field 'mEmailET'");
    view = finder.findRequiredView(source, R.id.sign_in_password, "field 'mPasswordET'");
    target.mPasswordET = finder.castView(view, R.id.sign_in_password, "field 'mPasswordET'");
    view = finder.findRequiredView(source, R.id.sign_in_button, "method 'signInClick'");
    // Debouncing collapses rapid repeated taps into one call, so a double tap does not start two
    // sign-in requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.signInClick();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_in_forgot_password_button, "method 'forgotPasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.forgotPasswordClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mEmailET = null;
    target.mPasswordET = null;
  }
}
