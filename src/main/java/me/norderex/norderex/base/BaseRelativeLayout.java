/*
 * Gives a RelativeLayout-based view a do-nothing implementation of every callback from the user,
 * markers, friends, chat, attachment and support socket clients, plus the request-write callback.
 * Each override here has an empty body. A concrete subclass can register itself with whichever
 * clients it needs and override only the events it reacts to; any event it leaves alone is
 * silently dropped. The three constructors only forward to RelativeLayout, so the view can be
 * inflated from XML or created in code without extra setup.
 */
package me.norderex.norderex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Map;

import me.norderex.norderex.entity.Attachment;
import me.norderex.norderex.entity.BlackList;
import me.norderex.norderex.entity.Chat;
import me.norderex.norderex.entity.ChatMessage;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.Guest;
import me.norderex.norderex.entity.Marker;
import me.norderex.norderex.entity.MarkerLike;
import me.norderex.norderex.entity.SupportMessage;
import me.norderex.norderex.entity.SupportTicket;
import me.norderex.norderex.entity.SupportTopic;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.socket.AttachmentClient;
import me.norderex.norderex.socket.ChatClient;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.MarkersClient;
import me.norderex.norderex.socket.ServerClient;
import me.norderex.norderex.socket.SupportClient;
import me.norderex.norderex.socket.UserClient;

/**
 * Abstract although it declares no abstract method, so it can only serve as a base for concrete
 * views. If any of the implemented listener interfaces gains a method, it needs a matching empty
 * override here, or every subclass would have to supply one itself.
 */
