/*
 * Abstract base listener for the socket clients. It overrides the friends, markers, user, chat,
 * attachment and support listener callbacks and the server write callback, each with an empty
 * body. A subclass extends it and overrides only the events it reacts to; every other event
 * delivered to it is silently dropped. No method here is abstract, so a subclass compiles without
 * overriding anything, and a forgotten override shows up only as an event that has no effect.
 */
package me.norderex.norderex.base;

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
 * When a method is added to one of these listener interfaces, an empty override here keeps every
 * subclass compiling; without it, each concrete subclass must implement the new method.
 */
public abstract class Base implements
        FriendsClient.FriendsClientListener,
        MarkersClient.MarkersClientListener,
        UserClient.UserClientListener,
        ChatClient.ChatClientListener,
        AttachmentClient.AttachmentClientListener,
        SupportClient.SupportClientListener,
        ServerClient.RequestWriteCallback {

    /**
     * Marker callbacks from here on do nothing unless overridden; list callbacks receive the lists
     * and discard them.
     */
    @Override
    public void onMarkerDeleted(Marker marker) {

    }

    @Override
    public void onUserFriendsListed(List<Friend> friends) {}

    @Override
    public void onUserFollowersListed(List<Friend> friends, long minId) {}

    @Override
    public void onUserFollowingsListed(List<Friend> friends, long minId) {}

    @Override
    public void onUserGuestsListed(List<Guest> guests, long minId) {}

    @Override
    public void onOriginalPhotoDownload(long id, String hashPhoto) {}

    @Override
    public void onPasswordRecoveryCodeRequested() {}

    @Override
    public void onPasswordRecoveryCodeTested(String code) {}

    @Override
    public void onPasswordRecoveryCodeConsumed(String code) {}

    @Override
    public void onMarkerPut(Marker marker) {}

    @Override
    public void onMarkersListed(List<Marker> markers) {}

    @Override
    public void onFriendsMarkersListed(List<Marker> markers, long minId) {

    }

    /**
     * The nearby callback carries promoMarkers as a list separate from markers, so an override
     * that shows both must merge them itself.
     */
    @Override
    public void onNearbyMarkersListed(List<Marker> markers, long minId, List<Marker> promoMarkers) {

    }

    @Override
    public void onUserMarkersListed(List<Marker> markers, User user) {}

    @Override
    public void onLikesListed(List<MarkerLike> likes, long minId) {}

    @Override
    public void onMarkerGot(Marker marker) {}

    @Override
    public void onMarkerPhotoLoaded(Marker marker) {}

    @Override
    public void onMarkerLiked(Marker marker) {}

    @Override
    public void onMarkerUnliked(Marker marker) {}

    @Override
    public void onMarkerPaid(Marker marker) {}

    @Override
    public void onMarkerLikersListed(List<MarkerLike> likes, long minId) {}

    @Override
    public void onMarkerAbused(Marker marker) {}

    @Override
    public void attachmentLoaded(Attachment attachment) {}

    @Override
    public void onChatsListed(List<Chat> chats, boolean markersOnly) {}

    @Override
    public void onChatCreated(Chat chat) {}

    @Override
    public void onChatTitleChanged(Chat chat) {}

    @Override
    public void onChatDeleted(Chat chat) {}

    @Override
    public void onChatParticipantAdded(Chat chat, List<User> participants) {}

    @Override
    public void onChatParticipantRemoved(Chat chat, List<User> participants) {}

    @Override
    public void onChatParticipantBanned(Chat chat, User participant) {}

    /**
     * Chat message callbacks identify the chat by chatId only, and a removal by messageId alone;
     * the defaults ignore all of them.
     */
    @Override
    public void onChatMessagesListed(long chatId, List<ChatMessage> messages) {}

    @Override
    public void onChatMessagesRead(long chatId, List<ChatMessage> messages) {}

    @Override
    public void onChatMessagesAdded(long chatId, List<ChatMessage> messages) {}

    @Override
    public void onChatMessageRemoved(long messageId) {}

    @Override
    public void onChatMessageTyping(Chat chat, User participant) {}

    /**
     * Friend and black-list callbacks below are no-ops; removals pass only the id, not the entity.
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
    public void onFriendsSearch(List<User> friends) {

    }

    @Override
    public void onBlackListShow(List<BlackList> blackList) {

    }

    @Override
    public void onBlackListAdd(long id) {

    }

    @Override
    public void onBlackListRemove(long id) {

    }

    /**
     * Upload progress from ServerClient's write callback is dropped here, so a subclass that shows
     * progress must override this.
     */
    @Override
    public void onWriteProgressChanged(double percent) {

    }

    /**
     * A failed write is swallowed: the exception is neither logged nor rethrown unless a subclass
     * overrides this.
     */
    @Override
    public void onWriteFailed(Exception ex) {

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

    /**
     * Sign-in, sign-up and sign-out notifications are ignored by default; a screen that navigates
     * on them must override the relevant one.
     */
    @Override
    public void onUserSignIn(long id) {

    }

    @Override
    public void onUserSignUp() {

    }

    @Override
    public void onUserSignOut() {

    }

    @Override
    public void onUserAbused(User user) {

    }

    @Override
    public void onUserProfileShow(List<User> users) {

    }

    @Override
    public void onUserProfileEdit(User user) {

    }

    @Override
    public void onUsersCheck(Map<String, Long> validUsers) {

    }

    /**
     * onPhotoUpload and onPhotoDownload hand over photo hashes that are discarded unless a
     * subclass keeps them.
     */
    @Override
    public void onPhotoUpload(String hash) {

    }

    @Override
    public void onPhotoDownload(long id, String hash) {

    }

    @Override
    public void onCurrentUserUpdated() {

    }

    @Override
    public void onCurrentUserAuthorize() {

    }

    @Override
    public void onUserLocationUpdated(double lat, double lon) {

    }

    @Override
    public void onUserBadgeReceived() {

    }

    @Override
    public void onUserSettingsReceived() {

    }

    @Override
    public void onUserSettingsError() {

    }

    /**
     * The token is discarded unless this is overridden, so it is not stored by this class.
     */
    @Override
    public void onGCMTokenReceived(String token) {

    }

    @Override
    public void onSupportTopicsReceived(List<SupportTopic> topics) {

    }

    /**
     * Client errors, given as the request and message strings, are dropped by default, so nothing
     * reaches the user unless a subclass overrides this.
     */
    @Override
    public void onClientError(String request, String message) {

    }

    @Override
    public void onClientSettings() {

    }

}
