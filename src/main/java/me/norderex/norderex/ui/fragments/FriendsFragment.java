/*
 * Shows friend lists in a pager with a tab bar that is kept in step with it. At creation it reads
 * a user id and a search filter from its arguments and asks FriendsClient for confirmed friends,
 * requests and the blacklist. It then builds six tabs whose Integer tags are pager positions 0 to
 * 5. Selecting a tab moves the pager to that tab's tag, and a page change selects the tab at that
 * position. The inbox tab starts selected when there are incoming requests. setSearchFilter stores
 * a new filter in the arguments, broadcasts it, and passes it to the pager adapter.
 */
package me.norderex.norderex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.ui.adapters.FriendsPagerAdapter;
import me.norderex.norderex.utils.Badge;

public class FriendsFragment extends BaseFragment {

    private static final String EXTRA_KEY_FILTER = "EXTRA_KEY_FILTER";
    private static final String EXTRA_KEY_USER_ID = "EXTRA_KEY_USER_ID";

    private long mUserId;
    private String mFilter = "";

    @Bind(R.id.friends_tabs_layouts)
    TabLayout mTabs;

    @Bind(R.id.friends_pager)
    ViewPager mPager;

    private FriendsPagerAdapter mFriendsAdapter;

    /**
     * onCreateView reads both values from the arguments, so the fragment must be created here for
     * getArguments to be non-null.
     */
    public static FriendsFragment newInstance(long userId, String filter) {
        FriendsFragment fragment = new FriendsFragment();

        Bundle args = new Bundle();
        args.putLong(EXTRA_KEY_USER_ID, userId);
        args.putString(EXTRA_KEY_FILTER, filter);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);

        ButterKnife.bind(this, view);

        mUserId = getArguments().getLong(EXTRA_KEY_USER_ID);
        mFilter = getArguments().getString(EXTRA_KEY_FILTER);

        FriendsClient.getInstance().getConfirmed();
        FriendsClient.getInstance().getRequests();
        FriendsClient.getInstance().getBlackList();

        mFriendsAdapter = new FriendsPagerAdapter(getChildFragmentManager(), mUserId, mFilter);
        // The titles come from a string array resource, separate from the tab texts set below.
        mFriendsAdapter.setTitles(getResources().getStringArray(R.array.friends_tabs));
        mPager.setAdapter(mFriendsAdapter);
        // Existing page listeners are cleared first, so only pageChangeListener drives the tabs.
        mPager.clearOnPageChangeListeners();
        mPager.setOnPageChangeListener(pageChangeListener);
        // Scrollable mode lets all six tabs fit on narrow screens.
        mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        TabLayout.Tab friendsTab = mTabs.newTab();
        friendsTab.setText(getString(R.string.friends_friends));
        // The tag equals the tab's pager position; onTabSelected casts it to Integer and pages to
        // it.
        friendsTab.setTag(0);
        mTabs.addTab(friendsTab);

        TabLayout.Tab onlineTab = mTabs.newTab();
        onlineTab.setText(getString(R.string.friends_online));
        onlineTab.setTag(1);
        mTabs.addTab(onlineTab);

        TabLayout.Tab inboxTab = mTabs.newTab();
        inboxTab.setText(getString(R.string.friends_inbox));
        inboxTab.setTag(2);
        mTabs.addTab(inboxTab);

        TabLayout.Tab outboxTab = mTabs.newTab();
        outboxTab.setText(getString(R.string.friends_outbox));
        outboxTab.setTag(3);
        mTabs.addTab(outboxTab);

        TabLayout.Tab blacklistTab = mTabs.newTab();
        blacklistTab.setText(getString(R.string.friends_blacklist));
        blacklistTab.setTag(4);
        mTabs.addTab(blacklistTab);

        TabLayout.Tab globalTab = mTabs.newTab();
        globalTab.setText(getString(R.string.friends_global));
        globalTab.setTag(5);
        mTabs.addTab(globalTab);

        // The listener is attached after the tabs are added, so the first tab's automatic
        // selection on add does not reach it.
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    mPager.setCurrentItem((Integer) tab.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Selecting the inbox tab runs the listener above, which moves the pager to position 2.
        if (Badge.getIncomingRequests() > 0) {
            inboxTab.select();
        }

        return view;
    }

    @Override
    public void setSearchFilter(String filter) {
        // Storing the filter in the arguments means a recreated fragment reads the latest one in
        // onCreateView.
        getArguments().putString(EXTRA_KEY_FILTER, filter);

        // Receivers registered for this action receive the new filter under the same key.
        Intent intent = new Intent("me.norderex.norderex.ACTION_FRIENDS_FILTER");
        intent.putExtra(EXTRA_KEY_FILTER, filter);
        getActivity().sendBroadcast(intent);

        mFriendsAdapter.setFilter(filter);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            try {
                // getTabAt returns null for a position with no tab. The resulting exception is
                // caught and printed.
                mTabs.getTabAt(position).select();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

}
