/*
 * Supplies one FriendsListFragment page per FriendsType in a fixed order (friends, online, inbox,
 * outbox, blacklist, global), each built with the current filter and user id. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild every page,
 * which is how a filter set through setFilter reaches the lists.
 */
package me.norderex.norderex.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import me.norderex.norderex.enums.FriendsType;
import me.norderex.norderex.ui.fragments.FriendsListFragment;

public class FriendsPagerAdapter extends FragmentStatePagerAdapter {

    private String mFilter = "";
    private String[] mTitles = new String[0];
    private FriendsType[] mTypes = {FriendsType.TYPE_FRIENDS, FriendsType.TYPE_ONLINE, FriendsType.TYPE_INBOX, FriendsType.TYPE_OUTBOX, FriendsType.TYPE_BLACKLIST, FriendsType.TYPE_GLOBAL};
    private long mUserId;

    public FriendsPagerAdapter(FragmentManager fm, long userId, String filter) {
        super(fm);

        mUserId = userId;
        mFilter = filter;
    }

    /**
     * Titles are indexed by page position, and mTitles starts empty, so at least six titles must
     * be set before the pager asks for a page title.
     */
    public void setTitles(String[] titles) {
        mTitles = titles;
    }

    /**
     * Only pages created after this call get the new filter; existing fragments keep the old one
     * until the pager rebuilds them.
     */
    public void setFilter(String filter) {
        mFilter = filter;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return mTypes.length;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        final FriendsListFragment fg = FriendsListFragment.newInstance(mTypes[position], mFilter, mUserId);
        fg.setRetainInstance(false);
        return fg;
    }

}
