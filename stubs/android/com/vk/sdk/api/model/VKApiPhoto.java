// Stand-in for the VK SDK's VKApiPhoto: an uploaded photo's owner and id.
package com.vk.sdk.api.model;

public class VKApiPhoto {

    public int owner_id;
    public int id;

    public VKApiPhoto(int ownerId, int id) {
        this.owner_id = ownerId;
        this.id = id;
    }
}
