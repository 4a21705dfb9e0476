/*
 * Runs the registration screen and chains sign-up into sign-in. A tap proceeds once email,
 * password, repeated password and first name are valid. It fills CurrentUser and calls
 * UserClient.signUp. onUserSignUp then signs in with the same username and password, onUserSignIn
 * requests the profile, and onUserProfileShow stores the login and finishes with SIGN_RESULT_OK.
 * Socket callbacks arrive only while resumed. onTextChanged keeps the repeat field tied to the
 * password.
 */
package me.norderex.norderex.ui.activities;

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
import me.norderex.norderex.enums.Gender;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.text.ValidationEditText;
import me.norderex.norderex.text.ValidationTextWatcher;
import me.norderex.norderex.utils.Settings;
import me.norderex.norderex.utils.Utils;

public class SignUpActivity extends BaseActivity implements ValidationTextWatcher.LUTextWatcherListener {

    @Bind(R.id.sign_up_email) ValidationEditText mEmailET;
    @Bind(R.id.sign_up_password) ValidationEditText mPasswordET;
    @Bind(R.id.sign_up_repeat_password) ValidationEditText mRepeatPasswordET;
    @Bind(R.id.sign_up_first_name) ValidationEditText mFirstNameET;
    @Bind(R.id.sign_up_last_name) ValidationEditText mLastNameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ButterKnife.bind(this);

        mEmailET.addTextChangedListener(new ValidationTextWatcher(mEmailET, "pattern_email", this));
        mPasswordET.addTextChangedListener(new ValidationTextWatcher(mPasswordET, "pattern_password", this));
        mRepeatPasswordET.addTextChangedListener(new ValidationTextWatcher(mRepeatPasswordET, "pattern_password", this));
        // The last name gets no watcher and no invalid start, and signUpClick does not check it,
        // so it may be left empty.
        mFirstNameET.addTextChangedListener(new ValidationTextWatcher(mFirstNameET, "pattern_empty", this));

        mEmailET.setIsValid(false);
        mPasswordET.setIsValid(false);
        mRepeatPasswordET.setIsValid(false);
        mFirstNameET.setIsValid(false);
    }

    /**
     * Adds an equality rule to the pattern check. For example, with password "abc123", a repeat of
     * "abc12" is marked invalid, and typing "3" makes it valid again if its own pattern passed.
     */
    @Override
    public void onTextChanged(EditText editText, String text) {
        // Only a repeat that is currently valid is compared, so this check can mark it invalid but
        // cannot make an invalid one valid.
        if (editText.equals(mRepeatPasswordET) && mRepeatPasswordET.isValid()) {
            mRepeatPasswordET.setIsValid(mPasswordET.getText().toString().equals(text));
        } else if (editText.equals(mPasswordET) && mRepeatPasswordET.length() > 0) {
            // A changed password is compared with a typed repeat again (an empty one is invalid
            // already); an equal repeat passes its own pattern exactly when the password does.
            mRepeatPasswordET.setIsValid(mPasswordET.isValid() && mRepeatPasswordET.getText().toString().equals(text));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        UserClient.getInstance().addListener(this);
        GlobalClient.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        UserClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
    }

    @OnClick (R.id.sign_up_button)
    public void signUpClick() {
        // The last name is left out of this check on purpose, since it has no validation.
        for (ValidationEditText vet : new ValidationEditText[] {
                mEmailET, mPasswordET, mRepeatPasswordET, mFirstNameET }) {
            if (!vet.isValid()) return;
        }
        showDialog(true);

        CurrentUser currentUser = CurrentUser.getInstance();
        currentUser.setDeviceType(Utils.getDeviceType(this));
        currentUser.setFirstName(mFirstNameET.getText().toString());
        currentUser.setLastName(mLastNameET.getText().toString());
        currentUser.setUsername(mEmailET.getText().toString());
        // No gender is chosen on this form, so NONE is sent.
        currentUser.setGender(Gender.NONE);

        UserClient.getInstance().signUp(currentUser, mPasswordET.getText().toString(), null);
    }

    /**
     * Sign-up does not log the user in; this immediately signs in with the username and device
     * type already stored on CurrentUser and the password still in the field.
     */
    @Override
    public void onUserSignUp() {
        CurrentUser currentUser = CurrentUser.getInstance();

        UserClient.getInstance().signIn(
                currentUser.getUsername(), mPasswordET.getText().toString(),
                currentUser.getDeviceType(), Settings.getGCMToken());
    }

    @Override
    public void onUserSignIn(long id) {
        CurrentUser.getInstance().setId(id);
        UserClient.getInstance().showProfile(id);
    }

    @Override
    public void onUserProfileShow(List<User> users) {
        User neededUser = null;
        // With no break, the last user flagged current wins; an empty list leaves neededUser null
        // and the screen open.
        for (User user : users) {
            if (user.isCurrentUser()) {
                neededUser = user;
            }
        }
        if (neededUser != null) {
            Utils.setCurrentLoggedUser(CurrentUser.getInstance().getUsername());
            // Stores the password as typed in the field, which was also the one sent to sign up.
            Utils.setCurrentUserPassword(mPasswordET.getText().toString());
            CurrentUser.getInstance().setUserParams(neededUser);
            CurrentUser.getInstance().setInitialized(this);
        }
        showDialog(false);
        if (neededUser != null) {
            // Signals to the caller that the user is signed in
            setResult(LaunchActivity.SIGN_RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClientError(String type, String error) {
        boolean showError = false;

        // Besides the sign-in errors, a failed sign-up also clears CurrentUser, so a retry starts
        // from fresh fields.
        if (type.equals("user:sign:in")
                || type.equals("user:sign:up")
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
