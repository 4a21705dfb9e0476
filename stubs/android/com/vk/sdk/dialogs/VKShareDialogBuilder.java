// Stand-in for the VK SDK's VKShareDialogBuilder: shows nothing; show() logs what would be shared (android.util.Log and
// System.out) and the share counts as done.
package com.vk.sdk.dialogs;

import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.vk.sdk.VKAccessToken;

public class VKShareDialogBuilder {

    private static final String TAG = "VKStandIn";

    private CharSequence text;
    private String linkTitle;
    private String linkUrl;

    public VKShareDialogBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String title, String url) {
        this.linkTitle = title;
        this.linkUrl = url;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        VKAccessToken token = VKAccessToken.currentToken();
        String message = "would share \"" + text + "\" with link " + linkTitle + " " + linkUrl + " as "
                + (token != null ? token.userId : "the dialog's user");
        Log.i(TAG, message);
        System.out.println(TAG + ": " + message);
    }
}
