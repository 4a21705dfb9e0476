/*
 * Base fragment with the same shared progress dialog and empty socket client listener callbacks as
 * the activity base. It also offers three no-op hooks that subclasses may override: a search
 * filter, a floating button click and a type query. The dialog is created in onCreateView rather
 * than at construction, because it is built from getActivity(), which needs the fragment to be
 * attached. Both showDialog overloads use that dialog, and the two-argument form delegates to the
 * one-argument form before setting the label.
 */
package me.norderex.norderex.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import me.norderex.norderex.dialogs.ProgressDialog;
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

public abstract class BaseFragment  extends Fragment implements UserClient.UserClientListener, MarkersClient.MarkersClientListener, FriendsClient.FriendsClientListener,
        ChatClient.ChatClientListener, AttachmentClient.AttachmentClientListener, SupportClient.SupportClientListener, ServerClient.RequestWriteCallback {

    /**
     * Null until onCreateView runs, and replaced with a new dialog each time onCreateView runs
     * again. showDialog must therefore only be called after the view has been created.
     */
    private ProgressDialog mProgressDialog;

    /**
     * No-op by default. A fragment that filters the content it shows overrides this to receive the
     * filter string.
     */
    public void setSearchFilter(String filter){

    }

    /**
     * No-op by default. A fragment that acts on the floating button overrides this.
     */
    public void fabClick(){

    }

    /**
     * By default this returns the empty string. Subclasses override it to return their own type
     * identifier.
     */
    public String getFragmentType(){
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog is built with the host activity as its context, so the fragment must be
        // attached at this point. A subclass that overrides onCreateView must call super, or the
        // dialog is never created.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        return super.onCreateView(inflater, container,
                savedInstanceState);
    }

    /**
     * Shows or hides the dialog created in onCreateView. A show resets the label to the empty
     * string first, so an earlier label never carries over into a plain show.
     */
    protected void showDialog(boolean show){
        if(show){
            mProgressDialog.setText("");
            mProgressDialog.show();
        }
        else{
            // Dismissing keeps the current label. The next show clears it.
            mProgressDialog.dismiss();
        }
    }

    /**
     * The text is set even when hiding. It is set after the show, which clears the label.
     */
    protected void showDialog(boolean show, String text){
        // Worked trace: showDialog(true, "Loading") clears the label, shows the dialog, then sets
        // "Loading". showDialog(false, "Loading") dismisses the dialog and then sets "Loading" on
        // it anyway.
        showDialog(show);
        mProgressDialog.setText(text);
    }
    /**
     * The chat callbacks begin here. Each listener method in this class has an empty body, so
     * overriding one does not require a call to super.
     */
    @Override
    public void onChatMessageTyping(Chat chat, User user) {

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
     * The marker callbacks are empty defaults. Values such as minId and businessMarkers reach only
     * the subclasses that override the matching listing method.
     */
    @Override
    public void onMarkerPut(Marker marker) {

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
    public void onMarkerDeleted(Marker marker) {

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
     * The support ticket, message and topic callbacks do nothing unless a support fragment
     * overrides them.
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
     * Location updates are ignored here. A map fragment would override this to move its view.
     */
    @Override
    public void onUserLocationUpdated(double latitude, double longitude) {

    }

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
     * These are the ServerClient.RequestWriteCallback hooks. Progress and failures are both
     * ignored by default, so a failed write shows nothing unless onWriteFailed is overridden.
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
     * The sign-in, sign-out and sign-up callbacks are empty. A fragment that must react to a
     * session change overrides the relevant one.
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

    @Override
    public void onBlackListShow(List<BlackList> result) {

    }

    @Override
    public void onBlackListAdd(long uid) {

    }

    @Override
    public void onBlackListRemove(long uid) {

    }

    @Override
    public void onUserAbused(User user) {
    }

    @Override
    public void onOriginalPhotoDownload(long uid, String hash) {

    }

    /**
     * The three password recovery steps (request, test, consume) each have their own empty hook,
     * so a fragment overrides only the steps it drives.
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

    /**
     * Client errors are dropped by default. A fragment that must show the error code or message to
     * the user has to override this.
     */
    @Override
    public void onClientError(String code, String message) {

    }
}
