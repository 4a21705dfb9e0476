// Stand-in for the Facebook SDK's LoginManager: a login signs in the account configured in com.facebook.StandInAccount
// (no dialog), sets the current AccessToken and answers the last registered callback on the main looper with
// onSuccess(LoginResult); with no account configured it answers onCancel(). logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInAccount;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private volatile FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(final Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String accountId = StandInAccount.getId();
                if (accountId == null) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                AccessToken token = new AccessToken(accountId, permissions);
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
