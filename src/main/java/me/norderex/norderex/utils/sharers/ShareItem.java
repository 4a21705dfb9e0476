/*
 * Holds the text, location and optional photo for a wall post, fixed at construction; a null photo
 * makes hasPhoto false and selects a text-only post.
 */
package me.norderex.norderex.utils.sharers;

import android.graphics.Bitmap;
import android.location.Location;

public class ShareItem {
    private String mText;
    private Location mLocation;
    private Bitmap mPhoto;

    public ShareItem(String text, Location location, Bitmap photo) {
        mText = text;
        mLocation = location;
        mPhoto = photo;
    }

    public String getText() {
        return mText;
    }

    public Location getLocation() {
        return mLocation;
    }

    public boolean hasPhoto() {
        return mPhoto != null;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }
}
