/*
 * Settings screen with eight notification switches and three actions: privacy, tech and exit.
 * onCreateView binds the views, fills the switches from the local Settings store, then asks
 * UserClient for the server copy. When that copy arrives through onUserSettingsReceived, the
 * switches are refilled. Each switch handler writes its state back to Settings. The master switch
 * also enables or disables the other seven. UserClient callbacks reach this fragment only between
 * onResume and onPause. onDestroy sends the local settings back through UserClient.
 */
package me.norderex.norderex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.dialogs.CommonDialog;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.notifications.GCMRegister;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.activities.LaunchActivity;
import me.norderex.norderex.ui.activities.PrivacySettingsActivity;
import me.norderex.norderex.ui.activities.SupportListActivity;
import me.norderex.norderex.utils.Badge;
import me.norderex.norderex.utils.Locations;
import me.norderex.norderex.utils.Settings;
import me.norderex.norderex.utils.Utils;

public class SettingsFragment extends BaseFragment {

    /**
     * These fields are assigned when ButterKnife.bind runs in onCreateView and are null until
     * then.
     */
    @Bind(R.id.settings_get_notifications) SwitchCompat mGetNotificationsSwitch;
    @Bind(R.id.settings_new_message) SwitchCompat mNewMessageSwitch;
    @Bind(R.id.settings_new_group_message) SwitchCompat mNewGroupMessageSwitch;
    @Bind(R.id.settings_request) SwitchCompat mRequestSwitch;
    @Bind(R.id.settings_request_approval) SwitchCompat mRequestApprovalSwitch;
    @Bind(R.id.settings_new_marker_friends) SwitchCompat mNewMarkerFriendsSwitch;
    @Bind(R.id.settings_reply_to_marker) SwitchCompat mReplyToMarkerSwitch;
    @Bind(R.id.settings_likes) SwitchCompat mLikesSwitch;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding must come before init, because init dereferences all eight fields.
        ButterKnife.bind(this, v);

        init();
        // The reply comes through onUserSettingsReceived, which runs init again.
        UserClient.getInstance().getSettings();

        return v;
    }

    private void init() {
        // setChecked calls a switch's handler only when the value changes, so a switch may write
        // its value back to Settings here. For example, a stored true applied to an unchecked
        // switch calls its handler, which stores true again.
        mGetNotificationsSwitch.setChecked(Settings.isReceiveNotificationEnabled());
        mNewMessageSwitch.setChecked(Settings.isNewMessageEnabled());
        mNewGroupMessageSwitch.setChecked(Settings.isNewGroupMessageEnabled());
        mRequestSwitch.setChecked(Settings.isRequestEnabled());
        mRequestApprovalSwitch.setChecked(Settings.isConfirmedRequestEnabled());
        mNewMarkerFriendsSwitch.setChecked(Settings.isNewFriendsMarkerEnabled());
        mReplyToMarkerSwitch.setChecked(Settings.isAnswersInMarkerEnabled());
        mLikesSwitch.setChecked(Settings.isLikesEnabled());
        // setChecked notifies only on a change, so the master switch's state is applied here too.
        getNotificationsSwitch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the fragment is resumed. Settings that arrive
        // while it is paused are not applied to the switches.
        UserClient.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserClient.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pushes whatever Settings holds after the user's toggles, so changes reach the server
        // only when the fragment is destroyed.
        UserClient.getInstance().sendSettings();
    }

    @Override
    public void onUserSettingsReceived() {
        // Re-reads Settings, which the server reply is expected to have updated, and re-syncs the
        // enabled states.
        init();
    }

    @Override
    public void onUserSettingsError() {
        // A settings error starts GCM registration. When the token arrives, onGCMTokenReceived
        // requests the settings again.
        GCMRegister.start(getActivity());
    }

    @Override
    public void onGCMTokenReceived(String token) {
        UserClient.getInstance().getSettings();
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.settings_get_notifications)
    public void getNotificationsSwitch() {
        // For example, turning this off stores false and disables the seven other switches. Their
        // checked states and stored values stay as they were, so turning it back on restores them
        // unchanged.
        boolean isChecked = mGetNotificationsSwitch.isChecked();

        Settings.setReceiveNotificationEnabled(isChecked);
        mNewMessageSwitch.setEnabled(isChecked);
        mNewGroupMessageSwitch.setEnabled(isChecked);
        mRequestSwitch.setEnabled(isChecked);
        mRequestApprovalSwitch.setEnabled(isChecked);
        mNewMarkerFriendsSwitch.setEnabled(isChecked);
        mReplyToMarkerSwitch.setEnabled(isChecked);
        mLikesSwitch.setEnabled(isChecked);
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.settings_new_message)
    public void newMessageSwitch() {
        // Each of these handlers stores only its own switch's state, and none touches the enabled
        // state of another switch.
        Settings.setNewMessageEnabled(mNewMessageSwitch.isChecked());
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.settings_new_group_message)
    public void newGroupMessageSwitch() {
        Settings.setNewGroupMessageEnabled(mNewGroupMessageSwitch.isChecked());
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.settings_request)
    public void requestSwitch() {
        Settings.setRequestEnabled(mRequestSwitch.isChecked());
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.settings_request_approval)
    public void requestApprovalSwitch() {
        Settings.setConfirmedRequestEnabled(mRequestApprovalSwitch.isChecked());
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.settings_new_marker_friends)
    public void newMarkerFriendsSwitch() {
        Settings.setNewFriendsMarkerEnabled(mNewMarkerFriendsSwitch.isChecked());
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.settings_reply_to_marker)
    public void replyToMarkerSwitch() {
        Settings.setAnswersInMarkerEnabled(mReplyToMarkerSwitch.isChecked());
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.settings_likes)
    public void likesSwitch() {
        Settings.setLikesEnabled(mLikesSwitch.isChecked());
    }

    @OnClick(R.id.settings_privacy)
    public void privacy() {
        // This opens the privacy settings screen, and tech below opens the support list in the
        // same way.
        startActivity(new Intent(getActivity(), PrivacySettingsActivity.class));
    }

    @OnClick(R.id.settings_tech)
    public void tech() {
        startActivity(new Intent(getActivity(), SupportListActivity.class));
    }

    @OnClick(R.id.settings_exit)
    public void exit() {
        // Nothing changes until the user confirms. Cancel only closes the dialog.
        final CommonDialog dialog = new CommonDialog(getActivity());

        dialog.setText(getString(R.string.settings_exit_question));
        dialog.setOkButton(getString(R.string.settings_exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out first, then clears user prefs, locations, settings, badge and
                // current-user data before leaving.
                UserClient.getInstance().signOut();
                Utils.clearUserPrefs();
                Locations.clear();
                Settings.clear();
                Badge.clear();
                CurrentUser.getInstance().clear();
                // The launch screen is started and the host activity finished, so Back does not
                // return to the signed-out screen.
                getActivity().startActivity(new Intent(getActivity(), LaunchActivity.class));
                getActivity().finish();
            }
        });
        dialog.setCancelButton(getString(R.string.app_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

}
