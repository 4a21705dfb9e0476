/*
 * Runs password recovery in three steps, then signs the user in with the new password. Each button
 * checks its fields, shows a progress dialog and sends a request through UserClient. The matching
 * callback hides the dialog, locks the field just used and reveals the next step's fields and
 * button. After the code is consumed the callbacks chain through sign-in and profile loading, then
 * finish with SIGN_RESULT_OK. Client callbacks reach this activity only between onResume and
 * onPause. Errors hide the dialog and mark the failing step's field invalid, or clear the user and
 * show a dialog for sign-in and network errors.
 */
package me.norderex.norderex.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.dialogs.CommonDialog;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.text.ValidationEditText;
import me.norderex.norderex.text.ValidationTextWatcher;
import me.norderex.norderex.utils.Settings;
import me.norderex.norderex.utils.Utils;

public class ForgotPasswordActivity extends BaseActivity implements ValidationTextWatcher.LUTextWatcherListener {

    @Bind(R.id.forgot_password_email)
    ValidationEditText mEmailET;
    @Bind(R.id.forgot_password_code)
    ValidationEditText mCodeET;
    @Bind(R.id.forgot_password_password)
    ValidationEditText mPasswordET;
    @Bind(R.id.forgot_password_repeat_password)
    ValidationEditText mRepeatPasswordET;

    @Bind(R.id.forgot_password_request_code)
    Button mRequestCode;
    @Bind(R.id.forgot_password_test_code)
    Button mTestCode;
    @Bind(R.id.forgot_password_consume_code)
    Button mConsumeCode;

