// Stand-in for Google Play services' SupportMapFragment: a support Fragment whose view is a plain, light green
// View; its GoogleMap keeps markers and camera in memory and measures the visible region on that view.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xD5, 0xE8, 0xD4));
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        map.setView(view);
        return view;
    }

    /** The fragment's map, made when first asked for (null before the fragment is attached). */
    public final GoogleMap getMap() {
        if (map == null && getActivity() != null) {
            map = new GoogleMap(getActivity());
            map.setView(getView());
        }
        return map;
    }
}
