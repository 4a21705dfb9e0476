// Stand-in for Google Play services' GoogleApiAvailability: the stand-in services are always present and up to date;
// the error dialog is a plain alert naming the error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(android.content.Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        String message = errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                ? "Google Play services must be updated."
                : "Google Play services error " + errorCode + ".";
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
