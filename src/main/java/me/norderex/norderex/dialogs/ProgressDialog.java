/*
 * Shows a title-less dialog whose only content is a text label that setText changes after
 * construction.
 */
package me.norderex.norderex.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.norderex.norderex.R;

public class ProgressDialog extends Dialog {

    @Bind(R.id.lu_progress_dialog_text)
    TextView mContentTV;

    public ProgressDialog(Activity activity) {
        super(activity, R.style.AppTheme_ProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        ButterKnife.bind(this);
    }

    /**
     * Works only after the constructor's bind has filled mContentTV.
     */
    public void setText(String text) {
        mContentTV.setText(text);
    }
}
