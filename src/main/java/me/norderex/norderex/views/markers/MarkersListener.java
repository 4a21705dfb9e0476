/*
 * Callbacks through which marker views hand a marker, or a list height, to the screen that shows
 * its details, dialog, user, likes, chat or photo.
 */
package me.norderex.norderex.views.markers;

import me.norderex.norderex.entity.Marker;

public interface MarkersListener {
    void markersListHeightChanged(int height);
    void showMarker(Marker marker);
    void showMarkerDialog(Marker marker);
    void showMarkerUser(Marker marker);
    void showMarkerLikes(Marker marker);
    void showMarkerChat(Marker marker);
    void showMarkerPhoto(Marker marker);
}
