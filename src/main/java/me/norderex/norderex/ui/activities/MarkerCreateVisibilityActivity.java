/*
 * Picks a marker's visibility level and, for the friend list option, a set of user ids, then
 * returns both to the caller. The starting visibility and ids come from two intent extras. setType
 * keeps exactly one of the four toggles checked whenever the level changes. Choosing the list
 * option opens MarkerCreateUsersActivity for a result, and its returned ids replace mUserIds. Back
 * or the toolbar arrow returns the current ids as a JSON string, and the level as the int that
 * MarkerVisibility.valueOf gives for it.
 */
package me.norderex.norderex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.enums.MarkerVisibility;

import org.json.JSONArray;

public class MarkerCreateVisibilityActivity extends BaseActivity implements View.OnClickListener {

    /** Layout */
    @Bind(R.id.marker_toolbar) Toolbar mToolbar;
    @Bind(R.id.marker_create_visibility_all) ToggleButton mAllBtn;
    @Bind(R.id.marker_create_visibility_friends) ToggleButton mFriendsBtn;
    @Bind(R.id.marker_create_visibility_friends_followers) ToggleButton mFriendsAndFollowersBtn;
    @Bind(R.id.marker_create_visibility_list) ToggleButton mListBtn;

    /** Objects */
    private static final int CODE = 123;
    /**
     * ALL is only an initial value, because onCreate immediately replaces it with the level from
     * the intent.
     */
    private MarkerVisibility mMarkerVisibility = MarkerVisibility.ALL;
    /**
     * Holds the ids that go back to the caller. These ids are returned whatever the chosen level
     * is, not only for LIST_OF_FRIENDS.
     */
    private List<Long> mUserIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_create_visibility);
        ButterKnife.bind(this);

        // When the extra is missing, 0 is passed to MarkerVisibility.valueOf(int).
        int type = getIntent().getIntExtra("91054bbaaa6dea1ee8e8d1999d261113", 0);
        mMarkerVisibility = MarkerVisibility.valueOf(type);
        setType(mMarkerVisibility);

        // A null extra leaves mUserIds empty. A parse error keeps the ids read before the bad
        // element.
        String userIdsString = getIntent().getStringExtra("b4cbd03c236e0c0dd546014966108401");
        if(userIdsString != null) {
            try {
                JSONArray userIdsArray = new JSONArray(userIdsString);
                for (int i = 0; i < userIdsArray.length(); i++) {
                    long userId = userIdsArray.getLong(i);
                    mUserIds.add(userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mToolbar.setTitle(getString(R.string.marker_create_visibility));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Like the toolbar arrow, back always closes with RESULT_OK, so there is no way to cancel
        // from this screen.
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        try {
            Intent result = new Intent();
            result.putExtra("b4cbd03c236e0c0dd546014966108401", new JSONArray(mUserIds).toString());
            // The level is returned as an int through the MarkerVisibility.valueOf overload, which
            // mirrors the int-to-enum conversion done in onCreate.
            result.putExtra("91054bbaaa6dea1ee8e8d1999d261113", MarkerVisibility.valueOf(mMarkerVisibility));
            setResult(Activity.RESULT_OK, result);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves mUserIds as it was. MarkerCreateUsersActivity returns
        // RESULT_OK on back as well, though, so in practice its selection always replaces the
        // list.
        if(requestCode == CODE) {
            if(resultCode == Activity.RESULT_OK) {
                try {
                    String userIdsString = data.getStringExtra("b4cbd03c236e0c0dd546014966108401");
                    // The list is cleared before parsing, so the picker's result replaces the old
                    // selection instead of adding to it. A missing extra leaves the list empty.
                    mUserIds.clear();
                    if (userIdsString != null) {
                        JSONArray userIdsArray = new JSONArray(userIdsString);
                        for (int i = 0; i < userIdsArray.length(); i++) {
                            long userId = userIdsArray.getLong(i);
                            mUserIds.add(userId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @OnClick(R.id.marker_create_visibility_all)
    public void allClick() {
        mMarkerVisibility = MarkerVisibility.ALL;
        setType(mMarkerVisibility);
    }

    @OnClick(R.id.marker_create_visibility_friends)
    public void friendsClick() {
        mMarkerVisibility = MarkerVisibility.FRIENDS;
        setType(mMarkerVisibility);
    }

    @OnClick(R.id.marker_create_visibility_friends_followers)
    public void followersClick() {
        mMarkerVisibility = MarkerVisibility.FRIENDS_AND_FOLLOWERS;
        setType(mMarkerVisibility);
    }

    @OnClick(R.id.marker_create_visibility_list)
    public void listClick() {
        // The level is set before the picker opens, so it stays LIST_OF_FRIENDS even if the user
        // backs out of the picker.
        mMarkerVisibility = MarkerVisibility.LIST_OF_FRIENDS;
        setType(mMarkerVisibility);

        Intent intent = new Intent(this, MarkerCreateUsersActivity.class);
        // The current ids are passed along so they appear preselected in the picker.
        intent.putExtra("b4cbd03c236e0c0dd546014966108401", new JSONArray(mUserIds).toString());
        startActivityForResult(intent, CODE);
    }

    /**
     * A ToggleButton flips its own state when tapped. Re-applying all four states keeps exactly
     * one checked. For example, tapping the already-checked All button would uncheck it, but
     * allClick calls this method and checks it again.
     */
    private void setType(MarkerVisibility type) {
        mAllBtn.setChecked(type.equals(MarkerVisibility.ALL));
        mFriendsBtn.setChecked(type.equals(MarkerVisibility.FRIENDS));
        mFriendsAndFollowersBtn.setChecked(type.equals(MarkerVisibility.FRIENDS_AND_FOLLOWERS));
        mListBtn.setChecked(type.equals(MarkerVisibility.LIST_OF_FRIENDS));
    }
}
