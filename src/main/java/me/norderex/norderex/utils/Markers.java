package me.norderex.norderex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.dialogs.CommonDialog;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.socket.MarkersClient;

public class Markers {

    /**
     * A business (promoted) marker goes before every this many regular markers.
     */
    private static final int BUSINESS_MARKERS_STEP = 5;

    /**
     * Marker ids, in list order.
     */
    public static List<Long> getMarkerIds(List<Marker> markers) {
        List<Long> markerIds = new ArrayList<>();
        for (Marker marker : markers) {
            markerIds.add(marker.getId());
        }
        return markerIds;
    }

    /**
     * dbMarkers keep their order. A new marker with a known id replaces the old copy in place, so
     * its fresh state (likes, deletion) shows; any other is appended once.
     */
    public static List<Marker> getMarkersListAppended(List<Marker> dbMarkers, List<Marker> newMarkers) {
        List<Marker> appended = new ArrayList<>(dbMarkers);
        List<Long> ids = Markers.getMarkerIds(dbMarkers);
        for (Marker marker : newMarkers) {
            int index = ids.indexOf(marker.getId());
            if (index >= 0) {
                appended.set(index, marker);
            } else {
                appended.add(marker);
                ids.add(marker.getId());
            }
        }
        return appended;
    }

    /**
     * Returns a new list: the first business marker at the top, then one more before each
     * BUSINESS_MARKERS_STEP regular markers; business markers left over go at the end. A regular
     * marker that is also a business one is shown only once, as the business one.
     */
    public static List<Marker> getMarkersListAppendedByBusinessMarkers(List<Marker> sortedMarkers, List<Marker> businessMarkers) {
        List<Long> businessIds = Markers.getMarkerIds(businessMarkers);
        List<Marker> regular = new ArrayList<>();
        for (Marker marker : sortedMarkers) {
            if (!businessIds.contains(marker.getId())) {
                regular.add(marker);
            }
        }

        List<Marker> result = new ArrayList<>();
        int business = 0;
        for (int i = 0; i < regular.size(); i++) {
            if (i % BUSINESS_MARKERS_STEP == 0 && business < businessMarkers.size()) {
                result.add(businessMarkers.get(business++));
            }
            result.add(regular.get(i));
        }
        while (business < businessMarkers.size()) {
            result.add(businessMarkers.get(business++));
        }
        return result;
    }

    /**
     * An empty list gives 0.
     */
    public static long getMinMarkerId(List<Marker> markers) {
        long min = Long.MAX_VALUE;
        for (Marker marker : markers) {
            if (marker.getId() < min) {
                min = marker.getId();
            }
        }
        if (min == Long.MAX_VALUE) {
            min = 0l;
        }
        return min;
    }

    /**
     * Starts the purchase; on success InApp tells the server, whose markers:pay reply reaches the
     * screens as onMarkerPaid.
     */
    public static void payMarker(FragmentActivity activity, Marker marker) {
        InApp.purchaseMarker(activity, marker);
    }

    /**
     * Asks first; the removal arrives as onMarkerDeleted.
     */
    public static void deleteMarker(FragmentActivity activity, final Marker marker) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setText(activity.getString(R.string.marker_delete_question));
        dialog.setOkButton(activity.getString(R.string.app_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MarkersClient.getInstance().deleteMarker(marker);
            }
        });
        dialog.setCancelButton(activity.getString(R.string.app_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for the reason, which is sent exactly as typed. Cancel only dismisses.
     */
    public static void abuseMarker(FragmentActivity activity, final Marker marker) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
        final EditText et = new EditText(alert.getContext());
        alert.setView(et);
        alert.setTitle(activity.getString(R.string.marker_abuse_reason));
        alert.setNegativeButton(activity.getString(R.string.app_cancel), null);
        alert.setPositiveButton(activity.getString(R.string.app_send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MarkersClient.getInstance().abuse(marker, et.getText().toString());
            }
        });
        alert.create().show();
    }

    /**
     * The marker of a chat was deleted or has expired.
     */
    public static void showMarkerDeletedDialog(Context context) {
        CommonDialog.showOkDialog(context, context.getString(R.string.marker_deleted));
    }

    /**
     * The user has no marker that is still alive.
     */
    public static void showNoLastMarkerDialog(Context context) {
        CommonDialog.showOkDialog(context, context.getString(R.string.marker_no_last));
    }
}
