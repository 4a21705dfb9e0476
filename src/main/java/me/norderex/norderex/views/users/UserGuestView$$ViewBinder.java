/*
 * Connects a UserGuestView to its inflated layout: bind finds each of the six required ids in
 * source, stores it in the matching field and routes row clicks to userViewClicked, and unbind
 * sets the same six fields back to null.
 */
package me.norderex.norderex.views.users;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

public class UserGuestView$$ViewBinder<T extends me.norderex.norderex.views.users.UserGuestView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The layout view serves both as mLayout and as the click target, so the listener is set on it
    // before view is reused for the next id.
    view = finder.findRequiredView(source, R.id.user_guest_layout, "field 'mLayout' and method 'userViewClicked'");
    target.mLayout = finder.castView(view, R.id.user_guest_layout, "field 'mLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.userViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.user_guest_photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.user_guest_photo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.user_guest_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.user_guest_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.user_guest_online, "field 'mOnline'");
    target.mOnline = view;
    // The visit row and its date text are the two fields beyond those of the friend row; both must
    // exist in the layout even when the row is later hidden, or findRequiredView fails.
    view = finder.findRequiredView(source, R.id.user_guest_visit_layout, "field 'mVisitLayout'");
    target.mVisitLayout = finder.castView(view, R.id.user_guest_visit_layout, "field 'mVisitLayout'");
    view = finder.findRequiredView(source, R.id.user_guest_when_visited, "field 'mWhenVisited'");
    target.mWhenVisited = finder.castView(view, R.id.user_guest_when_visited, "field 'mWhenVisited'");
  }

  @Override
  public void unbind(T target) {
    target.mLayout = null;
    target.mPhoto = null;
    target.mName = null;
    target.mOnline = null;
    target.mVisitLayout = null;
    target.mWhenVisited = null;
  }
}
