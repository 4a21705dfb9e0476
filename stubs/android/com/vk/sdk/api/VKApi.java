// Stand-in for the VK SDK's VKApi: the method groups and the wall photo upload the app calls.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiFriends;
import com.vk.sdk.api.methods.VKApiUsers;
import com.vk.sdk.api.methods.VKApiWall;
import com.vk.sdk.api.photo.VKUploadImage;

public final class VKApi {

    private VKApi() {
    }

    public static VKApiUsers users() {
        return new VKApiUsers();
    }

    public static VKApiFriends friends() {
        return new VKApiFriends();
    }

    public static VKApiWall wall() {
        return new VKApiWall();
    }

    public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
        return new VKRequest("photos.uploadWall", VKParameters.from("user_id", userId, "group_id", groupId), image);
    }
}
