// Stand-in for the VK SDK's VKPhotoArray: the photos a stand-in upload answers.
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKPhotoArray extends ArrayList<VKApiPhoto> {
}
