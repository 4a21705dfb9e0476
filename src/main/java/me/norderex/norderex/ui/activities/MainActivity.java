/*
 * Hosts the main screen: a toolbar, a navigation drawer, a floating action button and one content
 * fragment in main_container that is swapped per screen. Drawer selections, the gcm_message_type
 * launch extra and a stored activity result all go through onNavigationDrawerItemSelected. It sets
 * the title, replaces the fragment and rebuilds the toolbar menu. Toolbar menu clicks, search text
 * and button taps are then passed to the fragment in the container, cast to the type that matches
 * the current menu. Between onResume and onPause the activity listens to three socket clients and
 * reacts to badge counts and client errors.
 */
package me.norderex.norderex.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.fragments.FeedsFragment;
import me.norderex.norderex.ui.fragments.FriendsFragment;
import me.norderex.norderex.ui.fragments.LikesFragment;
import me.norderex.norderex.ui.fragments.LocationFragment;
import me.norderex.norderex.ui.fragments.MessagesFragment;
import me.norderex.norderex.ui.fragments.NavigationDrawerFragment;
import me.norderex.norderex.ui.fragments.ProfileFragment;
import me.norderex.norderex.ui.fragments.SettingsFragment;
import me.norderex.norderex.utils.Badge;
import me.norderex.norderex.utils.Network;
import me.norderex.norderex.views.chat.ChatView;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerListener,
        ProfileFragment.ProfileFragmentListener, ChatView.ChatViewListener, Toolbar.OnMenuItemClickListener {

    /**
     * Largest badge number shown; a count of 1500 is displayed as 999.
     */
    private static final int MAX_BADGE_COUNT = 999;
    /**
     * Request code that onActivityResult must see before it keeps the returned intent.
     */
    private static final int START_ACTIVITY = 445;

    /**
     * These six fields are filled by the generated binder during ButterKnife.bind in onCreate and
     * set to null by its unbind.
     */
    @Bind(R.id.main_coordinator) CoordinatorLayout mCoordinator;
    @Bind(R.id.main_toolbar) Toolbar mToolbar;
    @Bind(R.id.main_fab) FloatingActionButton mFab;
    @Bind(R.id.main_shadow) View mShadow;
    @Bind(R.id.main_badge_layout) RelativeLayout mBadgeLayout;
    @Bind(R.id.main_badge_text) TextView mBadgeTV;

    /**
     * Looked up from the layout in onCreate; drawer selections come back through
     * onNavigationDrawerItemSelected.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Result intent saved by onActivityResult and used once in the next onResume, where its
     * fragment_key extra picks a screen. It is then cleared, so a later resume does not switch
     * screens again.
     */
    private Intent mIntentCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // The badge views are bound by this point, so the count can be shown before the drawer and
        // the first fragment are set up.
        onUserBadgeReceived();

        // Set up the toolbar
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        mToolbar.setOnMenuItemClickListener(this);

        // Set up the navigation drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, R.id.main_drawer, mToolbar);

        // Chooses the first screen from the "gcm_message_type" extra. Without the extra, the map
        // is used.
        onNavigationDrawerItemSelected(getIntent().getIntExtra("gcm_message_type", NavigationDrawerFragment.FRAGMENT_MAP));

    }

    @Override
    public void onUserBadgeReceived() {

        int count = Badge.getBadgeNumber();
        // The badge is hidden at zero and otherwise shows the count capped at MAX_BADGE_COUNT. For
        // example, 7 shows 7 and 1200 shows 999.
        mBadgeLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        mBadgeTV.setText(String.valueOf(count > MAX_BADGE_COUNT ? MAX_BADGE_COUNT : count));

    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity listens to the three socket clients only while resumed; the removals in
        // onPause match these calls.
        GlobalClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
        FriendsClient.getInstance().addListener(this);
        // Refreshes the badge, since the count may have changed while the activity was paused and
        // not listening.
        onUserBadgeReceived();

        // A result saved by onActivityResult is applied here, after the activity has resumed,
        // rather than in the result callback. If the fragment_key extra is missing, the map is
        // shown.
        if (mIntentCallback != null) {
            onNavigationDrawerItemSelected(mIntentCallback.getIntExtra("fragment_key", NavigationDrawerFragment.FRAGMENT_MAP));
            mIntentCallback = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
        FriendsClient.getInstance().removeListener(this);
    }

    @Override
    public void onBackPressed() {
        backClick();
    }

    /**
     * If fragment backstack is not empty, removes top-most fragment,
     * else finishes the activity
     */
    private void backClick() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() >= 1) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Each branch casts the container's fragment to the type whose menu holds the item. This
        // works only because onNavigationDrawerItemSelected switches the fragment and the inflated
        // menu together.
        switch (item.getItemId()) {

            // Both feed items pass their own menu id to the fragment as the type, and the item's
            // title becomes the toolbar title.
            case R.id.menu_feed_markers_nearby:
            case R.id.menu_feed_friends_markers: {
                ((FeedsFragment)getSupportFragmentManager()
                        .findFragmentById(R.id.main_container))
                        .setType(item.getItemId());
                mToolbar.setTitle(item.getTitle());
                break;
            }

            case R.id.menu_likes_my_markers:
            case R.id.menu_likes_i_liked: {
                ((LikesFragment)getSupportFragmentManager()
                        .findFragmentById(R.id.main_container))
                        .setType(item.getItemId());
                mToolbar.setTitle(item.getTitle());
                break;
            }

            case R.id.menu_location_list: {
                ((LocationFragment)getSupportFragmentManager()
                        .findFragmentById(R.id.main_container))
                        .showList();
                break;
            }

            case R.id.menu_location_map: {
                ((LocationFragment)getSupportFragmentManager()
                        .findFragmentById(R.id.main_container))
                        .showMap();
                break;
            }

            case R.id.menu_profile_edit: {
                startActivity(new Intent(MainActivity.this, ProfileEditActivity.class));
                break;
            }

        }

        // Returning false reports the click as not consumed.
        return false;
    }

    /**
     * Method replaces ALL current fragments in the FragmentManager with a
     * selected fragment from the Navigation drawer
     *
     * @param position current selection
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // The shadow is reset to visible on every selection, so leaving the friends screen brings
        // it back.
        mShadow.setVisibility(View.VISIBLE);
        setToolbar(position);

        switch (position) {
            // Profile
            case NavigationDrawerFragment.FRAGMENT_PROFILE: {

                // Profile opens a separate activity. The container, menu, title and FAB stay as
                // they were, and setToolbar has no case for it.
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                intent.putExtra("id", CurrentUser.getInstance().getId());
                startActivity(intent);
                break;

            }

            // Feeds
            case NavigationDrawerFragment.FRAGMENT_FEEDS: {

                mFab.hide();
                // Passing false clears the back stack, so back from any drawer screen finishes the
                // activity instead of returning to the previous screen.
                showFragment(FeedsFragment.newInstance(), false);
                inflateMenu(R.menu.menu_feeds);
                break;
            }

            // Likes
            case NavigationDrawerFragment.FRAGMENT_LIKES: {
                mFab.hide();
                showFragment(LikesFragment.newInstance(), false);
                inflateMenu(R.menu.menu_likes);
                break;
            }

            // Map
            case NavigationDrawerFragment.FRAGMENT_MAP: {
                mFab.hide();
                showFragment(LocationFragment.newInstance(), false);
                inflateMenu(R.menu.menu_map);
                break;
            }

            // Messages
            case NavigationDrawerFragment.FRAGMENT_MESSAGES: {
                mFab.show();
                // Messages is the only screen that shows the button; its taps reach the fragment
                // through fabClick.
                showFragment(MessagesFragment.newInstance(false), false);
                inflateMenu(R.menu.menu_messages);
                break;
            }

            // Discussions Messages
            case NavigationDrawerFragment.FRAGMENT_DISCUSSIONS: {
                mFab.hide();
                // true selects the discussions variant of the same fragment. inflateMenu(0) leaves
                // the toolbar with an empty menu.
                showFragment(MessagesFragment.newInstance(true), false);
                inflateMenu(0);
                break;
            }

            // Friends
            case NavigationDrawerFragment.FRAGMENT_FRIENDS: {
                // This is the only case that hides the shadow, overriding the VISIBLE set at the
                // top.
                mShadow.setVisibility(View.GONE);
                mFab.hide();
                showFragment(FriendsFragment.newInstance(CurrentUser.getInstance().getId(), ""), false);
                inflateMenu(R.menu.menu_friends);
                break;
            }

            // Settings
            case NavigationDrawerFragment.FRAGMENT_SETTINGS: {
                mFab.hide();
                showFragment(SettingsFragment.newInstance(), false);
                inflateMenu(R.menu.menu_settings);
                break;
            }

        }
    }

    /**
     * Helper method for replacing fragment with provided one.
     * @param fragment to be displayed
     * @param isAddToBackStack is fragment should be stored in the backstack or should
     *                         entire backstack be cleared
     */

    private void showFragment(Fragment fragment, boolean isAddToBackStack) {

        // Set a new fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (isAddToBackStack) {
            fragmentTransaction.addToBackStack(null);
        } else {
            // Remove backstack
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry on the
                // back stack.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        // replace removes the fragment in main_container and adds the new one. The menu, search
        // and button handlers later look up the fragment by this same id.
        fragmentTransaction.replace(R.id.main_container, fragment)
                .commit();

    }

    /**
     * Setting toolbar's title based on current selected item on the navigation drawer.
     * @param position menu selected item
     */
    private void setToolbar(int position) {
        // Unlisted positions, including the profile, leave the current title unchanged.
        switch (position) {

            // Feeds
            case NavigationDrawerFragment.FRAGMENT_FEEDS: {
                mToolbar.setTitle(getString(R.string.feed_markers_nearby));
                break;
            }

            // Likes
            case NavigationDrawerFragment.FRAGMENT_LIKES: {
                mToolbar.setTitle(getString(R.string.likes_my_markers));
                break;
            }

            // Map
            case NavigationDrawerFragment.FRAGMENT_MAP: {
                mToolbar.setTitle(getString(R.string.fragment_map));
                break;
            }

            // Messages
            case NavigationDrawerFragment.FRAGMENT_MESSAGES: {
                mToolbar.setTitle(getString(R.string.fragment_messages));
                break;
            }

            case NavigationDrawerFragment.FRAGMENT_DISCUSSIONS: {
                mToolbar.setTitle(getString(R.string.fragment_discussions));
                break;
            }

            // Friends
            case NavigationDrawerFragment.FRAGMENT_FRIENDS: {
                mToolbar.setTitle(getString(R.string.fragment_friends));
                break;
            }

            // Settings
            case NavigationDrawerFragment.FRAGMENT_SETTINGS: {
                mToolbar.setTitle(getString(R.string.fragment_settings));
                break;
            }

        }
    }

    /**
     * Method displays new menu on the toolbar based on current fragment
     * @param resId resId of the new menu
     */
    private void inflateMenu(int resId) {

        // Clear current menu
        mToolbar.getMenu().clear();

        // Inflate menu if resId is greater than 0
        if (resId > 0) {
            mToolbar.inflateMenu(resId);
        }

        // Handle new inflated menus
        switch (resId) {
            // Only the messages and friends menus have a search item, and that item needs its
            // SearchView set up after inflation. Other ids, including 0, need nothing more.
            case R.menu.menu_messages: {
                setSearchView(mToolbar.getMenu().findItem(R.id.menu_messages_search));
                break;
            }

            case R.menu.menu_friends: {
                setSearchView(mToolbar.getMenu().findItem(R.id.menu_friends_search));
                break;
            }
        }

    }

    /**
     * Method creates and customizes SearchView.
     * @param searchViewMenuItem menu item with added search view
     */
    private void setSearchView(MenuItem searchViewMenuItem) {
        // Takes the SearchView set as the item's action view. search_button, search_close_btn and
        // search_src_text are the appcompat SearchView's own inner views, restyled here with white
        // icons and the app's hint.
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
        // Customize search view
        ((ImageView)mSearchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_search_white_24dp);
        ((ImageView)mSearchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_clear_white_24dp);
        final EditText searchPlate = (EditText)mSearchView.findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.hint_color));
        searchPlate.setHint(getString(R.string.app_search));
        // Add interactions
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the view to this activity's searchable configuration from the SearchManager.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Each text change goes straight to the container's fragment as a filter, so the list
        // filters as the user types. The cast depends on that fragment being a BaseFragment.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                ((BaseFragment)getSupportFragmentManager()
                        .findFragmentById(R.id.main_container))
                        .setSearchFilter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus from the field, because the filter is already
                // applied on every change. Returning true stops the default submit handling.
                mSearchView.clearFocus();
                return true;
            }

        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView run its default close behaviour.
                return false;
            }

        });
    }

    @Override
    public void showCurrentUserFriends() {
        // Shows the current user's friends through the same path as the drawer's friends item.
        onNavigationDrawerItemSelected(NavigationDrawerFragment.FRAGMENT_FRIENDS);
    }

    @Override
    public void showChat(Chat chat) {
        // Opens the chat screen with the chat's id under the KEY_CHAT_ID extra.
        Intent intent = new Intent(MainActivity.this, ChatActivity.class);
        intent.putExtra("KEY_CHAT_ID", chat.getId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for START_ACTIVITY is kept. It is applied in onResume, which
        // Android calls after this callback when returning to the activity.
        if (requestCode == START_ACTIVITY && resultCode == RESULT_OK) {
            mIntentCallback = data;
        }

    }

    @Override
    public void onClientError(String type, String error) {

        // The action depends only on error. Any value not listed here does nothing.
        switch (error)  {
            case "error_no_network":
            case "error_no_connection": {
                Network.showNetworkSnackBar(MainActivity.this, mCoordinator);
                break;
            }

            case "error_play_services_out_of_date": {
                // Shows Play services' own dialog for the update-required status, with request
                // code 0.
                GoogleApiAvailability.getInstance().getErrorDialog(MainActivity.this, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 0).show();
                break;
            }
        }

    }

    /**
     * Called through the binder's debouncing listener. The tap is passed to the fragment in
     * main_container, which must be a BaseFragment for the cast.
     */
    @OnClick(R.id.main_fab)
    public void fabClick() {
        ((BaseFragment)getSupportFragmentManager()
                .findFragmentById(R.id.main_container))
                .fabClick();
    }
}
