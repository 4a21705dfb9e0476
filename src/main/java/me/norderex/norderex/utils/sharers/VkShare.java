/*
 * Shares to VK through the VK SDK. postMarker does not log in itself; it either uploads the photo
 * as a wall photo and then posts the message, coordinates and photo attachments, or posts without
 * a photo. shareMarker and shareUser run auth first and then open the SDK share dialog with a
 * link. auth either reports a login at once when a stored session wakes up, or queues the
 * listener, starts a token tracker and launches VK login. The tracker calls handleTokenChange,
 * which answers and clears the queued listeners.
 */
package me.norderex.norderex.utils.sharers;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.norderex.norderex.api.Api;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;

public class VkShare implements SocialShare {

    private static VkShare mInstance = null;

    /**
     * Last item given to postMarker; written and read only there.
     */
    private ShareItem mShareItem = null;

    /**
     * Listeners waiting for the login that auth started; auth clears it before adding, so it holds
     * at most one, and handleTokenChange empties it after each token change.
     */
    private List<LUVKShareLoginListener> mListeners;
    /**
     * Started by the first auth call that needs a login and never stopped, so later token changes
     * still reach handleTokenChange.
     */
    private VKAccessTokenTracker mTokenTracker;

    public interface LUVKShareLoginListener {
        public void onLogin();
        public void onError();
    }

    public static VkShare getInstance() {
        if (mInstance == null) {
            synchronized (VkShare.class) {
                if (mInstance == null) {
                    mInstance = new VkShare();
                }
            }
        }
        return mInstance;
    }

    protected VkShare() {
        mListeners = new ArrayList<>();
        mTokenTracker = new VKAccessTokenTracker() {
            @Override
            public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
                // A null new token counts as logged out and sends onError to the waiting
                // listeners.
                handleTokenChange(newToken != null);
            }
        };
    }

    @Override
    public void postMarker(FragmentActivity activity, ShareItem shareItem) {
        mShareItem = shareItem;
        Log.e("VkShare", "has photo = " + mShareItem.hasPhoto());
        if (mShareItem.hasPhoto()) {
            uploadPhoto(shareItem);
        } else {
            postToWall(shareItem, null);
        }
    }

    private void uploadPhoto(final ShareItem shareItem) {
        Log.e("VkShare", "upload photo " + shareItem.getPhoto());
        // Encodes the bitmap as JPEG at quality 0.6 before upload.
        VKUploadImage vkImage = new VKUploadImage(shareItem.getPhoto(), VKImageParameters.jpgImage(0.6f));
        Log.e("VkShare", "upload photo vk " + vkImage);
        // The current token's userId string is parsed as an integer to name the wall owner.
        VKRequest request = VKApi.uploadWallPhotoRequest(vkImage, Integer.valueOf(VKAccessToken.currentToken().userId), 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.e("VkShare", "Successfully uploaded photo: " + response.json.toString());
                // The parsed model of an upload response is taken as an array of the uploaded
                // photos and handed on for attachment.
                VKPhotoArray photos = (VKPhotoArray) response.parsedModel;
                postToWall(shareItem, photos);
            }

            @Override
            public void onError(VKError error) {
                // On upload failure only the error is logged; no wall post follows.
                Log.e("VkShare", "Couldn't load photo to VK. Code = " + error.errorCode +
                        ", message = " + error.errorMessage + ", reason = " + error.errorReason);
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                Log.e("VkShare", "Upload photo progress = " + bytesLoaded + "/" + bytesTotal);
            }
        });
    }

    private void postToWall(ShareItem shareItem, VKPhotoArray photos) {
        Map<String, Object> params = new HashMap<>();
        params.put("message", shareItem.getText());
        params.put("lat", shareItem.getLocation().getLatitude());
        params.put("long", shareItem.getLocation().getLongitude());
        if (photos != null) {
            List<String> photoIds = new ArrayList<>();
            for (VKApiPhoto photo : photos) {
                // Each photo becomes an attachment id of the form photo<owner_id>_<id>, so owner
                // 12 and photo 34 give "photo12_34".
                String photoId = "photo" + photo.owner_id + "_" + photo.id;
                photoIds.add(photoId);
            }
            // The whole id list goes in under "attachments"; a text-only post has no such key.
            params.put("attachments", photoIds);
        }
        Log.e("VkShare", "Put to wall with params = " + params.toString());
        VKRequest vkRequest = VKApi.wall().post(new VKParameters(params));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.e("VkShare", "Successfully posted to wall: " + response.json.toString());
            }
        });
    }

    @Override
    public void shareMarker(final FragmentActivity activity, final Marker marker) {
        auth(activity, new LUVKShareLoginListener() {
            @Override
            public void onLogin() {
                // Moves the dialog out of the login callback into a later message on the looper of
                // the thread that runs onLogin, delayed by 1 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VKShareDialogBuilder shareDialogBuilder = new VKShareDialogBuilder();
                        shareDialogBuilder.setText(marker.getText());
                        shareDialogBuilder.setAttachmentLink("NordeRex", Api.getMarkerShareUrlString(marker));
                        shareDialogBuilder.show(activity.getSupportFragmentManager(), "");
                    }
                }, 1);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void shareUser(final FragmentActivity activity, final User user) {
        auth(activity, new LUVKShareLoginListener() {
            @Override
            public void onLogin() {
                // Same deferral as in shareMarker, posted without a delay.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        VKShareDialogBuilder shareDialogBuilder = new VKShareDialogBuilder();
                        shareDialogBuilder.setText(user.getFullName());
                        shareDialogBuilder.setAttachmentLink("NordeRex", Api.getUserShareUrlString(user));
                        shareDialogBuilder.show(activity.getSupportFragmentManager(), "");
                    }
                });
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Asks only for the "wall" scope.
     */
    public void auth(Activity activity, LUVKShareLoginListener loginListener) {
        auth(activity, loginListener, "wall");
    }

    /**
     * If wakeUpSession restores a session, loginListener.onLogin runs synchronously and the
     * tracker is not involved. Otherwise the listener is answered later by handleTokenChange.
     * loginListener must not be null, since it is called directly.
     */
    public void auth(Activity activity, LUVKShareLoginListener loginListener, final String... scope) {
        if (VKSdk.wakeUpSession(activity)) {
            loginListener.onLogin();
        } else {
            // A listener still waiting belongs to a login that was cancelled (a cancel leaves the
            // token as it was), so it is dropped and only loginListener waits for this one.
            mListeners.clear();
            mListeners.add(loginListener);

            // Start tracking vk access token
            if (!mTokenTracker.isTracking()) {
                // The isTracking check keeps repeated logins from starting the tracker twice.
                mTokenTracker.startTracking();
            }

            // Start auth
            VKSdk.login(activity, scope);
        }
    }

    /**
     * Every queued listener gets onLogin when a token is present and onError when it is gone. A
     * change with no login pending finds the list empty and does nothing.
     */
    private void handleTokenChange(boolean loggedIn) {
        for (LUVKShareLoginListener loginListener : mListeners) {
            if (loggedIn) {
                loginListener.onLogin();
            } else {
                loginListener.onError();
            }
        }

        // Listener notification complete - clear listeners
        mListeners.clear();
    }
}
