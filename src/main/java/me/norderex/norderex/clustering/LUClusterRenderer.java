/*
 * Picks the map pin icon for each single marker item from its type, just before the clustering
 * library draws it. Clusters keep the default renderer's look.
 */
package me.norderex.norderex.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import me.norderex.norderex.R;
import me.norderex.norderex.entity.Marker;

public class LUClusterRenderer extends DefaultClusterRenderer<Marker> {

    public LUClusterRenderer(Context context, GoogleMap map, ClusterManager<Marker> cm) {
        super(context, map, cm);
    }

    @Override
    protected void onBeforeClusterItemRendered(Marker item, MarkerOptions markerOptions) {
        // Only the five listed types get a drawable; any other type value leaves markerOptions
        // unchanged, so that item shows the default icon. A null type throws a
        // NullPointerException, because switching on a null enum does.
        switch (item.getType()) {
            case CHATTING:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_chatting));
                break;
            case TRANSPORT:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car));
                break;
            case SPORT:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_sport));
                break;
            case HELP:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_help));
                break;
            case OTHER:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_other));
                break;
        }
    }
}
