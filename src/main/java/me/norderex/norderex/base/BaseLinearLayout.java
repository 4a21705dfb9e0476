/*
 * LinearLayout base that implements the same socket client listener interfaces with an empty body
 * for every callback. A custom view can therefore act as a listener and override only the events
 * it handles. Unlike the activity and fragment bases, it holds no progress dialog and no state of
 * its own. Its three constructors pass their arguments straight to the matching LinearLayout
 * constructors.
 */
package me.norderex.norderex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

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

public abstract class BaseLinearLayout extends LinearLayout implements UserClient.UserClientListener, MarkersClient.MarkersClientListener, FriendsClient.FriendsClientListener,
        ChatClient.ChatClientListener, AttachmentClient.AttachmentClientListener, SupportClient.SupportClientListener, ServerClient.RequestWriteCallback {

    /**
     * The marker callbacks here are empty defaults, and so is every other listener method in this
     * class. They appear in a different order than in the activity and fragment bases, but the set
     * of callbacks is the same.
     */
    @Override
    public void onMarkerPut(Marker marker) {

    }

    @Override
    public void onMarkerDeleted(Marker marker) {

    }

    /**
     * The friend, follower, following and guest listings are ignored by default. The paged
     * variants hand minId only to a subclass that overrides them.
     */
    @Override
    public void onUserFriendsListed(List<Friend> friends) {

    }

    @Override
    public void onUserFollowersListed(List<Friend> friends, long minId) {

    }

    @Override
    public void onUserFollowingsListed(List<Friend> friends, long minId) {

    }

    @Override
    public void onUserGuestsListed(List<Guest> guests, long minId) {

    }

    @Override
    public void onOriginalPhotoDownload(long uid, String hash) {

    }

    /**
     * The password recovery steps each have an empty hook. A view that takes part in recovery
     * overrides only the steps it shows.
     */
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

    @Override
    public void onNearbyMarkersListed(List<Marker> markers, long minId, List<Marker> businessMarkers) {

    }

    @Override
    public void onUserMarkersListed(List<Marker> markers, User user) {

    }

    @Override
    public void onLikesListed(List<MarkerLike> markerLikes, long minId) {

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

    /**
     * Abuse reports on a user are ignored unless a subclass overrides this.
     */
    @Override
    public void onUserAbused(User user) {
    }

    /**
     * The support ticket callbacks do nothing here. A support view overrides the ticket, message
     * or topic events it renders.
     */
    @Override
    public void onSupportTicketAdd(SupportTicket ticket, SupportMessage supportMessage) {

    }

    @Override
    public void onSupportTicketsListed(List<SupportTicket> supportTickets, List<SupportMessage> messages) {

    }

    @Override
    public void onSupportMessageAdd(SupportMessage supportMessage) {

    }

    @Override
    public void onSupportMessageListed(SupportTicket ticket, List<SupportMessage> messages) {

    }

    @Override
    public void onSupportTopicsReceived(List<SupportTopic> topics) {

    }

    @Override
    public void onUserSettingsError() {

    }

    /**
     * Receiving a push token is ignored by default. A view that must store or send the token
     * overrides this.
     */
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
    public void onClientSettings() {

    }

    /**
     * Two-argument constructor, which the layout inflater calls when this view is declared in XML.
     * The attributes go straight to LinearLayout.
     */
    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor taking a default style attribute. It is passed to LinearLayout unchanged.
     */
    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor for creating the view from code, with no XML attributes.
     */
    public BaseLinearLayout(Context context) {
        super(context);
    }

    /**
     * These are the ServerClient.RequestWriteCallback hooks. Progress and failures are both
     * ignored by default, so a failed write is silent unless onWriteFailed is overridden.
     */
    @Override
    public void onWriteProgressChanged(double progress) {
    }

    @Override
    public void onWriteFailed(Exception ex) {

    }

    @Override
    public void attachmentLoaded(Attachment attachment) {

    }

    /**
     * The friend request, add, remove, state and search callbacks do nothing unless a subclass
     * overrides them.
     */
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

    /**
     * The session callbacks are empty. A view that shows signed-in state overrides the ones it
     * needs.
     */
    @Override
    public void onUserSignIn(long uid) {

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
    public void onUsersCheck(Map<String, Long> users) {

    }

    @Override
    public void onPhotoUpload(String hash) {

    }

    @Override
    public void onPhotoDownload(long uid, String hash) {

    }

    @Override
    public void onCurrentUserUpdated() {

    }

    /**
     * The black list callbacks for remove, show and add are empty defaults, each keyed by the user
     * id it receives.
     */
    @Override
    public void onBlackListRemove(long uid) {

    }

    @Override
    public void onBlackListShow(List<BlackList> blackList) {

    }

    @Override
    public void onBlackListAdd(long uid) {

    }

    /**
     * Client errors are dropped by default. A view that must show the error code or message to the
     * user has to override this.
     */
    @Override
    public void onClientError(String code, String message) {

    }

    /**
     * The chat callbacks begin here. In this class the typing callback names its user parameter
     * initiator; it receives the same User argument as in the other bases.
     */
    @Override
    public void onChatMessageTyping(Chat chat, User initiator) {

    }

    @Override
    public void onChatsListed(List<Chat> chats, boolean markersOnly) {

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
    public void onChatParticipantAdded(Chat chat, List<User> users) {

    }

    @Override
    public void onChatParticipantRemoved(Chat chat, List<User> users) {

    }

    @Override
    public void onChatParticipantBanned(Chat chat, User user) {

    }

    @Override
    public void onChatMessagesListed(long chatId, List<ChatMessage> messages) {

    }

    /**
     * Added, removed and read messages arrive through separate callbacks. A chat view overrides
     * each one it must apply to its list.
     */
    @Override
    public void onChatMessagesAdded(long chatId, List<ChatMessage> messages) {

    }

    @Override
    public void onChatMessageRemoved(long messageId) {

    }

    @Override
    public void onChatMessagesRead(long chatId, List<ChatMessage> messages) {

    }

    /**
     * Location updates are ignored unless a subclass overrides this method.
     */
    @Override
    public void onUserLocationUpdated(double latitude, double longitude) {

    }
}
