/*
 * Shows the profile of the user whose id comes in the "id" extra, drawn from locally stored user,
 * friendship and blacklist rows and redrawn whenever a socket client reports a change. getUserData
 * reloads those rows, rebuilds the marker list's adapter, asks for the user's markers and ends in
 * initInterface, which picks either the full view or the reduced blacklisted one; most of the
 * client callbacks simply call it again. onResume registers the activity with four socket clients
 * and sends the profile and confirmed-friends requests through updateUserInfo, and onPause
 * unregisters it, so answers are handled only while the screen is resumed. Friendship changes go
 * through FriendDialog callbacks to FriendsClient, while message and marker-chat taps wait for
 * onChatCreated, which opens ChatActivity and finishes this screen.
 */
package me.norderex.norderex.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.FriendDialog;
import me.norderex.norderex.dialogs.MarkerDialog;
import me.norderex.norderex.dialogs.ProgressDialog;
import me.norderex.norderex.entity.BlackList;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatParticipant;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.FriendshipState;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.text.StatusEditText;
import me.norderex.norderex.ui.ProfileMarkersLinearLayoutManager;
import me.norderex.norderex.ui.adapters.MarkersAdapter;
import me.norderex.norderex.utils.ChatParticipants;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Markers;
import me.norderex.norderex.utils.sharers.FacebookShare;
import me.norderex.norderex.utils.sharers.VkShare;
import me.norderex.norderex.views.CircleImageView;
import me.norderex.norderex.views.markers.MarkersListener;

