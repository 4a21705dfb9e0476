/*
 * Sends a typing notice for one chat from an edit box's text changes, throttled by the time of the
 * last notice sent; only onTextChanged does any work.
 */
package me.norderex.norderex.text;

import android.text.Editable;
import android.text.TextWatcher;

import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.socket.ChatClient;

/**
 * Tells the chat's other participants that the user is typing, at most once a second.
 */
public class ChatMessageTextWatcher implements TextWatcher {

    private static final long TYPING_INTERVAL = 1000;

    private final Chat mChat;
    /**
     * Milliseconds of the last notice sent; it starts at 0, so the first non-empty change sends at
     * once.
     */
    private long mLastSent;

    public ChatMessageTextWatcher(Chat chat) {
        mChat = chat;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        long now = System.currentTimeMillis();
        // An emptied box sends nothing; a change 999 ms after the last notice is skipped, one at
        // 1000 ms sends, and the clock moves only when a notice goes out.
        if (mChat != null && s.length() > 0 && now - mLastSent >= TYPING_INTERVAL) {
            mLastSent = now;
            ChatClient.getInstance().typingMessage(mChat);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