    /**
     * Null until the server confirms a code in onPasswordRecoveryCodeTested; after that,
     * onTextChanged accepts only this exact code.
     */
    private String mCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);

        // Each watcher gets a pattern key and this activity as listener, so onTextChanged below
        // runs after edits to any of the four fields.
        mEmailET.addTextChangedListener(new ValidationTextWatcher(mEmailET, "pattern_email", this));
        mCodeET.addTextChangedListener(new ValidationTextWatcher(mCodeET, "pattern_empty", this));
        mPasswordET.addTextChangedListener(new ValidationTextWatcher(mPasswordET, "pattern_password", this));
        mRepeatPasswordET.addTextChangedListener(new ValidationTextWatcher(mRepeatPasswordET, "pattern_password", this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so server replies that arrive while the screen
        // is not resumed are not handled by this activity.
        UserClient.getInstance().addListener(this);
        GlobalClient.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        UserClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
    }

    @Override
    public void onTextChanged(EditText editText, String s) {
        // The repeat field is compared only when its own pattern check passed.
        if (editText.equals(mRepeatPasswordET)) {
            if (mRepeatPasswordET.isValid())
                mRepeatPasswordET.setIsValid(mPasswordET.getText().toString().equals(s));
        } else if (editText.equals(mPasswordET) && mRepeatPasswordET.length() > 0) {
            // A changed password is compared with a typed repeat again (an empty one is invalid
            // already); an equal repeat passes its own pattern exactly when the password does.
            mRepeatPasswordET.setIsValid(mPasswordET.isValid() && mRepeatPasswordET.getText().toString().equals(s));
        } else if (editText.equals(mCodeET)) {
            // Once a code is confirmed, the field must match it exactly.
            if (mCode != null) {
                mCodeET.setIsValid(mCodeET.getText().toString().equals(mCode));
            } else {
                // Before confirmation, only the length is checked: "1234567" passes, while
                // "123456" or "12345678" fail.
                mCodeET.setIsValid(mCodeET.getText().toString().length() == 7);
            }
        }
    }

    /// Request Code

    @OnClick(R.id.forgot_password_request_code) public void requestCodeClick() {
        // An invalid email makes the click do nothing; no message is shown here.
        if (mEmailET.isValid()) {
            showDialog(true);
            UserClient.getInstance().requestCode(mEmailET.getText().toString());
        }
    }

    @Override
    public void onPasswordRecoveryCodeRequested() {
        // Hides the dialog opened in requestCodeClick. Disabling the email keeps the address used
        // by later steps equal to the one the code was sent to.
        showDialog(false);

        mEmailET.setEnabled(false);
        mCodeET.setVisibility(View.VISIBLE);
        mRequestCode.setVisibility(View.GONE);
        mTestCode.setVisibility(View.VISIBLE);
    }

    /// Test Code

    @OnClick(R.id.forgot_password_test_code) public void testCodeClick() {
        // The email is checked again even though its field is disabled after the request step.
        if (mEmailET.isValid() && mCodeET.isValid()) {
            showDialog(true);
            UserClient.getInstance().testCode(mEmailET.getText().toString(), mCodeET.getText().toString());
        }
    }

    @Override
    public void onPasswordRecoveryCodeTested(String code) {
        // Stored before the UI changes, so any later edit check on the code field compares against
        // it.
        mCode = code;
        showDialog(false);

        mCodeET.setEnabled(false);
        mPasswordET.setVisibility(View.VISIBLE);
        mRepeatPasswordET.setVisibility(View.VISIBLE);
        mTestCode.setVisibility(View.GONE);
        mConsumeCode.setVisibility(View.VISIBLE);
    }

    /// Consume Code

    @OnClick(R.id.forgot_password_consume_code) public void consumeCodeClick() {
        // All four checks must pass; a repeat password that differs from the password is already
        // marked invalid by onTextChanged.
        if (mEmailET.isValid() && mCodeET.isValid() && mPasswordET.isValid() && mRepeatPasswordET.isValid()) {
            showDialog(true);
            UserClient.getInstance().consumeCode(mEmailET.getText().toString(), mCodeET.getText().toString(), mPasswordET.getText().toString());
        }
    }

    @Override
    public void onPasswordRecoveryCodeConsumed(String userId) {
        // Starts sign-in with the email as username and the new password. The progress dialog
        // opened in consumeCodeClick stays up until onUserProfileShow or onClientError hides it.
        CurrentUser user = CurrentUser.getInstance();
        user.setDeviceType(Utils.getDeviceType(this));
        user.setUsername(mEmailET.getText().toString());

        UserClient.getInstance().signIn(user.getUsername(), mPasswordET.getText().toString(), user.getDeviceType(), Settings.getGCMToken());
    }

    @Override
    public void onUserSignIn(long id) {
        // The id is stored before the profile request so the current user is set by the time the
        // profile arrives.
        CurrentUser.getInstance().setId(id);

        UserClient.getInstance().showProfile(id);
    }

    @Override
    public void onUserProfileShow(List<User> users) {
        User currentUser = null;

        // If several users are flagged as current, the last one in the list wins.
        for (User user : users)
            if (user.isCurrentUser()) currentUser = user;

        if (currentUser != null) {
            // Persists the username and the new password through Utils, then copies the profile
            // into CurrentUser.
            Utils.setCurrentLoggedUser(CurrentUser.getInstance().getUsername());
            Utils.setCurrentUserPassword(mPasswordET.getText().toString());

            CurrentUser.getInstance().setUserParams(currentUser);
            CurrentUser.getInstance().setInitialized(this);
        }

        // The progress dialog is hidden either way. SIGN_RESULT_OK and finish happen only when a
        // current user was found.
        showDialog(false);
        if(currentUser != null) {
            setResult(LaunchActivity.SIGN_RESULT_OK);
            finish();
        }
    }

    // Handle error

    @Override
    public void onClientError(final String event, final String message) {
        // These events belong to the sign-in chain or the network rather than to a recovery step.
        // They clear CurrentUser and show an error dialog; any exception from that is only
        // printed.
        boolean handledInGlobal =
                event.equals("user:sign:in") ||
                        event.equals("user:profile:show") ||
                        event.equals("error_no_network");

        showDialog(false);

        if (handledInGlobal) {
            try {
                CurrentUser.getInstance().clear();

                CommonDialog.showClientErrorDialog(this, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.equals("user:passwordrecovery:request")) {
            // Recovery errors mark the field of the failing step invalid so the user can correct
            // it and click again. Other events only hide the dialog.
            mEmailET.setIsValid(false);
        } else if (event.equals("user:passwordrecovery:test")) {
            mCodeET.setIsValid(false);
        } else if (event.equals("user:passwordrecovery:consume")) {
            mPasswordET.setIsValid(false);
            mRepeatPasswordET.setIsValid(false);
        }
    }

}