public class ProfileActivity extends BaseActivity implements
        FriendDialog.FriendDialogListener, Toolbar.OnMenuItemClickListener,
        MarkersListener, StatusEditText.EditTextImeBackListener {
    /**
     * Default for a missing "id" extra; onCreate finishes the activity when it reads this value,
     * which would also happen for a real id equal to it.
     */
    private static final int NO_ID = -5500;
    private ProgressDialog mDialog;
    /**
     * mUser, mFriend and mBlackList are replaced on every getUserData call and are null when no
     * stored row matches; mFriend and mBlackList are looked up with the profile id first and the
     * current user's id second.
     */
    private User mUser;
    private Friend mFriend;
    private BlackList mBlackList;
    private long mUserId;
    private ProfileMarkersLinearLayoutManager mManager;
    /**
     * Starts at 2 so the progress logic reads as settled before any request. updateUserInfo sets
     * it to 0, and onFriendsConfirmed and onUserProfileShow each add one, so the sequence 0, 1, 2
     * closes the dialog on the second answer; a third answer makes it 3 and changes nothing.
     */
    private int mRequestsCount = 2;
    /**
     * Set when the activity is opened with a "gcm_message_type" extra. Cleared by whichever of the
     * two answers after updateUserInfo comes second. The click handlers ignore taps while it is
     * set.
     */
    private boolean isUpdating = false;
    /**
     * The fields bound below are assigned directly by ProfileActivity$$ViewBinder during
     * ButterKnife.bind, which is why they are package-visible rather than private.
     */
    @Bind(R.id.profile_background_image)
    ImageView mBackgroundPhoto;
    @Bind(R.id.profile_photo)
    CircleImageView mPhoto;
    @Bind(R.id.profile_name)
    TextView mNameTV;
    @Bind(R.id.profile_age)
    TextView mAgeTV;
    @Bind(R.id.profile_blacklist)
    TextView mBlacklistTV;
    @Bind(R.id.profile_online_view)
    View mOnlineView;
    @Bind(R.id.profile_status_button)
    Button mStatusButton;
    @Bind(R.id.profile_status_edit_text)
    StatusEditText mStatusET;
    @Bind(R.id.profile_message_button)
    Button mMessageButton;
    @Bind(R.id.profile_actions_button)
    Button mActionsButton;
    @Bind(R.id.profile_guests_button)
    Button mGuestsButton;
    @Bind(R.id.profile_markers_button)
    Button mMarkersButton;
    @Bind(R.id.profile_friends_button)
    Button mFriendsButton;
    @Bind(R.id.profile_followers_button)
    Button mFollowersButton;
    @Bind(R.id.profile_followings_button)
    Button mFollowingsButton;
    @Bind(R.id.profile_no_records_layout)
    RelativeLayout mNoRecords;
    @Bind(R.id.profile_scrollview)
    ScrollView mScrollView;
    @Bind(R.id.profile_list_view)
    RecyclerView mList;
    @Bind(R.id.profile_location_button)
    ImageView mLocationButton;
    @Bind(R.id.profile_buttons)
    LinearLayout mButtonLayout;
    @Bind(R.id.profile_view)
    View mDivider;
    @Bind(R.id.profile_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.profile_counters_wrapper)
    HorizontalScrollView mProfileCountersWrapper;
    /**
     * Replaced, together with a new layout manager, each time getUserData runs.
     */
    private MarkersAdapter mAdapter;
    /**
     * Last mode passed to setInterfaceVisibility; onUserMarkersListed reuses it so marker answers
     * never bring the list back in the blacklisted view.
     */
    private boolean mInterfaceVisibility = true;
    /**
     * Markers collected across every marker answer for this user; onMarkerDeleted removes from it
     * and onChatCreated checks marker chats against it.
     */
    private List<Marker> mUserMarkers = new ArrayList<>();
    /**
     * Stays false until a marker answer for this user arrives, which keeps the empty placeholder
     * hidden while loading.
     */
    private boolean mReceivedResponse = false;
    private int mMaxHeight = 0;

    @OnClick(R.id.profile_status_button)
    public void statusClick() {
        // For other users' profiles initInterface disables this button, so this runs for the
        // current user's own status. The editor replaces the button until Done or the keyboard's
        // back key calls clearFocusStatus.
        mStatusButton.setVisibility(View.GONE);
        mStatusET.setVisibility(View.VISIBLE);
        mStatusET.requestFocus();
        // The keyboard is asked for only after requestFocus, since showSoftInput targets the
        // focused editor.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mStatusET, 0);
    }

    @OnClick(R.id.profile_location_button)
    public void lastMarkerClick() {
        Marker marker = null;

        // Any database error leaves marker null and is treated like a user with no markers, which
        // shows the no-last-marker dialog.
        try {
            marker = DB.getMarkerDao().getLastUserMarker(mUserId);
        } catch (Exception e) { e.printStackTrace(); }

        if (marker != null) {
            Intent intent = new Intent(ProfileActivity.this, MarkerActivity.class);
            intent.putExtra("marker_id", marker.getId());
            startActivity(intent);
        } else {
            Markers.showNoLastMarkerDialog(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Binding has to come right after setContentView and before any bound field, such as
        // mProfileCountersWrapper or mToolbar, is read.
        ButterKnife.bind(this);
        mDialog = new ProgressDialog(this);
        mUserId = getIntent().getLongExtra("id", NO_ID);
        // A missing or default id ends the screen with no further setup, so none of the listeners
        // below are attached.
        if (mUserId == NO_ID) {
            finish();
        } else {
            mProfileCountersWrapper.setVerticalScrollBarEnabled(false);
            mProfileCountersWrapper.setHorizontalScrollBarEnabled(false);
            // Stored data is drawn before the update check, so the screen shows cached values even
            // while the progress dialog covers it.
            getUserData();
            // Any value of this extra other than the -23 default for its absence turns on updating
            // mode: the dialog is shown, and the click handlers that check isUpdating are blocked
            // until both answers after updateUserInfo arrive.
            int gcmType = getIntent().getIntExtra("gcm_message_type", -23);
            if (gcmType != -23) {
                mDialog.setText(getString(R.string.app_updating));
                mDialog.show();
                isUpdating = true;
            }
            mToolbar.setTitle(getString(R.string.fragment_profile));
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            mToolbar.setNavigationOnClickListener(finishClick());
            mToolbar.setOnMenuItemClickListener(this);
            mStatusET.setOnEditTextImeBackListener(this);
            // Returning false leaves the action unconsumed, so the system's own handling of the
            // key still runs after the status is committed.
            mStatusET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Log.e("ProfileActivity", "onEditorAction actionId = " + actionId);
                    Log.e("ProfileActivity", "onEditorAction EditorInfo.IME_ACTION_DONE = " + EditorInfo.IME_ACTION_DONE);
                    // Only Done commits the status; other actions just log.
                    if (actionId == (EditorInfo.IME_ACTION_DONE)) {
                        clearFocusStatus();
                        // The keyboard is hidden through whatever view holds focus; with no
                        // focused view this step is skipped.
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Swaps the editor back for the button, which shows the placeholder string when the text is
     * empty. The status goes to the server only when it differs from the stored one; a null stored
     * status counts as empty.
     */
    private void clearFocusStatus() {
        mStatusET.setVisibility(View.GONE);
        mStatusButton.setVisibility(View.VISIBLE);
        String status = mStatusET.getText().toString();
        mStatusButton.setText(status.length() == 0 ? getString(R.string.profile_status) : status);
        String stored = CurrentUser.getInstance().getStatus();
        if (!status.equals(stored == null ? "" : stored)) {
            UserClient.getInstance().updateProfile(null, null, null, null, null, status, null);
        }
    }

    @Override
    public void onImeBack(StatusEditText ctrl, String text) {
        // The keyboard's back key commits the status the same way Done does, after dropping the
        // editor's focus.
        ctrl.clearFocus();
        clearFocusStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause means answers sent while another screen is in
        // front are not delivered to this one.
        MarkersClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
        FriendsClient.getInstance().addListener(this);
        ChatClient.getInstance().addListener(this);
        // Rebuilds the menu and re-requests the profile each time the screen returns, for example
        // after ProfileEditActivity. A user not stored yet gets the menu once the profile arrives.
        if (mUser != null) toggleProfileMenu();
        updateUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        MarkersClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
        FriendsClient.getInstance().removeListener(this);
        ChatClient.getInstance().removeListener(this);
    }

    @Override
    public void onCurrentUserAuthorize() {
        // Only the dialog's text changes here; whether the dialog is showing depends on onCreate's
        // updating mode.
        if (mDialog != null) mDialog.setText(getString(R.string.app_updating));
        updateUserInfo();
    }

    private void toggleProfileMenu() {
        // The menu is cleared before inflating, so repeated calls from onResume and initInterface
        // do not pile up items.
        Menu menu = mToolbar.getMenu();
        menu.clear();
        if (mUser.isCurrentUser()) {
            mToolbar.inflateMenu(R.menu.menu_profile);
        } else {
            mToolbar.inflateMenu(R.menu.menu_profile_other_user);
            // Here the blacklist row is looked up with the current user first, the reverse of the
            // order getUserData uses for mBlackList. A lookup error counts as no row, so the add
            // item shows.
            BlackList blackList = null;
            try {
                blackList =
                        DB.getInstance().getHelper().getBlackListDao()
                                .getBlackListByBoth(CurrentUser
                                        .getInstance().getId(), mUser.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            MenuItem addToBL = menu.findItem(R.id.menu_profile_add_to_black_list);
            MenuItem removeFromBL = menu.findItem(R.id.menu_profile_remove_from_black_list);
            // Exactly one of the two blacklist items is visible: add when no row was found, remove
            // otherwise.
            addToBL.setVisible(blackList == null);
            removeFromBL.setVisible(blackList == null ? false : true);
        }
    }

    @OnClick(R.id.profile_photo)
    public void profilePhotoClick() {
        // Needs mUser to be set; the gallery opens only when the original photo path is non-empty.
        if (mUser.getOriginalPhoto().length() > 0) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("USER_ID_KEY", mUser.getId());
            startActivity(intent);
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // The own profile handles only edit, and any other id falls through. Every branch returns
        // false.
        if (mUser.isCurrentUser()) {
            switch (item.getItemId()) {
                case R.id.menu_profile_edit:
                    Intent intent = new Intent(this, ProfileEditActivity.class);
                    startActivity(intent);
                    break;
            }
        } else {
            switch (item.getItemId()) {
                case R.id.menu_profile_share_facebook:
                    FacebookShare.getInstance().shareUser(this, mUser);
                    break;
                case R.id.menu_profile_share_vk:
                    VkShare.getInstance().shareUser(this, mUser);
                    break;
                case R.id.menu_profile_add_to_black_list:
                    FriendsClient.getInstance().addToBlackList(mUser);
                    break;
                case R.id.menu_profile_remove_from_black_list:
                    // The row is read again here with the current user first, and nothing is sent
                    // when it is missing or the lookup fails.
                    BlackList blackList = null;
                    try {
                        blackList =
                                DB.getInstance().getHelper().getBlackListDao()
                                        .getBlackListByBoth(CurrentUser
                                                .getInstance().getId(), mUser.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (blackList != null)
                        FriendsClient.getInstance().removeFromBlackList(blackList);
                    break;
                case R.id.menu_profile_abuse:
                    // The reason typed in the dialog is sent as is when the positive button is
                    // pressed, empty text included; the negative button just closes the dialog.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
                    final EditText et = new EditText(alert.getContext());
                    alert.setView(et);
                    alert.setTitle("Введите причину");
                    alert.setNegativeButton("Отмена", null);
                    alert.setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserClient.getInstance().abuse(mUser, et.getText().toString());
                        }
                    });
                    alert.create().show();
                    break;
            }
        }
        return false;
    }

    private void updateUserInfo() {
        // Both requests go out only when CurrentUser initializes and is authorized; otherwise the
        // counter and isUpdating stay as they are, and onCurrentUserAuthorize calls this again
        // after authorization.
        if (CurrentUser.getInstance().init(this)) {
            if (CurrentUser.getInstance().isAuthorized()) {
                // Reset before the two sends so that their two answers bring it back to 2.
                mRequestsCount = 0;
                UserClient.getInstance().showProfile(mUserId);
                FriendsClient.getInstance().getConfirmed(mUserId);
            }
        }
    }

    private void getUserData() {
        // The three lookups share one try, so if getUserById throws, mFriend and mBlackList keep
        // the values from the previous call.
        try {
            mUser = DB.getUserDao().getUserById(mUserId);
            mFriend = DB.getFriendDao()
                    .getFriendByUserIds(mUserId, CurrentUser.getInstance().getId());
            mBlackList = DB.getBlackListDao()
                    .getBlackListByBoth(mUserId, CurrentUser.getInstance().getId());
        } catch (Exception e) { e.printStackTrace(); }

        // A fresh manager and adapter are built and attached on every call, so the list is rebuilt
        // each time a client callback reloads the data.
        mManager = new ProfileMarkersLinearLayoutManager(this);
        mAdapter = new MarkersAdapter(this, this);
        mAdapter.setMarkersComparator(new Marker.MarkersComparator());
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(mManager);

        // Markers are requested only for a user already stored; the answer arrives in
        // onUserMarkersListed.
        if (mUser != null) MarkersClient.getInstance().getNewUserMarkers(mUser);
        initInterface();
    }

    private void initInterface() {
        // With no stored user nothing is drawn; the screen fills in once a callback reloads data
        // that includes the user.
        if (mUser != null) {
            if (mUser.isPhotoExists()) {
                Picasso.with(this)
                        .load(Images.getImageFile(mUser.getPhoto()))
                        .into(mPhoto);
                Picasso.with(this)
                        .load(Images.getImageFile(mUser.getPhoto()))
                        .into(mBackgroundPhoto);
            } else {
                mPhoto.setImageResource(R.drawable.x_default_avatar);
                mBackgroundPhoto.setImageResource(R.drawable.x_default_avatar);
            }
            // A blacklist row whose user id is not the current user's switches to the reduced view
            // and returns early, so the menu, counters and status below are not refreshed. A row
            // owned by the current user only changes the actions text.
            if (mBlackList != null) {
                if (mBlackList.getUserId() != CurrentUser.getInstance().getId()) {
                    initBlacklistedInterface();
                    return;
                } else {
                    mActionsButton.setText(R.string.friends_action_in_blacklist);
                }
            } else if (!mUser.isCurrentUser()) {
                if (mFriend == null) {
                    mActionsButton.setText(R.string.friends_action_add);
                } else if (mFriend.getState() == FriendshipState.NONE
                        || mFriend.getState() == FriendshipState.IGNORED) {
                    // Pending requests in state NONE or IGNORED read as inbox when the request
                    // came from the profile user and as outbox otherwise; any state not tested
                    // here leaves the text as it was.
                    mActionsButton.setText(mFriend.getFromUserId() == mUserId ?
                            R.string.friends_action_in_inbox : R.string.friends_action_in_outbox);
                } else if (mFriend.getState() == FriendshipState.CONFIRMED) {
                    mActionsButton.setText(R.string.friends_action_in_friends);
                }
            }
            Log.e("ProfileActivity", "initInterface setInterfaceVisibility(true)");
            // This makes every control visible, so the lines after it hide what does not apply:
            // message and actions on the own profile, the status button for another user with no
            // status, and the editor in every case.
            setInterfaceVisibility(true);
            toggleProfileMenu();
            mMessageButton.setVisibility(mUser.isCurrentUser() ? View.GONE : View.VISIBLE);
            mActionsButton.setVisibility(mUser.isCurrentUser() ? View.GONE : View.VISIBLE);
            mGuestsButton.setText(mUser.getGuests(this));
            mMarkersButton.setText(mUser.getMarkers(this));
            mFriendsButton.setText(mUser.getFriends(this));
            mFollowersButton.setText(mUser.getFollowers(this));
            mFollowingsButton.setText(mUser.getFollowings(this));
            // A last-online value of zero draws the green dot; any other value draws the gray one.
            mOnlineView.setBackgroundResource(
                    mUser.getLastOnline() == 0 ?
                            R.drawable.light_green_circle : R.drawable.light_gray_circle);
            mNameTV.setText(mUser.getFirstName() + " " + mUser.getLastName());
            String status = mUser.getStatus();
            // On the own profile an empty or null status shows the placeholder on the button, and
            // the editor gets the raw status with its cursor moved to the end.
            if (mUser.isCurrentUser()) {
                mStatusButton.setText(
                        status == null || status.length() == 0 ?
                                getString(R.string.profile_status) : status);
                mStatusET.setText(status);
                mStatusET.setSelection(mStatusET.getText().length());
            } else {
                if (status != null && status.length() > 0) {
                    mStatusButton.setText(status);
                } else {
                    mStatusButton.setVisibility(View.GONE);
                }
                mStatusButton.setEnabled(false);
            }
            mStatusET.setVisibility(View.GONE);
            String age = mUser.getAge(this);
            String city = mUser.getCity();
            // The comma follows only a present age: age "30" with a null city gives "30, ", and a
            // null age with city "Oslo" gives "Oslo".
            String texts = (age == null ? "" : age + ", ") +
                    (city == null ? "" : city);
            mAgeTV.setText(texts);
        }
    }

    private void initBlacklistedInterface() {
        // The default avatar replaces both images even when a photo exists, and only the name is
        // kept from the user data.
        mBackgroundPhoto.setImageResource(R.drawable.x_default_avatar);
        mPhoto.setImageResource(R.drawable.x_default_avatar);
        mNameTV.setText(mUser.getFirstName() + " " + mUser.getLastName());
        Log.e("ProfileActivity", "initBlacklistedInterface setInterfaceVisibility(false)");
        setInterfaceVisibility(false);
    }

    /**
     * Photo, background and name stay visible in both modes. When visible is false, the blacklist
     * label is shown and everything else is hidden, including the marker list.
     */
    private void setInterfaceVisibility(boolean visible) {
        mInterfaceVisibility = visible;
        mBackgroundPhoto.setVisibility(View.VISIBLE);
        mPhoto.setVisibility(View.VISIBLE);
        mNameTV.setVisibility(View.VISIBLE);
        mBlacklistTV.setVisibility(visible ? View.GONE : View.VISIBLE);
        mLocationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        mButtonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mAgeTV.setVisibility(visible ? View.VISIBLE : View.GONE);
        mOnlineView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mStatusButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        mStatusET.setVisibility(visible ? View.VISIBLE : View.GONE);
        mMessageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        mActionsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        mGuestsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        mMarkersButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        mFriendsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        mFollowersButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        mFollowingsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The marker list and its placeholder follow the same flag through setListVisibility.
        setListVisibility(visible);
    }

    private void setListVisibility(boolean visible) {
        // Markers count as present unless a response has been received and the adapter is empty.
        // So the empty placeholder appears only after such a response, and visible false hides both
        // views.
        boolean markersExist = mReceivedResponse && mAdapter.getItemCount() <= 0
                ? false : true;
        Log.e("ProfileActivity", "setListVisibility(" + visible + ")");
        // With visible true, the list shows before any marker answer; after an answer that leaves
        // the adapter with zero items, the placeholder shows instead.
        mNoRecords.setVisibility(visible ?
                markersExist ? View.GONE : View.VISIBLE : View.GONE);
        mList.setVisibility(visible ?
                markersExist ? View.VISIBLE : View.GONE : View.GONE);
    }

    /**
     * type is one of UsersActivity's ACTION_SHOW constants, as passed by the click handlers below.
     * The list is always for mUserId.
     */
    private void showUsers(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putLong("user_id", mUserId);
        Intent intent = new Intent(this, UsersActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.profile_guests_button)
    public void guestsClick() {
        if (!isUpdating) showUsers(UsersActivity.ACTION_SHOW_GUESTS);
    }

    @OnClick(R.id.profile_markers_button)
    public void markersClick() {
    }

    @OnClick(R.id.profile_friends_button)
    public void friendsClick() {
        if (!isUpdating) showUsers(UsersActivity.ACTION_SHOW_FRIENDS);
    }

    @OnClick(R.id.profile_followers_button)
    public void followersClick() {
        if (!isUpdating) showUsers(UsersActivity.ACTION_SHOW_FOLLOWERS);
    }

    @OnClick(R.id.profile_followings_button)
    public void followingsClick() {
        if (!isUpdating) showUsers(UsersActivity.ACTION_SHOW_FOLLOWINGS);
    }

    @OnClick(R.id.profile_message_button)
    public void messageClick() {
        if (!isUpdating) {
            // The dialog is shown with empty text, and onChatCreated cancels it once it opens the
            // chat for this user.
            mDialog.setText("");
            mDialog.show();
            ChatClient.getInstance().createPrivateChat(mUser.getId());
        }
    }

    @OnClick(R.id.profile_actions_button)
    public void actionsClick() {
        if (!isUpdating) {
            // A dialog is built on every tap but shown only in the branches that configure a
            // button; with no friendship row, the add request goes out directly instead.
            FriendDialog dialog = new FriendDialog(this, this);
            // Any blacklist row, whichever user owns it, offers only the cancel-blacklist button.
            if (mBlackList != null) {
                dialog.setBlackCancelBtnVisibility(true);
                dialog.show();
            } else if (mFriend == null) {
                FriendsClient.getInstance().addFriend(mUserId);
            } else if (mFriend.getState() == FriendshipState.NONE
                    || mFriend.getState() == FriendshipState.IGNORED) {
                // A request sent by the profile user can be approved; one sent by the current user
                // can be cancelled.
                if (mFriend.getFromUserId() == mUserId) {
                    dialog.setApproveBtnVisibility(true);
                } else {
                    dialog.setCancelBtnVisibility(true);
                }
                dialog.show();
            } else if (mFriend.getState() == FriendshipState.CONFIRMED) {
                dialog.setDeleteBtnVisibility(true);
                dialog.show();
            }
        }
    }

    @Override
    public void onFriendCancel() {
        // mFriend is cleared right after the remove request is sent, so an actions tap before the
        // next reload sends an add request directly.
        FriendsClient.getInstance().removeFriend(mFriend.getId());
        mFriend = null;
    }

    @Override
    public void onFriendApprove() {
        FriendsClient.getInstance().changeFriendState(mFriend.getId(), FriendshipState.CONFIRMED);
    }

    @Override
    public void onFriendIgnore() {
        FriendsClient.getInstance().changeFriendState(mFriend.getId(), FriendshipState.IGNORED);
    }

    @Override
    public void onFriendDelete() {
        // Deleting a confirmed friend sends the IGNORED state, the same call onFriendIgnore makes,
        // rather than removing the row.
        FriendsClient.getInstance().changeFriendState(mFriend.getId(), FriendshipState.IGNORED);
    }

    @Override
    public void onFriendBlack() {
        FriendsClient.getInstance().addToBlackList(mUser);
    }

    @Override
    public void onFriendBlackCancel() {
        // Passes the row getUserData stored in mBlackList, which was found with the profile id
        // first.
        FriendsClient.getInstance().removeFromBlackList(mBlackList);
    }

    @Override
    public void onFriendMessage() {
    }

    @Override
    public void onFriendAdd() {
    }

    @Override
    public void onFriendsConfirmed(List<Friend> friendList) {
        // Reloading first means the dialog is cancelled only after the screen shows the new data.
        getUserData();
        // One of the two answers counted after updateUserInfo. The second one clears isUpdating.
        mRequestsCount++;
        if (mRequestsCount == 2) {
            mDialog.cancel();
            isUpdating = false;
        }
    }

    @Override
    public void onFriendsRequests(List<Friend> friendList) {
        // This callback and the ones below reload all stored data, whichever user or row the
        // change concerns.
        getUserData();
    }

    @Override
    public void onFriendsAdd(Friend friend) {
        getUserData();
    }

    @Override
    public void onFriendsRemove(long friendID) {
        getUserData();
    }

    @Override
    public void onFriendsChangeState(Friend friend) {
        getUserData();
    }

    @Override
    public void onUserProfileShow(List<User> userList) {
        getUserData();
        mRequestsCount++;
        // The second answer cancels the dialog and clears isUpdating.
        if (mRequestsCount == 2) {
            mDialog.cancel();
            isUpdating = false;
        }
    }

    @Override
    public void onUserProfileEdit(User newCurrentUser) {
        getUserData();
    }

    @Override
    public void onBlackListShow(List<BlackList> blackList) {
        getUserData();
    }


    @Override
    public void onBlackListAdd(long userID) {
        getUserData();
    }

    @Override
    public void onBlackListRemove(long userID) {
        getUserData();
    }

    @Override
    public void onPhotoDownload(long userId, String fileName) {
        getUserData();
    }

    @Override
    public void onChatCreated(Chat chat) {
        boolean show = false;
        // Private chats open only if the stored participants include the profile user, and marker
        // chats only if the marker is among the collected ones; every other chat type is ignored.
        if (chat.isPrivate()) {
            // A failed participant lookup still opens the chat
            show = true;
            try {
                List<ChatParticipant> chatParticipants = DB.getChatParticipantDao()
                        .getAllByChatId(chat.getId());
                if (!ChatParticipants.getUserIds(chatParticipants).contains(mUserId)) {
                    show = false;
                }
            } catch (Exception e) { e.printStackTrace(); }
        } else if (chat.isMarker()) {
            if (Markers.getMarkerIds(mUserMarkers).contains(chat.getMarkerId())) {
                show = true;
            }
        }

        if (show) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("KEY_CHAT_ID", chat.getId());
            startActivity(intent);
            // Opening a chat ends this screen: the progress dialog is cancelled and its reference
            // released before finish.
            mDialog.cancel();
            mDialog = null;
            showDialog(false);
            finish();
        }
    }

    @Override
    public void onUserMarkersListed(List<Marker> markerList, User marker_user) {
        // Answers for other users are ignored, matched by User.equals against the stored user.
        if (marker_user.equals(mUser)) {
            mReceivedResponse = true;
            // New markers are appended to those already held rather than replacing them, and list
            // visibility is recomputed in the current mode so the placeholder decision sees the
            // new count.
            mUserMarkers = Markers.getMarkersListAppended(mUserMarkers, markerList);
            mAdapter.setData(mUserMarkers);
            setListVisibility(mInterfaceVisibility);
        }
    }

    @Override
    public void showMarkerUser(Marker marker) {

    }

    @Override
    public void showMarker(Marker marker) {
        Intent intent = new Intent(this, MarkerActivity.class);
        intent.putExtra("marker_id", marker.getId());
        startActivity(intent);
    }

    @Override
    public void showMarkerPhoto(Marker marker) {
        showMarker(marker);
    }


    @Override
    public void showMarkerDialog(final Marker marker) {
        // Each dialog action hands the same captured marker to a helper, with this activity as the
        // context.
        new MarkerDialog(this, marker, new MarkerDialog.MarkerDialogListener() {
            @Override
            public void onPaidClicked() {
                Markers.payMarker(ProfileActivity.this, marker);
            }

            @Override
            public void onFBClicked() {
                FacebookShare.getInstance().shareMarker(ProfileActivity.this, marker);
            }

            @Override
            public void onVKClicked() {
                VkShare.getInstance().shareMarker(ProfileActivity.this, marker);
            }

            @Override
            public void onDeleteClicked() {
                Markers.deleteMarker(ProfileActivity.this, marker);
            }

            @Override
            public void onComplainClicked() {
                Markers.abuseMarker(ProfileActivity.this, marker);
            }
        }).show();
    }

    @Override
    public void markersListHeightChanged(int newHeight) {
        //Do nothing in profile activity
    }

    @Override
    public void onMarkerDeleted(Marker marker) {
        // Only the own profile removes deleted markers: the first held marker with the same id is
        // dropped, and the adapter gets the shortened list.
        if (mUser.isCurrentUser()) {
            Marker markerToRemove = null;
            for (Marker m : mUserMarkers) {
                if (m.getId() == marker.getId()) {
                    markerToRemove = m;
                    break;
                }
            }
            if (markerToRemove != null) {
                mUserMarkers.remove(markerToRemove);
                mAdapter.setData(mUserMarkers);
            }
        }
    }

    @Override
    public void showMarkerLikes(Marker marker) {
    }

    @Override
    public void showMarkerChat(Marker marker) {
        // The answer comes back through onChatCreated's marker branch, which opens the chat only
        // for a marker this profile holds.
        showDialog(true);
        ChatClient.getInstance().createMarkerChat(marker.getId());
    }
}