public abstract class BaseRelativeLayout extends RelativeLayout implements
        UserClient.UserClientListener, MarkersClient.MarkersClientListener, FriendsClient.FriendsClientListener,
        ChatClient.ChatClientListener, AttachmentClient.AttachmentClientListener, SupportClient.SupportClientListener,
        ServerClient.RequestWriteCallback {

    /**
     * Empty default; a subclass that must react when client settings arrive has to override this.
     */
    @Override
    public void onClientSettings() {
    }

    /**
     * Receives write progress for an outgoing request; the empty default ignores it, so any
     * progress display has to be wired up in a subclass.
     */
    @Override
    public void onWriteProgressChanged(double progress) {
    }

    /**
     * Write failures are swallowed here by default, so a subclass that sends data should override
     * this to surface the exception.
     */
    @Override
    public void onWriteFailed(Exception e) {
    }

    /**
     * Constructor used when the view is inflated from XML; it only passes the attributes through.
     */
    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets a subclass apply a default style attribute when inflated.
     */
    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor for creating the view from code without XML attributes.
     */
    public BaseRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public void attachmentLoaded(Attachment att) {
    }

    @Override
    public void onFriendsConfirmed(List<Friend> friends) {
    }

    @Override
    public void onFriendsRequests(List<Friend> friends) {
    }

    @Override
    public void onFriendsAdd(Friend friend) {
    }

    @Override
    public void onFriendsRemove(long id) {
    }

    @Override
    public void onFriendsChangeState(Friend friend) {
    }

    @Override
    public void onFriendsSearch(List<User> users) {
    }

    @Override
    public void onUserFriendsListed(List<Friend> friends) {
    }

    @Override
    public void onUserSignIn(long id) {
    }

    @Override
    public void onUserSignOut() {
    }

    @Override
    public void onUserSignUp() {
    }

    @Override
    public void onUserProfileShow(List<User> users) {
    }

    @Override
    public void onUserProfileEdit(User user) {
    }

    @Override
    public void onUserFollowersListed(List<Friend> followers, long minId) {
    }

    @Override
    public void onUserFollowingsListed(List<Friend> followings, long minId) {
    }

    @Override
    public void onUserGuestsListed(List<Guest> guests, long minId) {
    }

    @Override
    public void onUsersCheck(Map<String, Long> answer) {
    }

    @Override
    public void onPhotoUpload(String hashPhoto) {
    }

    @Override
    public void onPhotoDownload(long userId, String hashPhoto) {
    }

    @Override
    public void onOriginalPhotoDownload(long userId, String hashPhoto) {
    }

    @Override
    public void onCurrentUserUpdated() {
    }

    @Override
    public void onBlackListRemove(long userID) {
    }

    @Override
    public void onBlackListShow(List<BlackList> blacklist) {
    }

    @Override
    public void onBlackListAdd(long userID) {
    }

    /**
     * Client errors are ignored unless a subclass overrides this, so a view that issues requests
     * should handle reqType and errorText itself.
     */
    @Override
    public void onClientError(String reqType, String errorText) {
    }

    @Override
    public void onChatMessageTyping(Chat chat, User user) {
    }

    @Override
    public void onChatsListed(List<Chat> chats, boolean markerChats) {
    }

    @Override
    public void onChatCreated(Chat chat) {
    }

    @Override
    public void onChatTitleChanged(Chat chat) {
    }

    @Override
    public void onChatDeleted(Chat chat) {
    }

    @Override
    public void onChatParticipantAdded(Chat chat, List<User> participants) {
    }

    @Override
    public void onChatParticipantRemoved(Chat chat, List<User> participants) {
    }

    @Override
    public void onChatParticipantBanned(Chat chat, User user) {
    }

    @Override
    public void onChatMessagesListed(long chatId, List<ChatMessage> messages) {
    }

    @Override
    public void onChatMessagesAdded(long chatId, List<ChatMessage> messages) {
    }

    @Override
    public void onChatMessageRemoved(long messageId) {
    }

    @Override
    public void onChatMessagesRead(long chatId, List<ChatMessage> messages) {
    }

    @Override
    public void onUserSettingsError() {
    }

    @Override
    public void onGCMTokenReceived(String token) {
    }

    @Override
    public void onUserSettingsReceived() {
    }

    @Override
    public void onUserBadgeReceived() {
    }

    @Override
    public void onUserLocationUpdated(double lat, double lon) {
    }

    @Override
    public void onMarkerPut(Marker marker) {
    }

    @Override
    public void onPasswordRecoveryCodeRequested() {
    }

    @Override
    public void onPasswordRecoveryCodeTested(String code) {
    }

    @Override
    public void onPasswordRecoveryCodeConsumed(String code) {
    }

    @Override
    public void onMarkersListed(List<Marker> markers) {
    }

    @Override
    public void onFriendsMarkersListed(List<Marker> markers, long minId) {
    }

    /**
     * Nearby markers arrive together with a separate businessMarkers list and a minId; the default
     * ignores all three arguments.
     */
    @Override
    public void onNearbyMarkersListed(List<Marker> markers, long minId, List<Marker> businessMarkers) {
    }

    @Override
    public void onUserMarkersListed(List<Marker> markers, User user) {
    }

    @Override
    public void onLikesListed(List<MarkerLike> likes, long minId) {
    }

    @Override
    public void onMarkerGot(Marker marker) {
    }

    @Override
    public void onMarkerPhotoLoaded(Marker marker) {
    }

    @Override
    public void onMarkerLiked(Marker marker) {
    }

    @Override
    public void onMarkerUnliked(Marker marker) {
    }

    @Override
    public void onMarkerDeleted(Marker marker) {
    }

    @Override
    public void onMarkerPaid(Marker marker) {
    }

    @Override
    public void onMarkerLikersListed(List<MarkerLike> markerLikes, long minId) {
    }

    @Override
    public void onMarkerAbused(Marker marker) {
    }

    @Override
    public void onCurrentUserAuthorize() {
    }

    @Override
    public void onUserAbused(User abused) {
    }

    @Override
    public void onSupportTicketAdd(SupportTicket ticket, SupportMessage message) {
    }

    @Override
    public void onSupportTicketsListed(List<SupportTicket> tickets, List<SupportMessage> messages) {
    }

    @Override
    public void onSupportMessageAdd(SupportMessage message) {
    }

    @Override
    public void onSupportMessageListed(SupportTicket ticket, List<SupportMessage> messages) {
    }

    @Override
    public void onSupportTopicsReceived(List<SupportTopic> topics) {
    }
}
