/*
 * Pages PhotoFragment instances over a list of string keys. A list of attachments gives one page
 * per entry, while a marker or a user gives a single page keyed by its id. Each fragment also gets
 * two flags telling whether the adapter was built from a marker or from a user; with a plain list
 * both are false.
 */
package me.norderex.norderex.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.ui.fragments.PhotoFragment;

public class GalleryAdapter extends FragmentStatePagerAdapter {

    private List<String> mAttachments = new ArrayList<>();
    private Marker mMarker = null;
    private User mUser = null;

    public GalleryAdapter(FragmentManager fm, List<String> attachments) {
        super(fm);
        mAttachments.addAll(attachments);
    }

    public GalleryAdapter(FragmentManager fm, Marker marker) {
        super(fm);
        mMarker = marker;
        mAttachments.add(String.valueOf(marker.getId()));
    }

    public GalleryAdapter(FragmentManager fm, User user) {
        super(fm);
        mUser = user;

        mAttachments.add(String.valueOf(user.getId()));
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    /**
     * POSITION_NONE makes every page rebuild on notifyDataSetChanged instead of keeping existing
     * fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoFragment.newInstance(mAttachments.get(position), mMarker != null, mUser != null);
    }

}
