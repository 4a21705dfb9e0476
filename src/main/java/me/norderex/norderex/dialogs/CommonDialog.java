/*
 * Builds a simple message dialog with a title, body text, an OK button and an optional cancel
 * button, all configured through setters after construction. The static helpers create, fill and
 * show one. showClientErrorDialog turns an error key into a message, and showOkDialog shows it
 * with an OK button that just dismisses the dialog.
 */
package me.norderex.norderex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.norderex.norderex.R;
import me.norderex.norderex.utils.Network;
import me.norderex.norderex.utils.Utils;

public class CommonDialog extends Dialog {

    @Bind(R.id.custom_dialog_ok_button)
    Button mOkButton;

    @Bind(R.id.custom_dialog_cancel_button)
    Button mCancelButton;

    @Bind(R.id.custom_dialog_text)
    TextView mContentTV;

    @Bind(R.id.custom_dialog_title)
    TextView mTitleTV;

    public static void showClientErrorDialog(Context context, String error) {
        // Stays true for every error except the no-network key, so only that key triggers a live
        // connection check.
        boolean isNetworkEnabled = true;

        if (error.equals("error_no_network")) {
            isNetworkEnabled = Network.checkConnection(context);
        }

        // Example: error "error_no_network" with no connection gives
        // R.string.error_no_network_connection. With a connection, or for any other key, the key
        // is looked up through Utils.getResourceId as a string resource. A null error fails at
        // equals.
        String text = context.getString(isNetworkEnabled
                ? Utils.getResourceId(context, error, "string")
                : R.string.error_no_network_connection);

        showOkDialog(context, text);
    }

    public static void showOkDialog(Context context, String text) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setText(text);
        dialog.setOkButton(context.getString(R.string.app_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public CommonDialog(Context context) {
        super(context, R.style.AppTheme_ProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        ButterKnife.bind(this);
    }

    public void setOkButton(String text, View.OnClickListener clickListener) {
        mOkButton.setText(text);
        mOkButton.setOnClickListener(clickListener);
    }

    public void setCancelButton(String text, View.OnClickListener clickListener) {
        // The button is forced visible here whatever the layout's default, so calling this is what
        // puts cancel on screen.
        mCancelButton.setVisibility(View.VISIBLE);
        mCancelButton.setText(text);
        mCancelButton.setOnClickListener(clickListener);
    }

    public void setText(String text) {
        mContentTV.setText(text);
    }

    public void setTitle(String text) {
        mTitleTV.setVisibility(View.VISIBLE);
        mTitleTV.setText(text);
    }
}
