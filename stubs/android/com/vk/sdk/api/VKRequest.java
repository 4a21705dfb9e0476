// Stand-in for the VK SDK's VKRequest: answers from the account configured in com.vk.sdk.StandInAccount, on the main
// looper, and needs a current token. users.get answers response[] (id, first_name, last_name and the requested sex,
// bdate, city.title, home_town, photo_400_orig); friends.get answers response.items[] (the account's friends' ids);
// wall.post and the wall photo upload log what would be posted (android.util.Log and System.out) and answer new ids.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vk.sdk.StandInAccount;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VKRequest {

    private static final String TAG = "VKStandIn";
    /**
     * Post and photo ids come from this counter (1001, 1002 and so on), not from VK.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1000);

    public enum VKProgressType {
        Download,
        Upload
    }

    /**
     * Every method does nothing, so a listener overrides only what it needs.
     */
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }
    }

    private final String methodName;
    private final VKParameters parameters;
    private final VKUploadImage image;

    public VKRequest(String methodName, VKParameters parameters, VKUploadImage image) {
        this.methodName = methodName;
        this.parameters = parameters != null ? parameters : new VKParameters();
        this.image = image;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute(listener);
            }
        });
    }

    private void execute(VKRequestListener listener) {
        VKAccessToken token = VKAccessToken.currentToken();
        // Authorization is decided here, not by VK's servers. A missing token, no configured
        // account, or a token for another account id gives error 5.
        if (token == null || !StandInAccount.isSet()
                || !String.valueOf(StandInAccount.getId()).equals(token.userId)) {
            listener.onError(new VKError(VKError.VK_AUTHORIZATION_FAILED, "User authorization failed", "no current token"));
            return;
        }
        try {
            switch (methodName) {
                // Any user_ids parameter is ignored and the answer is always the configured
                // account, whereas VK answers the requested users.
                case "users.get":
                    listener.onComplete(new VKResponse(new JSONObject().put("response", new JSONArray().put(user())), null));
                    return;
                case "friends.get":
                    // Only the account's own friends are known, so asking for another user's
                    // friends gives error 15 where VK would list them.
                    if (parameters.containsKey("user_id")
                            && !String.valueOf(StandInAccount.getId()).equals(String.valueOf(parameters.get("user_id")))) {
                        listener.onError(new VKError(VKError.VK_ACCESS_DENIED, "Access denied",
                                "friends of another user are not known here"));
                        return;
                    }
                    JSONArray items = new JSONArray();
                    for (long friendId : StandInAccount.getFriendIds()) {
                        items.put(friendId);
                    }
                    listener.onComplete(new VKResponse(new JSONObject().put("response",
                            new JSONObject().put("count", items.length()).put("items", items)), null));
                    return;
                case "wall.post":
                    int postId = sNextId.incrementAndGet();
                    log("would post to the wall of " + StandInAccount.getId() + ": " + parameters + " -> post " + postId);
                    listener.onComplete(new VKResponse(new JSONObject().put("response",
                            new JSONObject().put("post_id", postId)), null));
                    return;
                case "photos.uploadWall":
                    // This is one local step where the VK SDK makes several requests (upload
                    // server, upload, save), and progress is reported only once, already complete.
                    byte[] data = image.getJpegData();
                    listener.onProgress(VKProgressType.Upload, data.length, data.length);
                    int ownerId = (int) StandInAccount.getId();
                    int photoId = sNextId.incrementAndGet();
                    log("would upload to the wall of " + StandInAccount.getId() + ": " + image + ", " + data.length
                            + " bytes -> photo" + ownerId + "_" + photoId);
                    VKPhotoArray photos = new VKPhotoArray();
                    photos.add(new VKApiPhoto(ownerId, photoId));
                    listener.onComplete(new VKResponse(new JSONObject().put("response",
                            new JSONArray().put(new JSONObject().put("id", photoId).put("owner_id", ownerId))), photos));
                    return;
                default:
                    listener.onError(new VKError(VKError.VK_UNKNOWN_METHOD, "Unknown method passed", methodName));
            }
        } catch (JSONException e) {
            listener.onError(new VKError(VKError.VK_UNKNOWN_METHOD, e.getMessage(), methodName));
        }
    }

    private JSONObject user() throws JSONException {
        Object fieldsParameter = parameters.get("fields");
        List<String> fields = Arrays.asList(String.valueOf(fieldsParameter != null ? fieldsParameter : "").split(","));
        JSONObject user = new JSONObject();
        user.put("id", StandInAccount.getId());
        user.putOpt("first_name", StandInAccount.getFirstName());
        user.putOpt("last_name", StandInAccount.getLastName());
        if (fields.contains("sex")) {
            user.put("sex", StandInAccount.getSex());
        }
        if (fields.contains("bdate")) {
            user.putOpt("bdate", StandInAccount.getBirthDate());
        }
        if (fields.contains("city") && StandInAccount.getCity() != null) {
            // Only the title is given, while VK's city object also carries an id.
            user.put("city", new JSONObject().put("title", StandInAccount.getCity()));
        }
        if (fields.contains("home_town")) {
            user.putOpt("home_town", StandInAccount.getHomeTown());
        }
        if (fields.contains("photo_400_orig")) {
            user.putOpt("photo_400_orig", StandInAccount.getPhotoUrl());
        }
        return user;
    }

    private static void log(String message) {
        Log.i(TAG, message);
        System.out.println(TAG + ": " + message);
    }
}
