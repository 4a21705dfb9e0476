// Stand-in for the Facebook SDK's FacebookSdk: initialisation only records that it happened.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean sInitialized = false;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
