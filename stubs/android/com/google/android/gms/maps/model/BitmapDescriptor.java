// Stand-in for Google Play services' maps BitmapDescriptor: a marker image, held as a drawable resource id or a
// Bitmap. The getters are the stand-in's own, for tests that check which icon a marker got.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in's own: the drawable resource id, or 0 when the image is a Bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in's own: the Bitmap, or null when the image is a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
