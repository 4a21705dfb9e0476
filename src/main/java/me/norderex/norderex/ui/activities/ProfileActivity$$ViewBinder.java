/*
 * Wires a ProfileActivity to its layout. bind looks up each view by resource id and stores it in
 * the matching field of the target, and for ten of those views it also sets a click listener that
 * calls a handler method on the target. unbind sets every field that bind filled back to null.
 * bind has to run before the activity touches any of these fields, and the fields must be
 * reachable from this package because they are assigned directly.
 */
package me.norderex.norderex.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.norderex.norderex.R;

/**
 * The type bound T lets one binder serve ProfileActivity and any subclass of it, with no casts
 * needed on target.
 */
public class ProfileActivity$$ViewBinder<T extends me.norderex.norderex.ui.activities.ProfileActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * source is the object the views are searched in and is passed unchanged to every finder call;
     * target is final so the listener classes below can keep calling into it after bind returns.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each lookup, and each listener is set on the view found just
        // before it, which is the same object stored in the field.
        View view;
        // findRequiredView fails with an error naming the field when the id is absent from source,
        // so a layout lacking any of these ids stops bind at that point and the later fields stay
        // unset.
        view = finder.findRequiredView(source, R.id.profile_background_image, "field 'mBackgroundPhoto'");
        // castView converts to the field's declared type; a view of another type also fails, with
        // the field named in the message.
        target.mBackgroundPhoto = finder.castView(view, R.id.profile_background_image, "field 'mBackgroundPhoto'");
        view = finder.findRequiredView(source, R.id.profile_photo, "field 'mPhoto' and method 'profilePhotoClick'");
        target.mPhoto = finder.castView(view, R.id.profile_photo, "field 'mPhoto'");
        // DebouncingOnClickListener drops a tap that arrives while an earlier debounced tap is
        // still pending, so a fast double tap calls profilePhotoClick once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.profilePhotoClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.profile_name, "field 'mNameTV'");
        target.mNameTV = finder.castView(view, R.id.profile_name, "field 'mNameTV'");
        view = finder.findRequiredView(source, R.id.profile_age, "field 'mAgeTV'");
        target.mAgeTV = finder.castView(view, R.id.profile_age, "field 'mAgeTV'");
        view = finder.findRequiredView(source, R.id.profile_blacklist, "field 'mBlacklistTV'");
        target.mBlacklistTV = finder.castView(view, R.id.profile_blacklist, "field 'mBlacklistTV'");
        view = finder.findRequiredView(source, R.id.profile_online_view, "field 'mOnlineView'");
        // mOnlineView is declared as a plain View, so the found view is stored without castView.
        target.mOnlineView = view;
        view = finder.findRequiredView(source, R.id.profile_status_button, "field 'mStatusButton' and method 'statusClick'");
        target.mStatusButton = finder.castView(view, R.id.profile_status_button, "field 'mStatusButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.statusClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.profile_status_edit_text, "field 'mStatusET'");
        target.mStatusET = finder.castView(view, R.id.profile_status_edit_text, "field 'mStatusET'");
        view = finder.findRequiredView(source, R.id.profile_message_button, "field 'mMessageButton' and method 'messageClick'");
        target.mMessageButton = finder.castView(view, R.id.profile_message_button, "field 'mMessageButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.messageClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.profile_actions_button, "field 'mActionsButton' and method 'actionsClick'");
        target.mActionsButton = finder.castView(view, R.id.profile_actions_button, "field 'mActionsButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.actionsClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.profile_guests_button, "field 'mGuestsButton' and method 'guestsClick'");
        target.mGuestsButton = finder.castView(view, R.id.profile_guests_button, "field 'mGuestsButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.guestsClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.profile_markers_button, "field 'mMarkersButton' and method 'markersClick'");
        target.mMarkersButton = finder.castView(view, R.id.profile_markers_button, "field 'mMarkersButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.markersClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.profile_friends_button, "field 'mFriendsButton' and method 'friendsClick'");
        target.mFriendsButton = finder.castView(view, R.id.profile_friends_button, "field 'mFriendsButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.friendsClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.profile_followers_button, "field 'mFollowersButton' and method 'followersClick'");
        target.mFollowersButton = finder.castView(view, R.id.profile_followers_button, "field 'mFollowersButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.followersClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.profile_followings_button, "field 'mFollowingsButton' and method 'followingsClick'");
        target.mFollowingsButton = finder.castView(view, R.id.profile_followings_button, "field 'mFollowingsButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.followingsClick();
                    }
                }
        );
        // mNoRecords, mScrollView and mList are found but get no listener; the activity sets the
        // list's adapter and layout manager itself.
        view = finder.findRequiredView(source, R.id.profile_no_records_layout, "field 'mNoRecords'");
        target.mNoRecords = finder.castView(view, R.id.profile_no_records_layout, "field 'mNoRecords'");
        view = finder.findRequiredView(source, R.id.profile_scrollview, "field 'mScrollView'");
        target.mScrollView = finder.castView(view, R.id.profile_scrollview, "field 'mScrollView'");
        view = finder.findRequiredView(source, R.id.profile_list_view, "field 'mList'");
        target.mList = finder.castView(view, R.id.profile_list_view, "field 'mList'");
        // The location button's handler is lastMarkerClick, not a method named after the field.
        view = finder.findRequiredView(source, R.id.profile_location_button, "field 'mLocationButton' and method 'lastMarkerClick'");
        target.mLocationButton = finder.castView(view, R.id.profile_location_button, "field 'mLocationButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.lastMarkerClick();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.profile_buttons, "field 'mButtonLayout'");
        target.mButtonLayout = finder.castView(view, R.id.profile_buttons, "field 'mButtonLayout'");
        // The profile_view id fills mDivider, which like mOnlineView needs no cast.
        view = finder.findRequiredView(source, R.id.profile_view, "field 'mDivider'");
        target.mDivider = view;
        view = finder.findRequiredView(source, R.id.profile_toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.profile_toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.profile_counters_wrapper, "field 'mProfileCountersWrapper'");
        target.mProfileCountersWrapper = finder.castView(view, R.id.profile_counters_wrapper, "field 'mProfileCountersWrapper'");
    }

    /**
     * Clearing the fields drops the activity's references to the views; any code that reads one of
     * them after this call gets null.
     */
    @Override
    public void unbind(T target) {
        target.mBackgroundPhoto = null;
        target.mPhoto = null;
        target.mNameTV = null;
        target.mAgeTV = null;
        target.mBlacklistTV = null;
        target.mOnlineView = null;
        target.mStatusButton = null;
        target.mStatusET = null;
        target.mMessageButton = null;
        target.mActionsButton = null;
        target.mGuestsButton = null;
        target.mMarkersButton = null;
        target.mFriendsButton = null;
        target.mFollowersButton = null;
        target.mFollowingsButton = null;
        target.mNoRecords = null;
        target.mScrollView = null;
        target.mList = null;
        target.mLocationButton = null;
        target.mButtonLayout = null;
        target.mDivider = null;
        target.mToolbar = null;
        target.mProfileCountersWrapper = null;
    }
}
