package me.norderex.norderex.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Badge;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

public class NavigationDrawerFragment extends BaseFragment {
  
  public static final String FRAGMENT_KEY   = "fragment_key";
  public static final int    FRAGMENT_FEEDS = 2;
  
  @Bind(R.id.drawer_photo)  CircleImageView mPhoto;
  @Bind(R.id.drawer_name)   TextView        mName;
  
  @Bind(R.id.drawer_feeds_button)       ToggleButton mFeeds;
  @Bind(R.id.drawer_likes_button)       ToggleButton mLikes;
  @Bind(R.id.drawer_map_button)         ToggleButton mMap;
  @Bind(R.id.drawer_messages_button)    ToggleButton mMessages;
  @Bind(R.id.drawer_discussions_button) ToggleButton mDiscussions;
  @Bind(R.id.drawer_friends_button)     ToggleButton mFriends;
  @Bind(R.id.drawer_settings_button)    ToggleButton mSettings;
  
  @Bind(R.id.drawer_likes_count)       TextView mLikesCount;
  @Bind(R.id.drawer_messages_count)    TextView mMessagesCount;
  @Bind(R.id.drawer_discussions_count) TextView mDiscussionsCount;
  @Bind(R.id.drawer_friends_count)     TextView mFriendsCount;
  
  public static final int FRAGMENT_PROFILE  = 1;
  public static final int FRAGMENT_LIKES    = 3;
  public static final int FRAGMENT_MAP      = 4;
  public static final int FRAGMENT_MESSAGES = 5;
  public static final int FRAGMENT_DISCUSSIONS = 6;
  public static final int FRAGMENT_FRIENDS    = 7;
  public static final int FRAGMENT_SETTINGS = 8;
  
  private View                mFragmentContainerView;
  private DrawerLayout        mDrawerLayout;
  private View                mDrawerView;
  public  ActionBarDrawerToggle mDrawerToggle;
  private boolean isItemSelected          = false;
  private int mCurrentSelectedPosition = 0;
  private NavigationDrawerListener mListener;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mDrawerView = inflater.inflate(R.layout.fragment_drawer, container, false);
    ButterKnife.bind(this, mDrawerView);
    
    onCurrentUserUpdated();
    onUserBadgeReceived();
    
    setChecked(R.id.drawer_map_button);
    
    return mDrawerView;
  }
  
  @OnClick(R.id.drawer_photo)
  public void profileClick() {
    selectItem(FRAGMENT_PROFILE);
    setChecked(R.id.drawer_photo);
  }
  
  @OnClick(R.id.drawer_feeds_button)
  public void feedsClick() {
    selectItem(FRAGMENT_FEEDS);
    setChecked(R.id.drawer_feeds_button);
  }
  
  @OnClick(R.id.drawer_likes_button)
  public void likesClick() {
    selectItem(FRAGMENT_LIKES);
    setChecked(R.id.drawer_likes_button);
  }
  
  @OnClick(R.id.drawer_map_button)
  public void mapClick() {
    selectItem(FRAGMENT_MAP);
    setChecked(R.id.drawer_map_button);
  }
  
  @OnClick(R.id.drawer_messages_button)
  public void messagesClick() {
    selectItem(FRAGMENT_MESSAGES);
    setChecked(R.id.drawer_messages_button);
  }
  
  @OnClick(R.id.drawer_discussions_button)
  public void discussionsClick() {
    selectItem(FRAGMENT_DISCUSSIONS);
    setChecked(R.id.drawer_discussions_button);
  }
  
  @OnClick(R.id.drawer_friends_button)
  public void friendsClick() {
    selectItem(FRAGMENT_FRIENDS);
    setChecked(R.id.drawer_friends_button);
  }
  
  @OnClick(R.id.drawer_settings_button)
  public void settingsClick() {
    selectItem(FRAGMENT_SETTINGS);
    setChecked(R.id.drawer_settings_button);
  }
  
  private void setChecked(int id) {
    mFeeds.setChecked(mFeeds.getId() == id);
    mLikes.setChecked(mLikes.getId() == id);
    mMap.setChecked(mMap.getId() == id);
    mMessages.setChecked(mMessages.getId() == id);
    mDiscussions.setChecked(mDiscussions.getId() == id);
    mFriends.setChecked(mFriends.getId() == id);
    mSettings.setChecked(mSettings.getId() == id);
  }
  
  public void setUp(int fragmentId, int drawerLayoutId, Toolbar toolbar) {
    mFragmentContainerView = getActivity().findViewById(fragmentId);
    mDrawerLayout = (DrawerLayout) getActivity().findViewById(drawerLayoutId);
    mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                                              toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (mListener != null) {
          if (NavigationDrawerFragment.this.isItemSelected) {
            mListener.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
            NavigationDrawerFragment.this.isItemSelected = false;
          }
        }
        if (NavigationDrawerFragment.this.isAdded()) { getActivity().invalidateOptionsMenu(); }
      }
      
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (drawerView == null) {
          Log.e("", "drawerView is null");
        } else {
          if (NavigationDrawerFragment.this.isAdded()) { getActivity().invalidateOptionsMenu(); }
        }
      }
      
      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, 0);
      }
    };
    mDrawerLayout.setDrawerListener(mDrawerToggle);
    mDrawerToggle.syncState();
  }
  
  private void selectItem(int position) {
    isItemSelected = true;
    mCurrentSelectedPosition = position;
    if (mDrawerLayout != null) { mDrawerLayout.closeDrawer(mFragmentContainerView); }
    else if (mListener != null) {
      mListener.onNavigationDrawerItemSelected(position);
    }
  }
  
  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
    try { mListener = (NavigationDrawerListener) context; }
    catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mDrawerToggle.onConfigurationChanged(newConfig);
  }
  
  public interface NavigationDrawerListener {
    void onNavigationDrawerItemSelected(int position);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    UserClient.getInstance().addListener(this);
    onCurrentUserUpdated();
    onUserBadgeReceived();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    UserClient.getInstance().removeListener(this);
  }
  
  @Override
  public void onCurrentUserUpdated() {
    if (CurrentUser.getInstance().isPhotoExists()) {
      mPhoto.setImageBitmap(Images.getImage(CurrentUser.getInstance().getPhoto()));
    } else {
      mPhoto.setImageResource(R.drawable.x_default_avatar);
    }
    mName.setText(CurrentUser.getInstance().getFirstName() + " " + CurrentUser.getInstance().getLastName());
  }
  
  @Override
  public void onUserBadgeReceived() {
    mLikesCount.setText(String.valueOf(Badge.getUnseenLikes()));
    mLikesCount.setVisibility(Badge.getUnseenLikes() != 0 ? View.VISIBLE : View.GONE);
    mMessagesCount.setText(String.valueOf(Badge.getUnreadMessages()));
    mMessagesCount.setVisibility(Badge.getUnreadMessages() != 0 ? View.VISIBLE : View.GONE);
    mDiscussionsCount.setText(String.valueOf(Badge.getUnreadDiscussions()));
    mDiscussionsCount.setVisibility(Badge.getUnreadDiscussions() != 0 ? View.VISIBLE : View.GONE);
    mFriendsCount.setText(String.valueOf(Badge.getIncomingRequests()));
    mFriendsCount.setVisibility(Badge.getIncomingRequests() != 0 ? View.VISIBLE : View.GONE);
  }
  
}
