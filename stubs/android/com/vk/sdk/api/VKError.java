// Stand-in for the VK SDK's VKError: why a stand-in login or API request failed.
package com.vk.sdk.api;

public class VKError {

    public static final int VK_CANCELED = -1;
    public static final int VK_AUTHORIZATION_FAILED = 5;
    public static final int VK_ACCESS_DENIED = 15;
    public static final int VK_UNKNOWN_METHOD = 3;

    public int errorCode;
    public String errorMessage;
    public String errorReason;

    public VKError(int errorCode, String errorMessage, String errorReason) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorReason = errorReason;
    }

    @Override
    public String toString() {
        return "{VKError code:" + errorCode + " message:" + errorMessage + " reason:" + errorReason + "}";
    }
}
