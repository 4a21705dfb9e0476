/*
 * Lets the user pick people to add to an existing chat. The chat id comes from the intent, and the
 * adapter lists candidates with sticky headers and a search filter. The add menu item appears once
 * at least one entry is checked. Pressing it shows a progress dialog, sends the checked users
 * through ChatClient and records how many were sent. The screen closes when the participant-added
 * callback confirms that count for this chat. A network error only drops the dialog and shows a
 * snackbar.
 */
package me.norderex.norderex.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.ProgressDialog;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.entity.UserChecked;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.ui.adapters.ChatAddAdapter;
import me.norderex.norderex.utils.Network;
import me.norderex.norderex.views.chat.ChatFriendView;

public class ChatAddActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener, ChatAddAdapter.ChatAddListener, ChatFriendView.ChatFriendViewListener {

    @Bind(R.id.chat_add_toolbar) Toolbar mToolbar;
    @Bind(R.id.chat_add_list) RecyclerView mList;
    @Bind(R.id.chat_coordinator) CoordinatorLayout mCoordinator;

    private Chat mChat;
    private ChatAddAdapter mAdapter;
    private ProgressDialog mDialog;
    /**
     * Size of the last addParticipants request, compared with the confirmed list size in
     * onChatParticipantAdded.
     */
    private int mParticipantsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_add);
        // Must come before any use of mToolbar, mList or mCoordinator below, which are null until
        // bound.
        ButterKnife.bind(this);

        // Chat.NO_ID marks a missing extra. finish() does not end onCreate, which is why setup sits in
        // the else branch and the null-chat case returns explicitly.
        long chatId = getIntent().getLongExtra("chat_id", Chat.NO_ID);
        if (chatId == Chat.NO_ID)
            finish();
        else {
            try {
                mChat = DB.getChatDao().getChatById(chatId);
                if (mChat == null) {
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mAdapter = new ChatAddAdapter(this, mChat);
            mList.setAdapter(mAdapter);
            mList.setLayoutManager(new LinearLayoutManager(this));
            // The adapter also supplies the headers for the sticky decoration, so the same
            // instance is passed to both.
            mList.addItemDecoration(new StickyRecyclerHeadersDecoration(mAdapter));

            mToolbar.setOnMenuItemClickListener(this);
            mToolbar.inflateMenu(R.menu.menu_chat_add);
            mToolbar.setTitle(getString(R.string.chat_edit_add_participants));
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            mToolbar.setNavigationOnClickListener(finishClick());

            // Hidden until chatFriendViewChecked sees a checked user, so the menu cannot start a
            // request with nobody selected.
            mToolbar.getMenu().findItem(R.id.menu_chat_add).setVisible(false);
            setSearchView(mToolbar.getMenu().findItem(R.id.menu_chat_add_search));
        }
    }

    // LIFE CYCLE
    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the screen is in the foreground and removed in onPause.
        GlobalClient.getInstance().addListener(this);
        ChatClient.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalClient.getInstance().removeListener(this);
        ChatClient.getInstance().removeListener(this);
    }

    // MENU CLICK
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_chat_add:
                addParticipants();
                break;
        }
        return false;
    }

    // CHAT FRIEND VIEW ACTIONS
    @Override
    public void onUserFiltered(int count) {}

    @Override
    public void chatFriendViewChecked(User user) {
        // Recomputed on every check change, so unchecking the last user hides the item again.
        mToolbar.getMenu().findItem(R.id.menu_chat_add).setVisible(mAdapter.getCheckedCount() > 0);
    }

    // SET SEARCH
    private void setSearchView(MenuItem searchViewMenuItem) {
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);

        // Swaps the search and clear icons and restyles the hint, finding the inner views by the
        // support SearchView's own ids.
        ImageView imageView = ((ImageView) mSearchView.findViewById(R.id.search_button));
        imageView.setImageResource(R.drawable.ic_search_white_24dp);

        imageView = ((ImageView) mSearchView.findViewById(R.id.search_close_btn));
        imageView.setImageResource(R.drawable.ic_clear_white_24dp);

        EditText searchPlate = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.hint_color));
        searchPlate.setHint(getString(R.string.app_search));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every keystroke. Submitting only clears focus, because the list is
                // already filtered.
                mAdapter.setFilter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                return true;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView run its default close behaviour.
                return false;
            }
        });
    }

    // requests
    private void addParticipants() {
        // Kept in mDialog so that either the confirmation or the error handler can cancel it.
        mDialog = new ProgressDialog(this);
        mDialog.setText(getString(R.string.chat_edit_add_participants));
        mDialog.show();

        List<UserChecked> users = mAdapter.getCheckedUsers();
        List<User> trueUsers = new ArrayList<>();

        // With three checked users, only a confirmation listing three users for this chat closes
        // the screen.
        mParticipantsCount = users.size();
        // Copied one by one because a List<UserChecked> is not a List<User> under Java generics.
        for (UserChecked user : users)
            trueUsers.add(user);

        ChatClient.getInstance().addParticipants(mChat, trueUsers);
    }

    // ChatClientListener
    @Override
    public void onChatParticipantAdded(Chat chat, List<User> users) {
        // The dialog closes only when this chat's confirmed count equals the count sent. A partial
        // confirmation leaves the screen open. A network error may have closed the dialog already.
        if (chat.getId() == mChat.getId() && mParticipantsCount == users.size()) {
            if (mDialog != null) mDialog.cancel();
            mDialog = null;
            finish();
        }
    }

    @Override
    public void onClientError(String type, String error) {
        // Only the two connectivity errors are handled. Nulling mDialog makes a later confirmation
        // skip cancel, and any other error leaves the dialog showing.
        switch (error) {
            case "error_no_network":
            case "error_no_connection":
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog = null;
                }
                Network.showNetworkSnackBar(this, mCoordinator);
                break;
        }
    }
}
