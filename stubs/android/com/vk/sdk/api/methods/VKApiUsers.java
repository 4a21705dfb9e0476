// Stand-in for the VK SDK's users method group.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiUsers {

    public VKRequest get(VKParameters params) {
        return new VKRequest("users.get", params, null);
    }
}
