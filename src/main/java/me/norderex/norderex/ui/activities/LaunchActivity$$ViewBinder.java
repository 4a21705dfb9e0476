/*
 * Connects each clickable view on the launch screen to its LaunchActivity handler. bind looks up
 * seven views by id through the ButterKnife Finder. It gives each one a DebouncingOnClickListener,
 * so a click calls one no-argument method on the target. unbind does nothing because bind stores
 * no view references on the target.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class LaunchActivity$$ViewBinder<T extends LaunchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local is reused for every lookup; each listener captures target rather than view, so
    // reassigning it leaves earlier listeners intact.
    View view;
    // findRequiredView fails when the id is absent from source, and the text argument names the
    // affected handler in that failure.
    view = finder.findRequiredView(source, R.id.launch_fb_button_text, "method 'fbTextClick'");
    // DebouncingOnClickListener ignores clicks arriving in quick succession, so a double tap
    // normally calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.fbTextClick();
      }
    });
    // The text and the button of each social network both get listeners; the text handlers only
    // forward to vkClick and fbClick.
    view = finder.findRequiredView(source, R.id.launch_vk_button_text, "method 'vkTextClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.vkTextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.launch_fb_button, "method 'fbClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.fbClick();
      }
    });
    view = finder.findRequiredView(source, R.id.launch_vk_button, "method 'vkClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.vkClick();
      }
    });
    view = finder.findRequiredView(source, R.id.launch_login_button, "method 'loginClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.loginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.launch_registration_button, "method 'registrationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.registrationClick();
      }
    });
    view = finder.findRequiredView(source, R.id.launch_privacy, "method 'privacyClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.privacyClick();
      }
    });
  }

  /**
   * Nothing to clear, since bind keeps no field references on the target.
   */
  @Override public void unbind(T target) {
  }
}
