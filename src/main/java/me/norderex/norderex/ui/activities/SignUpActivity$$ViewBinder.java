/*
 * Wires a SignUpActivity to its layout: bind finds the five form fields, which must exist, casts
 * them into the activity's fields, and connects the sign-up button to signUpClick through a
 * debounced listener. unbind clears all five field references.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class SignUpActivity$$ViewBinder<T extends SignUpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sign_up_email, "field 'mEmailET'");
    target.mEmailET = finder.castView(view, R.id.sign_up_email, "field 'mEmailET'");
    view = finder.findRequiredView(source, R.id.sign_up_password, "field 'mPasswordET'");
    target.mPasswordET = finder.castView(view, R.id.sign_up_password, "field 'mPasswordET'");
    view = finder.findRequiredView(source, R.id.sign_up_repeat_password, "field 'mRepeatPasswordET'");
    target.mRepeatPasswordET = finder.castView(view, R.id.sign_up_repeat_password, "field 'mRepeatPasswordET'");
    view = finder.findRequiredView(source, R.id.sign_up_first_name, "field 'mFirstNameET'");
    target.mFirstNameET = finder.castView(view, R.id.sign_up_first_name, "field 'mFirstNameET'");
    view = finder.findRequiredView(source, R.id.sign_up_last_name, "field 'mLastNameET'");
    target.mLastNameET = finder.castView(view, R.id.sign_up_last_name, "field 'mLastNameET'");
    view = finder.findRequiredView(source, R.id.sign_up_button, "method 'signUpClick'");
    // Debouncing collapses rapid repeated taps, so one burst of taps sends a single sign-up
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.signUpClick();
      }
    });
  }

  /**
   * The button keeps its listener; only the field references are dropped.
   */
  @Override public void unbind(T target) {
    target.mEmailET = null;
    target.mPasswordET = null;
    target.mRepeatPasswordET = null;
    target.mFirstNameET = null;
    target.mLastNameET = null;
  }
}
