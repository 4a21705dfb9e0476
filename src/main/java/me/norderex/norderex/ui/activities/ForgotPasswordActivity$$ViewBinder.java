/*
 * Binds the forgot-password screen's views to the activity's fields and connects its three buttons
 * to the activity's click methods. bind looks up each view by id through the finder and casts it
 * to the field's type; findRequiredView fails, using the given description in its message, when a
 * view is missing. Each button's view is stored in its field and also gets a click listener that
 * calls the matching activity method. unbind clears the same seven fields.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class ForgotPasswordActivity$$ViewBinder<T extends ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs in declaration order: the four input fields first, then the three buttons, each with its
   * listener attached right after its field is set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.forgot_password_email, "field 'mEmailET'");
    target.mEmailET = finder.castView(view, R.id.forgot_password_email, "field 'mEmailET'");
    view = finder.findRequiredView(source, R.id.forgot_password_code, "field 'mCodeET'");
    target.mCodeET = finder.castView(view, R.id.forgot_password_code, "field 'mCodeET'");
    view = finder.findRequiredView(source, R.id.forgot_password_password, "field 'mPasswordET'");
    target.mPasswordET = finder.castView(view, R.id.forgot_password_password, "field 'mPasswordET'");
    view = finder.findRequiredView(source, R.id.forgot_password_repeat_password, "field 'mRepeatPasswordET'");
    target.mRepeatPasswordET = finder.castView(view, R.id.forgot_password_repeat_password, "field 'mRepeatPasswordET'");
    // One lookup serves both the field and the click wiring, so the description names the field
    // and the method.
    view = finder.findRequiredView(source, R.id.forgot_password_request_code, "field 'mRequestCode' and method 'requestCodeClick'");
    target.mRequestCode = finder.castView(view, R.id.forgot_password_request_code, "field 'mRequestCode'");
    // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
    // dispatched, so a double tap sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.requestCodeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password_test_code, "field 'mTestCode' and method 'testCodeClick'");
    target.mTestCode = finder.castView(view, R.id.forgot_password_test_code, "field 'mTestCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.testCodeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password_consume_code, "field 'mConsumeCode' and method 'consumeCodeClick'");
    target.mConsumeCode = finder.castView(view, R.id.forgot_password_consume_code, "field 'mConsumeCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.consumeCodeClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views, which still hold
   * the target.
   */
  @Override public void unbind(T target) {
    target.mEmailET = null;
    target.mCodeET = null;
    target.mPasswordET = null;
    target.mRepeatPasswordET = null;
    target.mRequestCode = null;
    target.mTestCode = null;
    target.mConsumeCode = null;
  }
}
