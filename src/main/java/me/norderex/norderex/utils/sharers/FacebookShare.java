/*
 * Shares markers and users to Facebook and posts text, with an optional photo, to the user's feed
 * through the Graph API. postMarker first makes sure the user is logged in through auth. It then
 * either uploads the photo to me/photos without a story and passes the returned id into a me/feed
 * post, or it posts the text alone. shareMarker and shareUser skip login and open the SDK
 * ShareDialog with a link and an optional image URL. One shared instance holds a single
 * CallbackManager that auth registers with LoginManager, so the login callbacks only fire once the
 * hosting activity forwards its activity results to getCallbackManager().
 */
package me.norderex.norderex.utils.sharers;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Collections;

import me.norderex.norderex.api.Api;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;

public class FacebookShare implements SocialShare {

    private static final String TAG = "FacebookShare";

    /**
     * Lazily created by getInstance; every caller shares this one instance and its callback
     * manager.
     */
    private static FacebookShare mInstance = null;

    /**
     * Created once in the constructor and reused by every auth call that needs a fresh login.
     */
    private CallbackManager mCallbackManager;

    /**
     * Result of auth: onLogin when a current token already exists or login succeeds, onError when
     * login is cancelled or fails.
     */
    public interface LUFacebookShareLoginListener {
        public void onLogin();
        public void onError();
    }

    /**
     * Double-checked creation, so the lock is taken only while no instance exists yet.
     */
    public static FacebookShare getInstance() {
        if (mInstance == null) {
            synchronized (FacebookShare.class) {
                if (mInstance == null) {
                    mInstance = new FacebookShare();
                }
            }
        }
        return mInstance;
    }

    protected FacebookShare() {
        mCallbackManager = CallbackManager.Factory.create();
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    @Override
    public void postMarker(FragmentActivity activity, final ShareItem shareItem) {
        auth(activity, new LUFacebookShareLoginListener() {
            @Override
            public void onLogin() {
                if (shareItem.hasPhoto()) {
                    uploadPhoto(shareItem);
                } else {
                    postToWall(shareItem, null);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The bitmap goes up as "source" with no_story set, so the upload alone adds nothing to the
     * feed. The "id" from the response then becomes the attachment of the feed post, so the photo
     * appears only inside that post. A Graph error or a response without "id" is logged and no
     * feed post is made.
     */
    private void uploadPhoto(final ShareItem shareItem) {
        Bundle params = new Bundle();
        params.putParcelable("source", shareItem.getPhoto());
        params.putBoolean("no_story", true);
        Log.e(TAG, "Upload photo " + shareItem.getPhoto() + ", nostory");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "me/photos",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            Log.e(TAG, "Upload photo error = " + response.getError());
                        } else {
                            try {
                                String photoId = response.getJSONObject().getString("id");
                                postToWall(shareItem, photoId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
        );
        // Runs off the caller's thread, and postToWall runs later from the callback.
        request.executeAsync();
    }

    /**
     * photo is the Graph id returned by uploadPhoto, or null for a text-only post.
     */
    private void postToWall(final ShareItem shareItem, String photo) {
        Bundle params = new Bundle();
        params.putString("message", shareItem.getText());
        if (photo != null) {
            params.putString("object_attachment", photo);
        }
        Log.e(TAG, "Post to wall, shareItem = " + shareItem.getText() + ", photo = " + photo);
        // Uses whatever token is current when the request is built; auth made sure one existed
        // before the chain started.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "me/feed",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            Log.e(TAG, "Post to wall. Error = " + response.getError());
                        } else {
                            Log.e(TAG, "Post to wall. Response = " + response.getJSONObject().toString());
                        }
                    }
                }
        );
        request.executeAsync();
    }

    @Override
    public void shareMarker(FragmentActivity activity, Marker marker) {
        // Unlike postMarker, no login is requested here; the share dialog handles the user's
        // session itself.
        shareLink(activity, Api.getMarkerShareUrlString(marker), Api.getUrlStringForMarkerPhoto(marker));
    }

    @Override
    public void shareUser(FragmentActivity activity, User user) {
        shareLink(activity, Api.getUserShareUrlString(user), Api.getUrlStringForUserPhoto(user));
    }

    /**
     * A null photoUrlString gives a link share without an explicit image.
     */
    private void shareLink(Activity activity, String urlString, String photoUrlString) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(urlString));
        if(photoUrlString != null) {
            builder.setImageUrl(Uri.parse(photoUrlString));
        }
        ShareLinkContent content = builder.build();
        ShareDialog fbShareDialog = new ShareDialog(activity);
        fbShareDialog.show(content);
    }

    /**
     * With a current token, listener.onLogin runs synchronously before auth returns. Without one,
     * a login asking for publish_actions starts, and the result arrives later through
     * mCallbackManager. A null listener is allowed, and then the outcome is only logged.
     */
    public void auth(Activity activity, final LUFacebookShareLoginListener listener) {
        Log.e(TAG, "auth() is facebook sdk initialized = " + FacebookSdk.isInitialized());
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.e(TAG, "auth() current token = " + accessToken);

        if (accessToken != null) {
            if (listener != null) {
                listener.onLogin();
            }
        } else {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.e(TAG, "auth() onSuccess() accessToken = " + loginResult.getAccessToken() + ", current access token = " + AccessToken.getCurrentAccessToken());
                    if (listener != null) {
                        listener.onLogin();
                    }
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "auth() onCancel()");
                    if (listener != null) {
                        listener.onError();
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    Log.e(TAG, "auth() onError()");
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
            // The result is delivered only if the activity passes onActivityResult on to
            // getCallbackManager().
            loginManager.logInWithPublishPermissions(activity, Collections.singletonList("publish_actions"));
        }
    }

}
