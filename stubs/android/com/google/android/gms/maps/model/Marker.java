// Stand-in for Google Play services' maps Marker: a marker on the stand-in GoogleMap, keeping its position and
// icon; remove() takes it off the map's list. getIcon() is the stand-in's own, for tests.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;

    /** Stand-in's own: made by GoogleMap.addMarker, which passes its marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Stand-in's own: the icon the marker shows, null for the default one. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + "}";
    }
}
