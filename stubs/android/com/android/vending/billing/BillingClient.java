// Stand-in for Google Play in-app billing (the Play store's purchase flow), written for me.norderex.norderex.utils.InApp.
// It ANSWERS UNPAID, ALWAYS: launchPurchaseFlow shows nothing and, on the main looper, returns through the activity's
// onActivityResult(requestCode, RESULT_CANCELED, data) with data's RESPONSE_CODE = RESPONSE_ITEM_UNAVAILABLE, as the
// Play flow does when it sells nothing. No key, system property, setting or start changes that.
// Test hook: the package-private static field sAnswerPaid. Only a test class placed in this package
// (com.android.vending.billing) under src/test can set it; while it is true the flow answers RESULT_OK with
// RESPONSE_CODE = RESPONSE_OK, the sku, the developer payload and a purchase token.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.UUID;

public final class BillingClient {

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_ITEM_UNAVAILABLE = 4;

    public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String EXTRA_SKU = "PURCHASE_SKU";
    public static final String EXTRA_PAYLOAD = "PURCHASE_PAYLOAD";
    public static final String EXTRA_PURCHASE_TOKEN = "PURCHASE_TOKEN";

    /**
     * Test hook, see the top comment. Package-private on purpose: no app code can reach it.
     */
    static volatile boolean sAnswerPaid = false;

    private BillingClient() {
    }

    /**
     * Starts buying sku; the answer comes back through activity.onActivityResult(requestCode, ...).
     */
    public static void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode,
                                          final String payload) {
        final boolean paid = sAnswerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra(EXTRA_SKU, sku);
                data.putExtra(EXTRA_PAYLOAD, payload);
                if (paid) {
                    data.putExtra(EXTRA_RESPONSE_CODE, RESPONSE_OK);
                    data.putExtra(EXTRA_PURCHASE_TOKEN, UUID.randomUUID().toString());
                } else {
                    data.putExtra(EXTRA_RESPONSE_CODE, RESPONSE_ITEM_UNAVAILABLE);
                }
                Log.i("BillingStandIn", "purchase of " + sku + " (" + payload + "): " + (paid ? "paid" : "item unavailable"));
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode,
                            paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    Log.e("BillingStandIn", "could not deliver the purchase result", e);
                }
            }
        });
    }

    /**
     * The response code a purchase result carries; RESPONSE_ITEM_UNAVAILABLE when there is none.
     */
    public static int getResponseCode(Intent data) {
        return data != null ? data.getIntExtra(EXTRA_RESPONSE_CODE, RESPONSE_ITEM_UNAVAILABLE) : RESPONSE_ITEM_UNAVAILABLE;
    }
}
