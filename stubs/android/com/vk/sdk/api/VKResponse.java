// Stand-in for the VK SDK's VKResponse: the JSON a stand-in API request answers and, for a photo upload, the photos.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {

    public JSONObject json;
    public Object parsedModel;

    public VKResponse(JSONObject json, Object parsedModel) {
        this.json = json;
        this.parsedModel = parsedModel;
    }
}
