/*
 * Shows one kind of friends list for a user, chosen by FriendsType, in a two-column grid with an
 * empty-list label. newInstance packs the type, filter and user id into the arguments, and
 * onCreateView reads them back to build the FriendsListAdapter. While resumed, the fragment
 * listens to FriendsClient events, each of which makes the adapter reload, and to filter
 * broadcasts. The adapter reports clicks and item counts back through the listener methods here.
 */
package me.norderex.norderex.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.entity.BlackList;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.FriendsType;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.ui.activities.ProfileActivity;
import me.norderex.norderex.ui.adapters.FriendsListAdapter;

public class FriendsListFragment extends BaseFragment implements FriendsListAdapter.FriendsListAdapterListener {

    /**
     * Argument keys. The filter key is public because it is also the extra name read from filter
     * broadcasts.
     */
    private static final String EXTRA_KEY_USER_ID = "EXTRA_KEY_USER_ID";
    private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";

    public static final String EXTRA_KEY_FILTER = "EXTRA_KEY_FILTER";
    /**
     * Action of the broadcast that changes the filter. The receiver is registered for it only
     * between onResume and onPause.
     */
    public static final String ACTION_FRIENDS_FILTER = "me.norderex.norderex.ACTION_FRIENDS_FILTER";

    /**
     * Column count of the grid layout manager.
     */
    private static final int GRID_SIZE = 2;

    @Bind(R.id.friends_list_recycler)
    RecyclerView mRecycler;

    @Bind(R.id.friends_list_empty)
    TextView mEmptyList;

    private FriendsListAdapter mAdapter;
    private GridLayoutManager mManager;
    
    private long mUserId;

    private FriendsType mCurrentType;
    private String mFilter = "";
    
    /**
     * Applies a new filter from an ACTION_FRIENDS_FILTER broadcast and ignores a broadcast that
     * lacks the extra.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String filter = intent.getStringExtra(EXTRA_KEY_FILTER);
            if (filter != null) {
                mFilter = filter;
                // Writing the filter back into the arguments means onCreateView uses it when the
                // view is rebuilt, instead of the filter given to newInstance.
                getArguments().putString(EXTRA_KEY_FILTER, mFilter);
                mAdapter.setFilter(filter);
            }
        }
    };

    public static FriendsListFragment newInstance(FriendsType type, String filter, long userId) {

        FriendsListFragment result = new FriendsListFragment();

        Bundle args = new Bundle();
        // The type is stored as an int via FriendsType.valueOf and turned back into the enum with
        // the int overload in onCreateView.
        args.putInt(EXTRA_KEY_TYPE, FriendsType.valueOf(type));
        args.putString(EXTRA_KEY_FILTER, filter);
        args.putLong(EXTRA_KEY_USER_ID, userId);

        result.setArguments(args);

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_friends_list, container, false);

        // Fields must be bound before mRecycler is configured below.
        ButterKnife.bind(this, view);

        // Relies on the arguments set by newInstance.
        mUserId = getArguments().getLong(EXTRA_KEY_USER_ID);
        mFilter = getArguments().getString(EXTRA_KEY_FILTER);
        mCurrentType = FriendsType.valueOf(getArguments().getInt(EXTRA_KEY_TYPE));

        mAdapter = new FriendsListAdapter(getActivity(), mCurrentType, mFilter, this, mUserId);
        mManager = new GridLayoutManager(getActivity(), GRID_SIZE);

        mRecycler.setHasFixedSize(true);
        mRecycler.addItemDecoration(new FriendsListAdapter.Decoration(getActivity()));
        mRecycler.setLayoutManager(mManager);
        mRecycler.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onItemClick(User user) {

        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // ProfileActivity receives the user id under the "id" extra, the same key LikesFragment
        // uses.
        intent.putExtra("id", user.getId());
        startActivity(intent);
    }

    @Override
    public void onDataChanged(int itemsCount) {

        // The adapter calls this with its current item count, and the empty label shows only at
        // zero.
        mEmptyList.setVisibility(itemsCount == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFriendsConfirmed(List<Friend> friends) {

        // Confirmed friends change only the friends and online lists, so other types ignore this
        // event.
        if (mCurrentType == FriendsType.TYPE_FRIENDS || mCurrentType == FriendsType.TYPE_ONLINE)
            mAdapter.notifyDataChanged();
    }

    @Override
    public void onFriendsRequests(List<Friend> friends) {

        // The pending requests are what the incoming and outgoing lists show.
        if (mCurrentType == FriendsType.TYPE_INBOX || mCurrentType == FriendsType.TYPE_OUTBOX)
            mAdapter.notifyDataChanged();
    }

    /**
     * The remaining events reload the adapter whatever the list type.
     */
    @Override
    public void onBlackListShow(List<BlackList> users) {

        mAdapter.notifyDataChanged();
    }

    @Override
    public void onBlackListAdd(long userId) {

        mAdapter.notifyDataChanged();
    }

    @Override
    public void onBlackListRemove(long userId) {

        mAdapter.notifyDataChanged();
    }

    @Override
    public void onCurrentUserUpdated() {
        mAdapter.notifyDataChanged();
    }

    @Override
    public void onFriendsAdd(Friend friend) {
        mAdapter.notifyDataChanged();
    }

    @Override
    public void onFriendsRemove(long friendId) {
        mAdapter.notifyDataChanged();
    }

    @Override
    public void onFriendsChangeState(Friend friend) {
        mAdapter.notifyDataChanged();
    }

    @Override
    public void onUserProfileShow(List<User> users) {
        mAdapter.notifyDataChanged();
    }

    @Override
    public void onUserProfileEdit(User user) {
        mAdapter.notifyDataChanged();
    }

    @Override
    public void onPhotoUpload(String link) {
        mAdapter.notifyDataChanged();
    }

    @Override
    public void onPhotoDownload(long userId, String file) {
        mAdapter.notifyDataChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so events arrive only while visible and always
        // after onCreateView has created mAdapter.
        FriendsClient.getInstance().addListener(this);
        getActivity().registerReceiver(mReceiver, new IntentFilter(ACTION_FRIENDS_FILTER));
    }

    @Override
    public void onPause() {
        super.onPause();
        FriendsClient.getInstance().removeListener(this);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps onPause from failing in that case.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFriendsSearch(List<User> users) {
        mAdapter.notifyDataChanged();
    }
}
