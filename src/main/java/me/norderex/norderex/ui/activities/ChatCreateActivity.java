/*
 * Lets the user pick contacts from a filterable list and start a chat with them. Picking nobody
 * shows a toast; picking one user opens that user's existing private chat or asks the server for
 * one; picking two or more creates a group chat named from the title field. Socket listeners are
 * added in onResume and removed in onPause, so server callbacks such as onChatCreated and
 * onClientError reach the screen only while it is in front. A progress dialog is kept in mDialog
 * from the request until onChatCreated opens ChatActivity and finishes, or until a network error
 * dismisses it.
 */
package me.norderex.norderex.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.dialogs.ProgressDialog;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.entity.UserChecked;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.ui.adapters.ChatCreateAdapter;
import me.norderex.norderex.utils.Chats;
import me.norderex.norderex.utils.Network;
import me.norderex.norderex.views.chat.ChatFriendView;

/**
 * Implements three callbacks: toolbar menu clicks, check changes from the friend rows, and filter
 * results from the adapter.
 */
public class ChatCreateActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, ChatFriendView.ChatFriendViewListener, ChatCreateAdapter.ChatCreateListener {

    @Bind(R.id.chat_coordinator) CoordinatorLayout mCoordinator;
    @Bind(R.id.chat_create_toolbar) Toolbar mToolbar;
    @Bind(R.id.chat_create_list) RecyclerView mList;
    @Bind(R.id.chat_create_name) EditText mChatName;
    @Bind(R.id.chat_create_list_empty) TextView mEmpty;
    private ChatCreateAdapter mAdapter;
    /**
     * Non-null only while a create request is pending; set in createChat or checkLocalChat and
     * cleared by onChatCreated or by a network error.
     */
    private ProgressDialog mDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_create);
        // Must come before any use of the bound fields below, which stay null until then.
        ButterKnife.bind(this);

        // On Done the cursor is hidden; returning false lets TextView carry on with its default
        // handling of the action.
        mChatName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        mChatName.setCursorVisible(false);
                        break;
                }
                return false;
            }
        });

        mAdapter = new ChatCreateAdapter(this);
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(this));
        // The decoration asks the adapter for the sticky section headers drawn over the list.
        mList.addItemDecoration(new StickyRecyclerHeadersDecoration(mAdapter));

        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.inflateMenu(R.menu.menu_chat_create);
        mToolbar.setTitle(getString(R.string.chat_new_chat));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(finishClick());

        // Runs after inflateMenu, because the search item exists only once the menu is inflated.
        setSearchView(mToolbar.getMenu().findItem(R.id.menu_chat_create_search));
    }

    @Override public void onResume() {
        super.onResume();
        GlobalClient.getInstance().addListener(this);
        ChatClient.getInstance().addListener(this);
    }

    @Override public void onPause() {
        super.onPause();
        GlobalClient.getInstance().removeListener(this);
        ChatClient.getInstance().removeListener(this);
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_chat_create_done:
                createChat();
                break;
        }
        // Returning false reports the item as not consumed.
        return false;
    }

    @OnClick(R.id.chat_create_name) public void chatNameClick() {
        mChatName.setCursorVisible(true);
    }

    /**
     * Branches on the checked count. Zero shows a toast and one delegates to checkLocalChat. Two
     * or more collects the user ids and sends a group request; only this branch reaches the dialog
     * at the end.
     */
    private void createChat() {
        if (mAdapter.getCheckedCount() == 0) {
            Toast.makeText(this, getString(R.string.chat_create_no_users), Toast.LENGTH_SHORT).show();
            return;
        } else if (mAdapter.getCheckedCount() == 1) {
            // checkLocalChat shows its own progress dialog
            checkLocalChat();
            return;
        } else {
            // group chat
            List<UserChecked> users = mAdapter.getCheckedUsers();
            List<Long> ids = new ArrayList<>();
            for (UserChecked userChecked : users) {
                ids.add(userChecked.getId());
            }

            String title = mChatName.getText().toString();
            // An empty title is replaced by the chat_no_title string, so a group is never sent
            // with a blank name.
            ChatClient.getInstance().createGroupChat(ids, title.length() == 0 ? getString(R.string.chat_no_title) : title);
        }

        // The dialog is shown after the request is sent and stays until onChatCreated or
        // onClientError removes it.
        mDialog = new ProgressDialog(this);
        mDialog.setText(getString(R.string.chat_create_creating));
        mDialog.show();
    }

    /**
     * The dialog is created before the lookup because an existing chat goes straight to
     * onChatCreated, which cancels mDialog. It reads index 0 because createChat calls this only
     * when exactly one user is checked.
     */
    private void checkLocalChat() {
        mDialog = new ProgressDialog(this);
        mDialog.setText(getString(R.string.chat_create_creating));
        mDialog.show();

        long userId = mAdapter.getCheckedUsers().get(0).getId();
        // A non-null result reuses the local chat. A null result sends a server request, whose
        // answer arrives later through onChatCreated.
        Chat chat = Chats.isChatAlreadyCreated(userId);
        if (chat == null) {
            ChatClient.getInstance().createPrivateChat(userId);
        } else {
            onChatCreated(chat);
        }
    }

    /**
     * The title field is shown only with two or more users checked. Example: unchecking from 2
     * users to 1 hides it and also hides the keyboard, so typing does not continue into a field
     * that is gone.
     */
    @Override public void chatFriendViewChecked(User user) {
        mChatName.setVisibility(mAdapter.getCheckedCount() < 2 ? View.GONE : View.VISIBLE);
        if (mAdapter.getCheckedCount() < 2) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mChatName.getWindowToken(), 0);
        }
    }

    /**
     * Restyles the SearchView's internal button, close icon and text field by their
     * support-library ids. It then links the query to the adapter filter, whose result count comes
     * back through onUserFiltered.
     */
    private void setSearchView(MenuItem searchViewMenuItem) {
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);

        ImageView searchButton = (ImageView) mSearchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.ic_search_white_24dp);

        ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_clear_white_24dp);

        EditText searchPlate = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.hint_color));
        searchPlate.setHint(getString(R.string.app_search));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, not only on submit.
                mAdapter.setFilter(newText);
                return true;
            }

            @Override public boolean onQueryTextSubmit(String query) {
                // Submitting only clears focus, which drops the keyboard; the list is already
                // filtered.
                mSearchView.clearFocus();
                return true;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override public boolean onClose() {
                // Returning false lets the SearchView run its own close handling.
                return false;
            }
        });
    }

    /**
     * Passes the chat id under "KEY_CHAT_ID" to ChatActivity, dismisses the pending dialog and
     * finishes, so Back from the chat skips this screen. Relies on mDialog having been set by
     * createChat or checkLocalChat.
     */
    @Override public void onChatCreated(Chat chat) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("KEY_CHAT_ID", chat.getId());
        startActivity(intent);

        mDialog.cancel();
        mDialog = null;

        finish();
    }

    @Override public void onUserFiltered(int count) {
        // Count is the number of users left after filtering; 0 shows the empty-state text.
        mEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override public void onPhotoDownload(long userId, String photoHash) {
        // Refreshes the whole list, because the row showing this user's photo is not located.
        mAdapter.notifyDataSetChanged();
    }

    @Override public void onClientError(String type, String error) {
        // Only the two network error codes are handled; any other error is ignored here.
        switch (error) {
            case "error_no_network":
            case "error_no_connection":
                // A null check is needed because the error can arrive when no create request is
                // pending.
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog = null;
                }
                Network.showNetworkSnackBar(this, mCoordinator);
                break;
        }
    }
}
