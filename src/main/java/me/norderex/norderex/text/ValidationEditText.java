/*
 * Validity is never computed here: a caller decides it and passes it to setIsValid, and isValid
 * reads it back.
 */
package me.norderex.norderex.text;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.EditText;

import me.norderex.norderex.R;

/**
 * An EditText that carries whether its text passed validation, and shows it in its background.
 * It starts invalid.
 */
public class ValidationEditText extends EditText {

    /**
     * The constructors leave the background as the layout sets it, so a new field does not show
     * the error color yet.
     */
    private boolean mIsValid;

    public ValidationEditText(Context context) {
        super(context);
    }

    public ValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsValid(boolean isValid) {
        mIsValid = isValid;
        // A valid field gets the color that turns the error off, an invalid one the error color.
        setBackgroundColor(ContextCompat.getColor(getContext(), isValid ?
                R.color.text_watcher_error_off : R.color.text_watcher_error_on));
    }

    public boolean isValid() {
        return mIsValid;
    }
}
