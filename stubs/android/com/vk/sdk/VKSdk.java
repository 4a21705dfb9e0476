// Stand-in for the VK SDK's VKSdk: login(activity, scope) signs in the account configured in com.vk.sdk.StandInAccount
// (no dialog). As the real flow does, it returns through the activity: on the main looper it sets (or, with no account,
// clears) the current VKAccessToken, tells the tracking VKAccessTokenTrackers, then calls the activity's
// onActivityResult(VK_REQUEST_CODE, RESULT_OK or RESULT_CANCELED, intent); VKSdk.onActivityResult then answers the
// callback with the token or a VKError.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vk.sdk.api.VKError;

import java.lang.reflect.Method;

public final class VKSdk {

    public static final int VK_REQUEST_CODE = 11992;

    private VKSdk() {
    }

    public static void initialize(Context applicationContext) {
    }

    public static void login(final Activity activity, final String... scope) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean signedIn = StandInAccount.isSet();
                VKAccessToken.replaceToken(signedIn
                        ? new VKAccessToken(String.valueOf(StandInAccount.getId()), scope) : null);
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, VK_REQUEST_CODE,
                            signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
                } catch (Exception e) {
                    Log.e("VKStandIn", "could not deliver the login result", e);
                }
            }
        });
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_REQUEST_CODE) {
            return false;
        }
        VKAccessToken token = VKAccessToken.currentToken();
        if (callback != null) {
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onResult(token);
            } else {
                callback.onError(new VKError(VKError.VK_CANCELED, "User canceled request", "user_denied"));
            }
        }
        return true;
    }

    public static boolean wakeUpSession(Context context) {
        return VKAccessToken.currentToken() != null;
    }
}
