/*
 * Lets the user pick which friends can see a marker, starting from a preselected set of user ids.
 * onCreate parses a JSON array of ids from the launching intent and hands it to ChatCreateAdapter.
 * The adapter then owns the checked state, and the search box filters it as the user types. Both
 * the back key and the toolbar arrow end in onClick. onClick reads the checked users back from the
 * adapter and returns their ids as a JSON array string under the same extra key, with RESULT_OK.
 */
package me.norderex.norderex.ui.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.entity.UserChecked;
import me.norderex.norderex.ui.adapters.ChatCreateAdapter;
import me.norderex.norderex.views.chat.ChatFriendView;

import org.json.JSONArray;

/**
 * The two ChatCreateAdapter and ChatFriendView callbacks are needed to pass this activity to the
 * adapter, but neither one affects the result.
 */
public class MarkerCreateUsersActivity extends BaseActivity implements
        View.OnClickListener, ChatCreateAdapter.ChatCreateListener, ChatFriendView.ChatFriendViewListener {

    /** Layout */
    @Bind(R.id.marker_toolbar) Toolbar mToolbar;
    @Bind(R.id.marker_list) RecyclerView mRecycler;

    /**
     * This adapter is the only store of the selection. onClick reads it, and the search listener
     * filters it.
     */
    private ChatCreateAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_create_users);
        ButterKnife.bind(this);

        // The same key is read here and written in onClick, and MarkerCreateVisibilityActivity
        // uses it both ways. A missing extra leaves checkedUserIds empty, so nothing starts
        // checked.
        String userIdsString = getIntent().getStringExtra("b4cbd03c236e0c0dd546014966108401");
        List<Long> checkedUserIds = new ArrayList<>();
        if(userIdsString != null) {
            try {
                JSONArray userIdsArray = new JSONArray(userIdsString);
                for (int i = 0; i < userIdsArray.length(); i++) {
                    long userId = userIdsArray.getLong(i);
                    checkedUserIds.add(userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mAdapter = new ChatCreateAdapter(this);
        // The preselection is handed over before the adapter is attached, so the first drawn rows
        // already show their checked state.
        mAdapter.setCheckedUsers(checkedUserIds);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The sticky header decoration gets its header data from the same adapter instance that
        // holds the rows.
        mRecycler.addItemDecoration(new StickyRecyclerHeadersDecoration(mAdapter));

        mToolbar.setTitle(getString(R.string.marker_create_visibility_list_title));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(this);
        mToolbar.inflateMenu(R.menu.menu_marker_create_users);
        // The menu has to be inflated on the line above before findItem can return the search
        // item.
        setSearchView(mToolbar.getMenu().findItem(R.id.menu_marker_search));
    }

    @Override
    public void onBackPressed() {
        // Back is routed through onClick with a null view, so it returns the selection just as the
        // arrow does. onClick never reads the view.
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        // The result is built from the adapter at close time. For example, if users 3 and 9 are
        // checked, the extra becomes "[3,9]", and if none are checked it becomes "[]".
        List<UserChecked> checkedUsers = mAdapter.getCheckedUsers();
        List<Long> userIds = new ArrayList<>();
        for(UserChecked userChecked : checkedUsers) {
            userIds.add(userChecked.getId());
        }

        try {
            Intent result = new Intent();
            result.putExtra("b4cbd03c236e0c0dd546014966108401", new JSONArray(userIds).toString());
            setResult(Activity.RESULT_OK, result);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is done here, because the checked users are collected from the adapter only when the
     * screen closes.
     */
    @Override
    public void chatFriendViewChecked(User user) {

    }

    /**
     * The filtered count is not shown on this screen.
     */
    @Override
    public void onUserFiltered(int count) {

    }

    /**
     * Restyles the toolbar's SearchView by looking up its inner search button, close button and
     * text field by id. It then sends every query change to the adapter's filter.
     */
    private void setSearchView(MenuItem searchViewMenuItem) {
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
        final ImageView mSearchButton = (ImageView) mSearchView.findViewById(R.id.search_button);
        mSearchButton.setImageResource(R.drawable.ic_search_white_24dp);

        final ImageView mCloseButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        mCloseButton.setImageResource(R.drawable.ic_clear_white_24dp);

        EditText searchText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.hint_color));
        searchText.setHint(getString(R.string.app_search));

        SearchManager mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Registers this activity's own component as the searchable target with the system
        // SearchManager.
        mSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is filtered on every keystroke, so submitting adds nothing to the
                // results.
                mAdapter.setFilter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit only clears focus, which hides the keyboard. Returning true stops the
                // default search dispatch.
                mSearchView.clearFocus();
                return true;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps SearchView's default close behaviour, which clears the
                // query and dismisses the field.
                return false;
            }
        });
    }
}
