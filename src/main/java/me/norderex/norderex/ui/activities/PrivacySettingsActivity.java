/*
 * Shows a privacy screen where one of three checked options decides who may add the user as a
 * friend, and keeps the choice in Settings as an index. onCreate binds the views, sets up the
 * toolbar with a back arrow, then replays the stored index through the same handler a tap would
 * use. The handler checks the chosen view, unchecks the others and writes the chosen position
 * back. The order All, FriendsOfFriends, None in getWhoCanAddToFriendsCheckedTextViews defines the
 * index mapping, e.g. 1 means friends of friends.
 */
package me.norderex.norderex.ui.activities;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Arrays;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.utils.Settings;

public class PrivacySettingsActivity extends BaseActivity {

  @Bind(R.id.settings_privacy_coordinator) CoordinatorLayout mCoordinator;
  @Bind(R.id.settings_privacy_toolbar) Toolbar mToolbar;

  @Bind(R.id.settings_who_can_add_to_friends_all)
  AppCompatCheckedTextView mWhoCanAddToFriendsAll;

  @Bind(R.id.settings_who_can_add_to_friends_friends_of_friends)
  AppCompatCheckedTextView mWhoCanAddToFriendsFriendsOfFriends;

  @Bind(R.id.settings_who_can_add_to_friends_none) AppCompatCheckedTextView mWhoCanAddToFriendsNone;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_settings);

    ButterKnife.bind(this);

    Log.e("PrivacySettingsActivity", "Toolbar = " + mToolbar);
    Log.e("PrivacySettingsActivity", "Toolbar title should be = " + getString(R.string.settings_privacy));
    mToolbar.setTitle(getString(R.string.settings_privacy));
    mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    mToolbar.setNavigationOnClickListener(finishClick());
    // The stored value must be 0, 1 or 2; any other value indexes outside the array and throws.
    // With 2 stored, the None option is checked and 2 is written back unchanged.
    whoCanAddToFriendsClick(getWhoCanAddToFriendsCheckedTextViews()[Settings.getWhoCanAddToFriends()]);
  }

  /**
   * Builds a fresh array on each call; reordering it changes the meaning of every index already
   * saved in Settings.
   */
  private AppCompatCheckedTextView[] getWhoCanAddToFriendsCheckedTextViews() {
    return new AppCompatCheckedTextView[] { mWhoCanAddToFriendsAll, mWhoCanAddToFriendsFriendsOfFriends,
        mWhoCanAddToFriendsNone };
  }

  @OnClick({ R.id.settings_who_can_add_to_friends_all, R.id.settings_who_can_add_to_friends_friends_of_friends,
      R.id.settings_who_can_add_to_friends_none }) public void whoCanAddToFriendsClick(
      AppCompatCheckedTextView textView) {
    // Only the view passed in ends up checked; the other two are unchecked.
    for (AppCompatCheckedTextView tv : getWhoCanAddToFriendsCheckedTextViews()) {
      tv.setChecked(textView.equals(tv));
    }
    // Stores the view's position in the array, so tapping FriendsOfFriends saves 1; indexOf gives
    // -1 for a view that is not one of the three.
    Settings.setWhoCanAddToFriends(Arrays.asList(getWhoCanAddToFriendsCheckedTextViews()).indexOf(textView));
  }
}
