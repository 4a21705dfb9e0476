package me.norderex.norderex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.ui.activities.ChatCreateActivity;
import me.norderex.norderex.ui.adapters.ChatsAdapter;

public class MessagesFragment extends BaseFragment implements ChatsAdapter.ChatAdapterListener {
  
  @Bind(R.id.messages_refresh)    SwipeRefreshLayout mRefreshLayout;
  @Bind(R.id.messages_list)       RecyclerView       mList;
  @Bind(R.id.messages_list_empty) TextView           mEmptyTV;
  
  private int mRecyclerOverScroll = 0;
  private ChatsAdapter       mAdapter;
  private LinearLayoutManager mManager;
  private String mFilter        = "";
  private boolean mMarkersOnly = false;
  
  private static final String KEY_MARKERS_ONLY = "KEY_MARKERS_ONLY";
  
  public MessagesFragment() { /* Requires empty public constructor */ }
  
  public static MessagesFragment newInstance(boolean markersOnly) {
    MessagesFragment fragment = new MessagesFragment();
    /** In the arguments, so a fragment the system recreates keeps its kind of list */
    Bundle args = new Bundle();
    args.putBoolean(KEY_MARKERS_ONLY, markersOnly);
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    /** Inflating root layout */
    View view = inflater.inflate(R.layout.fragment_messages, container, false);
    
    /** Binding views with ButterKnife */
    ButterKnife.bind(this, view);
    
    mMarkersOnly = getArguments().getBoolean(KEY_MARKERS_ONLY);
    
    /** Initializing RefreshLayout */
    mRefreshLayout.setColorSchemeResources(R.color.main_feeds,
                                           R.color.main_friends,
                                           R.color.main_messages,
                                           R.color.main_map,
                                           R.color.main_settings);
    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() { ChatClient.getInstance().getChatList(mMarkersOnly); }
    });
    
    /** Initializing RefreshLayout enabled */
    mRefreshLayout.setEnabled(true);
    
    /** Initializing LinearLayoutManager */
    mManager = new LinearLayoutManager(getActivity());
    
    /** Initializing ChatsAdapter */
    mAdapter = new ChatsAdapter(getActivity(), mFilter, this, mMarkersOnly);
    
    /** Assigning Adapter to RecyclerView */
    mList.setAdapter(mAdapter);
    
    /** Assigning LayoutManager to RecyclerView */
    mList.setLayoutManager(mManager);
    
    /** Assigning OnScrollListener to handle RefreshLayout on scroll chat list */
    mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        mRecyclerOverScroll += dy;
        mRefreshLayout.setEnabled(mRecyclerOverScroll == 0);
      }
    });
    
    /** Loading user chat list */
    ChatClient.getInstance().getChatList(mMarkersOnly);
    
    return view;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    ChatClient.getInstance().addListener(this);
    UserClient.getInstance().addListener(this);
    FriendsClient.getInstance().addListener(this);
    GlobalClient.getInstance().addListener(this);
    
    Log.e("MessagesFragment", "onResume() mAdapter set filter");
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onPause() {
    super.onPause();
    ChatClient.getInstance().removeListener(this);
    UserClient.getInstance().removeListener(this);
    FriendsClient.getInstance().removeListener(this);
    GlobalClient.getInstance().removeListener(this);
  }
  
  @Override
  public void onChatFiltered(int count) {
    mEmptyTV.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
  }
  
  @Override
  public void setSearchFilter(String filter) {
    mFilter = filter;
    mAdapter.setFilter(filter);
  }
  
  @Override
  public void fabClick() {
    Intent intent = new Intent(getActivity(), ChatCreateActivity.class);
    getActivity().startActivity(intent);
  }
  
  @Override
  public void onChatTitleChanged(Chat chat) {
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onChatsListed(List<Chat> chats, boolean markersOnly) {
    if (mMarkersOnly != markersOnly) return;
    
    mEmptyTV.setVisibility(chats.size() == 0 ? View.VISIBLE : View.GONE);
    mAdapter.setFilter(mFilter);
    mRefreshLayout.setRefreshing(false);
  }
  
  @Override
  public void onChatCreated(Chat chat) {
    if (chat.isMarker() != mMarkersOnly) return;
    
    mEmptyTV.setVisibility(View.GONE);
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onChatMessagesAdded(long chatId, List<ChatMessage> messages) {
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onChatDeleted(Chat chat) {
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onChatParticipantAdded(Chat chat, List<User> users) {
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onChatParticipantRemoved(Chat chat, List<User> users) {
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onChatMessagesListed(long chatId, List<ChatMessage> messages) {
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onChatMessageRemoved(long messageId) {
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onChatMessagesRead(long chatId, List<ChatMessage> messages) {
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onUserProfileShow(List<User> users) {
    mAdapter.setFilter(mFilter);
  }
  
  @Override
  public void onPhotoDownload(long userId, String photoHash) { /* Ignore */ }
  
  @Override
  public void onCurrentUserUpdated() {
    mAdapter.setFilter(mFilter);
  }
  
}
