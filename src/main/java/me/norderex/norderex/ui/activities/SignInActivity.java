/*
 * Runs the sign-in screen and its server round trip. A tap on sign-in proceeds only when both
 * fields are valid, then records the username and device type on the shared CurrentUser and asks
 * UserClient to sign in. Success arrives in onUserSignIn, which requests the profile.
 * onUserProfileShow stores the login, fills CurrentUser and finishes with SIGN_RESULT_OK. Socket
 * callbacks reach the activity only between onResume and onPause. A recognised client error clears
 * CurrentUser and shows the error.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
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

public class SignInActivity extends BaseActivity implements ValidationTextWatcher.LUTextWatcherListener {

    @Bind(R.id.sign_in_email) ValidationEditText mEmailET;
    @Bind(R.id.sign_in_password) ValidationEditText mPasswordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Must follow setContentView, because binding looks the fields up in the inflated layout.
        ButterKnife.bind(this);

        mEmailET.addTextChangedListener(new ValidationTextWatcher(mEmailET, "pattern_email", this));
        mPasswordET.addTextChangedListener(new ValidationTextWatcher(mPasswordET, "pattern_password", this));

        // Both fields start invalid, so signInClick returns at once until something marks them
        // valid.
        mEmailET.setIsValid(false);
        mPasswordET.setIsValid(false);
    }

    @Override
    public void onTextChanged(EditText editText, String text) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and dropped in onPause, so replies that arrive while the screen is
        // hidden are not delivered to it.
        UserClient.getInstance().addListener(this);
        GlobalClient.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        UserClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
    }

    @OnClick (R.id.sign_in_button)
    public void signInClick() {
        // Any invalid field ends the click silently, before the progress dialog opens or a request
        // is sent.
        for (ValidationEditText vet : new ValidationEditText[] { mEmailET, mPasswordET }) {
            if (!vet.isValid()) return;
        }
        showDialog(true);

        CurrentUser currentUser = CurrentUser.getInstance();
        currentUser.setDeviceType(Utils.getDeviceType(this));
        // The username is kept on CurrentUser because onUserProfileShow later reads it back from
        // there.
        currentUser.setUsername(mEmailET.getText().toString());

        UserClient.getInstance().signIn(
                currentUser.getUsername(), mPasswordET.getText().toString(),
                currentUser.getDeviceType(), Settings.getGCMToken());
    }

    @OnClick (R.id.sign_in_forgot_password_button)
    public void forgotPasswordClick() {
        // Request code 0 is not checked in onActivityResult; only the result code matters.
        startActivityForResult(new Intent(SignInActivity.this, ForgotPasswordActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The user is signed in; pass it on to the caller
        if (resultCode == LaunchActivity.SIGN_RESULT_OK) {
            setResult(LaunchActivity.SIGN_RESULT_OK);
            finish();
        }
    }

    @Override
    public void onUserSignIn(long id) {
        CurrentUser.getInstance().setId(id);
        // Sign-in alone does not finish the screen; the profile reply does that.
        UserClient.getInstance().showProfile(id);
    }

    @Override
    public void onUserProfileShow(List<User> users) {
        User neededUser = null;
        // There is no break, so if several users are flagged current, the last one in the list
        // wins; an empty list leaves neededUser null.
        for (User user : users) {
            if (user.isCurrentUser()) {
                neededUser = user;
            }
        }
        if (neededUser != null) {
            Utils.setCurrentLoggedUser(CurrentUser.getInstance().getUsername());
            // The password is read again from the field, so it is whatever the field holds when
            // the profile arrives.
            Utils.setCurrentUserPassword(mPasswordET.getText().toString());
            CurrentUser.getInstance().setUserParams(neededUser);
            CurrentUser.getInstance().setInitialized(this);
        }
        // The dialog is hidden in both cases; with no current user the screen stays open for
        // another try.
        showDialog(false);
        if (neededUser != null) {
            setResult(LaunchActivity.SIGN_RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClientError(String type, String error) {
        boolean showError = false;

        // Errors of any other type are ignored, and the dialog stays as it is.
        if (type.equals("user:sign:in")
                || type.equals("user:profile:show")
                || type.equals("error_no_network")) {

            showError = true;
        }
        if (showError) {
            try {
                CurrentUser.getInstance().clear();
                showDialog(false);
                CommonDialog.showClientErrorDialog(this, error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
