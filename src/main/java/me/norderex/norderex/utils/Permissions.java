package me.norderex.norderex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. check returns true when everything is already granted; otherwise it asks
 * for the missing ones and returns false, and the answer arrives in the caller's
 * onRequestPermissionsResult with the same request code, where verify reads it.
 */
public class Permissions {

    /**
     * True only for a non-empty result in which every permission was granted.
     */
    public static boolean verify(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean check(Activity activity, String[] permissions, int requestCode) {
        String[] missing = getMissing(activity, permissions);
        if (missing.length == 0) return true;
        ActivityCompat.requestPermissions(activity, missing, requestCode);
        return false;
    }

    /**
     * Asks through the fragment, so that the fragment's own onRequestPermissionsResult gets the
     * answer.
     */
    public static boolean check(Fragment fragment, String[] permissions, int requestCode) {
        String[] missing = getMissing(fragment.getActivity(), permissions);
        if (missing.length == 0) return true;
        fragment.requestPermissions(missing, requestCode);
        return false;
    }

    private static String[] getMissing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }
}
