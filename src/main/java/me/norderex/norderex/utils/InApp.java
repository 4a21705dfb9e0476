package me.norderex.norderex.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.android.vending.billing.BillingClient;

import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.socket.MarkersClient;

/**
 * Google Play in-app billing for markers. A purchase returns through the activity's
 * onActivityResult, which BaseActivity forwards to handleActivityResult; only a purchase that
 * went through is told to the server.
 */
public class InApp {

    public static final int PURCHASE_REQUEST_CODE = 7301;

    private static final String MARKER_SKU = "marker_paid";

    /**
     * The marker being bought; null when no purchase is running.
     */
    private static Marker mPurchasingMarker = null;

    /**
     * Starts buying the paid state of the marker; its id goes along as the developer payload.
     */
    public static void purchaseMarker(FragmentActivity activity, Marker marker) {
        mPurchasingMarker = marker;
        BillingClient.launchPurchaseFlow(activity, MARKER_SKU, PURCHASE_REQUEST_CODE, String.valueOf(marker.getId()));
    }

    /**
     * Returns false for results that are not a purchase's. A purchase result that went through for
     * the marker being bought is sent to the server as markers:pay.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        Marker marker = mPurchasingMarker;
        mPurchasingMarker = null;
        if (marker != null && resultCode == Activity.RESULT_OK && data != null
                && BillingClient.getResponseCode(data) == BillingClient.RESPONSE_OK
                && MARKER_SKU.equals(data.getStringExtra(BillingClient.EXTRA_SKU))
                && String.valueOf(marker.getId()).equals(data.getStringExtra(BillingClient.EXTRA_PAYLOAD))) {
            MarkersClient.getInstance().payMarker(marker);
        }
        return true;
    }
}
