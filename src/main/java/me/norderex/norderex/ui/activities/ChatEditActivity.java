/*
 * Shows a chat's title and participants from the local database. The creator can rename the chat
 * or add participants, and any member can leave it through the exit button. The chat comes from
 * the "chat_id" extra; without it, or with no matching row, the screen finishes. Four socket
 * clients notify the screen between onResume and onPause, and each participant or chat-list update
 * refreshes the adapter. The Save menu item is shown only while the name field differs from the
 * stored title, and it is hidden again when a title change for this chat is confirmed.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.CommonDialog;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.adapters.ChatEditAdapter;

public class ChatEditActivity extends BaseActivity implements ChatEditAdapter.Listener, Toolbar.OnMenuItemClickListener {

    @Bind(R.id.chat_edit_toolbar) Toolbar mToolbar;
    @Bind(R.id.chat_edit_name) EditText mChatName;
    @Bind(R.id.chat_user_list) RecyclerView mRecycler;
    @Bind(R.id.chat_edit_add_participants) Button mAddParticipants;
    private ChatEditAdapter mAdapter;
    /**
     * The toolbar's save action; hidden at start and toggled by setSaveItemVisible.
     */
    private MenuItem mSaveItem;
    /**
     * The chat being edited, loaded once in onCreate and compared against for title edits and
     * incoming title changes.
     */
    private Chat mChat;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_edit);
        ButterKnife.bind(this);

        mToolbar.setTitle(getString(R.string.chat_edit_title));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.inflateMenu(R.menu.menu_chat_edit);
        mToolbar.setNavigationOnClickListener(finishClick());
        mToolbar.setOnMenuItemClickListener(this);

        mSaveItem = mToolbar.getMenu().findItem(R.id.menu_chat_edit_save);
        mSaveItem.setVisible(false);

        // Chat.NO_ID marks a missing "chat_id" extra. In that case the screen finishes without setting
        // anything up.
        long chatId = getIntent().getLongExtra("chat_id", Chat.NO_ID);
        if (chatId == Chat.NO_ID) {
            finish();
        } else {
            try {
                // A null result ends the screen before any view setup; an exception is only
                // printed and setup continues.
                mChat = DB.getChatDao().getChatById(chatId);
                if (mChat == null) {
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mAdapter = new ChatEditAdapter(this, mChat);
            mRecycler.setAdapter(mAdapter);
            mRecycler.setLayoutManager(new LinearLayoutManager(this));
            mChatName.setText(mChat.getTitle());
            // The watcher is added after setText, so loading the stored title does not run the
            // check. Each later edit then shows Save only when the text differs.
            mChatName.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override public void afterTextChanged(Editable s) {
                    setSaveItemVisible(s.toString());
                }
            });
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


            // Users other than the creator get a read-only name field and no add-participants
            // button.
            if (mChat.getCreatorUserId() != CurrentUser.getInstance().getId()) {
                mChatName.setFocusable(false);
                mChatName.setEnabled(false);
                mAddParticipants.setVisibility(View.GONE);
            }
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Refreshes on every resume, which also covers coming back from ChatAddActivity after
        // participants were added.
        mAdapter.notifyDataChanged();

        ChatClient.getInstance().addListener(this);
        GlobalClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
        FriendsClient.getInstance().addListener(this);
    }

    @Override public void onPause() {
        super.onPause();

        ChatClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
        FriendsClient.getInstance().removeListener(this);
    }

    @OnClick(R.id.chat_edit_name) public void chatNameClick() {
        mChatName.setCursorVisible(true);
    }

    @OnClick(R.id.chat_edit_exit) public void exitClick() {
        // Asks for confirmation first. Confirming removes the current user from the chat, sets
        // RESULT_OK for the caller and finishes; cancelling only closes the dialog.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setText(getString(R.string.chat_edit_exit_alert));
        dialog.setOkButton(getString(R.string.settings_exit), new View.OnClickListener() {
            @Override public void onClick(View v) {
                ChatClient.getInstance().removeParticipant(mChat, CurrentUser.getInstance());
                dialog.cancel();

                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.setCancelButton(getString(R.string.app_cancel), new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @OnClick (R.id.chat_edit_add_participants) public void addParticipantsClick() {
        Intent intent = new Intent(this, ChatAddActivity.class);
        // Passes the same "chat_id" key this screen reads, so ChatAddActivity targets this chat.
        intent.putExtra("chat_id", mChat.getId());
        startActivity(intent);
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        // Only the save item is handled. An empty name is refused with a toast, and otherwise a
        // title change is requested, which comes back through onChatTitleChanged.
        if (item.getItemId() == mSaveItem.getItemId()) {
            if (mChatName.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.chat_edit_title_alert), Toast.LENGTH_SHORT).show();
            } else {
                ChatClient.getInstance().changeChatTitle(mChat.getId(), mChatName.getText().toString());
            }
        }
        return false;
    }

    /**
     * Sizes the list to hold every row without scrolling: cell height in pixels times the user
     * count, truncated to int. Example: 144 px × 3 users sets the height to 432.
     */
    @Override public void userSorted(List<User> users) {
        float viewHeight = (getResources().getDimension(R.dimen.chat_edit_cell_height) * users.size());
        mRecycler.getLayoutParams().height = (int) viewHeight;
    }

    /**
     * Compares with the stored title: with title "Team", typing "Team2" shows Save and typing back
     * "Team" hides it.
     */
    private void setSaveItemVisible(String newText) {
        mSaveItem.setVisible(!newText.equals(mChat.getTitle()));
    }

    @Override public void onChatParticipantAdded(Chat chat, List<User> users) {
        mAdapter.notifyDataChanged();
    }

    @Override public void onChatParticipantRemoved(Chat chat, List<User> users) {
        Log.e("ChatEditActivity", "Chat removed " + users.size() + " users, notify adapter");
        mAdapter.notifyDataChanged();
    }

    @Override public void onChatsListed(List<Chat> chats, boolean markersOnly) {
        mAdapter.notifyDataChanged();
    }

    @Override public void onChatTitleChanged(Chat chat) {
        // Title changes for other chats reach this listener too, so only a matching id updates the
        // screen.
        if (chat.getId() == mChat.getId()) {
            mChatName.setText(chat.getTitle());
            // setText has already run the watcher against mChat's title, so Save is hidden
            // explicitly whatever that comparison gave.
            mSaveItem.setVisible(false);
        }
    }
}
