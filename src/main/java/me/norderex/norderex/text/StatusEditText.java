/*
 * Hands a screen the field's current text when back is pressed while the field has focus, before
 * the input method sees the key; one listener is kept, and setting another replaces it.
 */
package me.norderex.norderex.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the back key that closes the keyboard, with the text typed so far.
 */
public class StatusEditText extends EditText {

    private EditTextImeBackListener mListener;

    public StatusEditText(Context context) {
        super(context);
    }

    public StatusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back is reported, so one press gives one callback; with no listener
        // set nothing happens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
            mListener.onImeBack(this, getText().toString());
        }
        // The key still goes to the default handling, so the keyboard closes as usual and the
        // listener cannot consume the event.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface EditTextImeBackListener {
        void onImeBack(StatusEditText ctrl, String text);
    }
}
