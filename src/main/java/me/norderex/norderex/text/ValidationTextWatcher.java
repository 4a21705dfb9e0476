/*
 * Validates an EditText as the user types. After each change, afterTextChanged tests the whole
 * text against the rule chosen at construction and stores the result on the field with setIsValid.
 * It then passes the field and the text to the activity, if the activity implements
 * LUTextWatcherListener.
 */
package me.norderex.norderex.text;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

import me.norderex.norderex.R;

public class ValidationTextWatcher implements TextWatcher {

    public static final String PATTERN_EMAIL = "pattern_email";
    public static final String PATTERN_PASSWORD = "pattern_password";
    public static final String PATTERN_EMPTY = "pattern_empty";

    private static final int MIN_CHARS_IN_PASSWORD = 6;

    private ValidationEditText mEditText;
    private String mCurrentPattern;
    private Context mContext;
    private LUTextWatcherListener mListener = null;

    public ValidationTextWatcher(ValidationEditText editText, String pattern, Activity activity) {
        mEditText = editText;
        mCurrentPattern = pattern;
        // Any other activity leaves mListener null, so only the field's validity is updated.
        if (activity instanceof LUTextWatcherListener)
            mListener = (LUTextWatcherListener) activity;
        mContext = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean conformity = false;
        // A pattern other than the three constants leaves conformity false, so the field is always
        // marked invalid. A 6-character password passes and a 5-character one fails. PATTERN_EMPTY
        // passes on any single character.
        switch (mCurrentPattern) {
            case PATTERN_EMAIL:
                // The whole text must be one address.
                conformity = Patterns.EMAIL_ADDRESS.matcher(s).matches();
                break;
            case PATTERN_PASSWORD:
                conformity = s.length() >= MIN_CHARS_IN_PASSWORD;
                break;
            case PATTERN_EMPTY:
                conformity = s.length() > 0;
                break;
        }
        mEditText.setIsValid(conformity);
        if (mListener != null)
            mListener.onTextChanged(mEditText, s.toString());
    }

    /**
     * Colours the field's background directly: true picks the error-off colour and false the
     * error-on colour. afterTextChanged does not call it.
     */
    public void setValid(boolean isValid) {
        mEditText.setBackgroundColor(mContext.getResources().getColor(isValid ?
                R.color.text_watcher_error_off : R.color.text_watcher_error_on));
    }

    public interface LUTextWatcherListener {
        void onTextChanged(EditText editText, String text);
    }
}
