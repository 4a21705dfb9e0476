// Stand-in for the Facebook SDK's ShareDialog: shows nothing; show() logs what would be shared (android.util.Log and
// System.out) and the share counts as done.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final String TAG = "FacebookStandIn";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String message = "would share link " + content.getContentUrl() + " (image " + content.getImageUrl() + ") as "
                + (token != null ? token.getUserId() : "the dialog's user") + " from " + activity.getClass().getSimpleName();
        Log.i(TAG, message);
        System.out.println(TAG + ": " + message);
    }
}
