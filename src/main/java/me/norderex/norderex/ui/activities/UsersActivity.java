/*
 * Shows a list of people linked to one user or one marker: guests, friends, followers, followings,
 * or the users who liked a marker. The intent extra "type" picks one action, and "user_id" or
 * "marker_id" picks the subject. onCreate loads the subject from the local database, builds the
 * adapter for that action and asks a socket client for data. Results come back through the
 * UserViewListener callbacks, which register in onResume and unregister in onPause. Those
 * callbacks merge each page into a list kept here. Scrolling to the last row asks for older
 * entries, and pull-to-refresh runs loadData again.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.db.dao.MarkerLikeDao;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.Guest;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.adapters.UserFollowersAdapter;
import me.norderex.norderex.ui.adapters.UserFollowingsAdapter;
import me.norderex.norderex.ui.adapters.UserFriendsAdapter;
import me.norderex.norderex.ui.adapters.UserGuestsAdapter;
import me.norderex.norderex.utils.Friends;
import me.norderex.norderex.utils.Guests;
import me.norderex.norderex.views.users.UserViewListener;

public class UsersActivity extends BaseActivity implements UserViewListener {

	/**
	 * Values of the "type" extra; each selects one adapter, one request and one callback path.
	 */
	public static final int ACTION_SHOW_LIKES = 0;
	public static final int ACTION_SHOW_GUESTS = 1;
	public static final int ACTION_SHOW_FRIENDS = 2;
	public static final int ACTION_SHOW_FOLLOWERS = 3;
	public static final int ACTION_SHOW_FOLLOWINGS = 4;

	// Default value for missing intent extras.
	private static final int NO_ID = -5500;

	@Bind(R.id.users_refresh) SwipeRefreshLayout mRefreshLayout;
	@Bind(R.id.users_loading) ProgressBar mLoadingProgressBar;
	@Bind(R.id.users_list) RecyclerView mList;
	@Bind(R.id.users_toolbar) Toolbar mToolbar;

	private int mAction;
	/**
	 * Lowest id the server reported in its last page; loadOlderFeed compares it with the lowest id
	 * held locally to decide whether more pages exist.
	 */
	private long mMinId;
	private long mUserId;
	private long mMarkerId;

	private Marker mMarker;
	private User mUser;

	private LinearLayoutManager mManager;

	private UserFollowersAdapter mFollowersAdapter;
	private UserFollowingsAdapter mFollowingsAdapter;
	private UserFriendsAdapter mFriendsAdapter;
	private UserGuestsAdapter mGuestsAdapter;
	private UserFollowersAdapter mLikersAdapter;

	/**
	 * Running sum of vertical scroll deltas, so zero means the list is back at its top.
	 */
	private int mRecyclerOverScroll = 0;

	private List<MarkerLike> mLikes = new ArrayList<>();
	private List<Guest> mGuests = new ArrayList<>();
	/**
	 * Followers and followings use this list too; a screen shows only one action, so the kinds
	 * never mix.
	 */
	private List<Friend> mFriends = new ArrayList<>();

	/**
	 * Users looked up from the database for the likers list, in the order the DAO returns them.
	 */
	private List<User> usersForDisplay = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users);
		// Must run before any use of the bound views below.
		ButterKnife.bind(this);
		mAction = getIntent().getIntExtra("type", NO_ID);
		if (mAction == NO_ID) {
			finish();
		} else {
			mUserId = getIntent().getLongExtra("user_id", NO_ID);
			mMarkerId = getIntent().getLongExtra("marker_id", NO_ID);
			// Either id is enough; both missing leaves nothing to show.
			if (mUserId == NO_ID && mMarkerId == NO_ID) {
				finish();
			} else {
				int titleResId = 0;
				switch (mAction) {
					case ACTION_SHOW_GUESTS:
						titleResId = R.string.users_guests;
						break;
					case ACTION_SHOW_FRIENDS:
						titleResId = R.string.users_friends;
						break;
					case ACTION_SHOW_FOLLOWERS:
						titleResId = R.string.users_followers;
						break;
					case ACTION_SHOW_FOLLOWINGS:
						titleResId = R.string.users_followings;
						break;
				}

				// Likes have no title, so titleResId stays 0 and the toolbar keeps its default.
				if (titleResId > 0) {
					mToolbar.setTitle(getString(titleResId));
				}
				mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
				mToolbar.setNavigationOnClickListener(finishClick());
				// prepareData must come first because loadData passes mUser and mMarker to the
				// requests.
				prepareData();
				loadData();
				mRefreshLayout.setColorSchemeResources(R.color.main_feeds, R.color.main_friends, R.color.main_messages, R.color.main_map, R.color.main_settings);
				mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData();
					}
				});
				mRefreshLayout.setEnabled(true);
				mManager = new LinearLayoutManager(this);
				mList.setLayoutManager(mManager);
				mList.addOnScrollListener(new RecyclerView.OnScrollListener() {

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						// Pull-to-refresh works only at the top. For example, scrolling down 120
						// and back up 120 brings the sum to 0, which enables it again.
						mRecyclerOverScroll = mRecyclerOverScroll + dy;
						mRefreshLayout.setEnabled(mRecyclerOverScroll == 0);
					}

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						final int lastItem = mManager.findLastVisibleItemPosition();
						int count = 0;
						// Likes have no case here, so count stays 0 for that action.
						switch (mAction) {
							case ACTION_SHOW_GUESTS:
								count = mGuestsAdapter.getItemCount();
								break;
							case ACTION_SHOW_FRIENDS:
								count = mFriendsAdapter.getItemCount();
								break;
							case ACTION_SHOW_FOLLOWERS:
								count = mFollowersAdapter.getItemCount();
								break;
							case ACTION_SHOW_FOLLOWINGS:
								count = mFollowingsAdapter.getItemCount();
								break;
						}

						// Only a scroll that settles on the final row asks for the next older
						// page.
						if (lastItem == (count - 1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
							loadOlderFeed();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Adds this activity as a listener only while it is in the foreground; onPause removes it
		// from the same three clients.
		MarkersClient.getInstance().addListener(this);
		UserClient.getInstance().addListener(this);
		GlobalClient.getInstance().addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MarkersClient.getInstance().removeListener(this);
		UserClient.getInstance().removeListener(this);
		GlobalClient.getInstance().removeListener(this);
	}

	@Override
	public void onMarkerLikersListed(List<MarkerLike> markerLikes, long minId) {
		super.onMarkerLikersListed(markerLikes, minId);
		mRefreshLayout.setRefreshing(false);
		mLikes.addAll(markerLikes);
		List<Long> userIds = new ArrayList<>();
		for (MarkerLike like : mLikes) {
			userIds.add(like.getUserId());
		}
		try {
			usersForDisplay = DB.getUserDao().getUsersById(userIds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLikersAdapter.setUsers(usersForDisplay);
	}

	/**
	 * A marker id takes precedence. When both extras are set, only mMarker is loaded and mUser
	 * stays null.
	 */
	private void prepareData() {
		try {
			if (mMarkerId != NO_ID) {
				mMarker = DB.getMarkerDao().getMarkerById(mMarkerId);
			} else if (mUserId != NO_ID) {
				mUser = DB.getUserDao().getUserById(mUserId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs again on every refresh. Each run installs a new adapter and sends the first-page
	 * request; the data lists built up by the callbacks are kept.
	 */
	private void loadData() {
		switch (mAction) {
			case ACTION_SHOW_LIKES:
				mLikersAdapter = new UserFollowersAdapter(this, this);
				mList.setAdapter(mLikersAdapter);
				loadLikes();
				break;
			case ACTION_SHOW_GUESTS:
				mGuestsAdapter = new UserGuestsAdapter(this, this);
				mList.setAdapter(mGuestsAdapter);
				UserClient.getInstance().showNewGuests(mUser);
				break;
			case ACTION_SHOW_FRIENDS:
				mFriendsAdapter = new UserFriendsAdapter(this, this);
				mList.setAdapter(mFriendsAdapter);
				UserClient.getInstance().showFriends(mUser);
				break;
			case ACTION_SHOW_FOLLOWERS:
				mFollowersAdapter = new UserFollowersAdapter(this, this);
				mList.setAdapter(mFollowersAdapter);
				UserClient.getInstance().showNewFollowers(mUser);
				break;
			case ACTION_SHOW_FOLLOWINGS:
				mFollowingsAdapter = new UserFollowingsAdapter(this, this);
				mList.setAdapter(mFollowingsAdapter);
				UserClient.getInstance().showNewFollowings(mUser);
				break;
		}
	}

	/**
	 * Shows the likes stored locally at once, with minId 0, and then asks the server for newer
	 * likers of the same marker.
	 */
	private void loadLikes() {
		try {
			final MarkerLikeDao markerLikeDao = DB.getMarkerLikeDao();
			final List<MarkerLike> markersLikes = markerLikeDao.getLikesByMarker(mMarker);
			onMarkerLikersListed(markersLikes, 0);
			MarkersClient.getInstance().getNewLikers(mMarker);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUserGuestsListed(List<Guest> guests, long minId) {
		mRefreshLayout.setRefreshing(false);
		mMinId = minId;
		mGuests = Guests.getGuestsListAppended(mGuests, guests);
		mGuestsAdapter.setData(mUser, mGuests);
	}

	@Override
	public void onUserFriendsListed(List<Friend> friends) {
		mRefreshLayout.setRefreshing(false);
		mFriends = Friends.getFriendsListAppended(mFriends, friends);
		mFriendsAdapter.setData(mUser, mFriends);
	}

	@Override
	public void onUserFollowersListed(List<Friend> followers, long minId) {
		mRefreshLayout.setRefreshing(false);
		mMinId = minId;
		mFriends = Friends.getFriendsListAppended(mFriends, followers);
		mFollowersAdapter.setData(mUser, mFriends);
	}

	@Override
	public void onUserFollowingsListed(List<Friend> followings, long minId) {
		mRefreshLayout.setRefreshing(false);
		mMinId = minId;
		mFriends = Friends.getFriendsListAppended(mFriends, followings);
		mFollowingsAdapter.setData(mUser, mFriends);
	}

	/**
	 * Asks for older entries starting at the smallest id held locally, and only while the server's
	 * minimum is lower still. For example, with mMinId 10 and a local minimum of 42, it requests
	 * entries older than 42. Once the local minimum reaches 10, requests stop. Friends and likes
	 * are not paged here.
	 */
	private void loadOlderFeed() {
		long minId;
		switch (mAction) {
			case ACTION_SHOW_GUESTS:
				minId = Guests.getMinGuestId(mGuests);
				if (mMinId < minId) {
					UserClient.getInstance().showOldGuests(mUser, minId);
				}
				break;
			case ACTION_SHOW_FOLLOWERS:
				minId = Friends.getMinFriendId(mFriends);
				if (mMinId < minId) {
					UserClient.getInstance().showOldFollowers(mUser, minId);
				}
				break;
			case ACTION_SHOW_FOLLOWINGS:
				minId = Friends.getMinFriendId(mFriends);
				if (mMinId < minId) {
					UserClient.getInstance().showOldFollowings(mUser, minId);
				}
				break;
		}
	}

	@Override
	public void userViewClicked(User user) {
		final Intent i = new Intent(this, ProfileActivity.class);
		i.putExtra("id", user.getId());
		startActivity(i);
	}
}
