/*
 * Base activity that gives its subclasses one shared progress dialog and an empty body for every
 * callback of the socket client listener interfaces, so a screen overrides only the events it
 * reacts to. The dialog is built in onCreate and then used by both showDialog overloads; the
 * two-argument form calls the one-argument form and then sets the label. Each activity result is
 * passed on to the in-app helper after the framework has handled it. finishClick hands out click
 * listeners that close the activity.
 */
package me.norderex.norderex.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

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
import me.norderex.norderex.utils.InApp;

public abstract class BaseActivity extends FragmentActivity implements UserClient.UserClientListener, MarkersClient.MarkersClientListener, FriendsClient.FriendsClientListener,
        ChatClient.ChatClientListener, AttachmentClient.AttachmentClientListener, SupportClient.SupportClientListener, ServerClient.RequestWriteCallback {

    /**
     * Created in onCreate and shared by both showDialog overloads. It is null until onCreate has
     * run, so showDialog must not be called before then.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework's onCreate runs first, so the activity is set up before it is passed as
        // the dialog's context.
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
        // This setting is applied once, when the dialog is built, so every later show through
        // showDialog uses it.
        mProgressDialog.setCancelable(false);
    }

    /**
     * Shows or hides the shared dialog. A show first resets the label to the empty string, so text
     * left over from an earlier showDialog(true, text) call does not appear on a later plain show.
     */
    protected void showDialog(boolean show){
        if(show){
            mProgressDialog.setText("");
            mProgressDialog.show();
        }
        else{
            // Hiding does not touch the label. Only the next show resets it.
            mProgressDialog.dismiss();
        }
    }

    /**
     * The text is applied after the show or hide is delegated, whatever the value of show, so the
     * label cleared by a show is replaced with it.
     */
    protected void showDialog(boolean show, String text){
        // Worked trace: showDialog(true, "Saving") clears the label, shows the dialog, then sets
        // "Saving". showDialog(false, "Saving") dismisses the dialog and still sets "Saving" on
        // the hidden dialog.
        showDialog(show);
        mProgressDialog.setText(text);
    }

    /**
     * The chat callbacks start here. Like every listener method in this class, the body is empty,
     * so a subclass that overrides one has no need to call super.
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
     * The marker callbacks do nothing by default. The listing variants that carry minId or
     * businessMarkers pass those values to whichever subclass overrides them.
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
     * The support ticket callbacks are empty defaults. A support screen overrides the ticket,
     * message and topic events it displays.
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
     * These are the ServerClient.RequestWriteCallback hooks. By default both the progress value
     * and a write failure are ignored, so a failed write produces no visible effect unless a
     * subclass overrides onWriteFailed.
     */
    @Override
    public void onWriteProgressChanged(double progress) {

    }

    @Override
    public void onWriteFailed(Exception ex) {

    }

    @Override
    public void attachmentLoaded(Attachment photo) {

    }

    @Override
    public void onFriendsConfirmed(List<Friend> friends) {

    }

    @Override
    public void onFriendsRequests(List<Friend> friends) {

    }

    @Override
    public void onFriendsAdd(Friend newFriend) {

    }

    @Override
    public void onFriendsRemove(long id) {

    }

    @Override
    public void onFriendsChangeState(Friend friend) {

    }

    @Override
    public void onFriendsSearch(List<User> result) {

    }

    /**
     * The session callbacks for sign-in, sign-out and sign-up do nothing here. A screen that must
     * react to a session change overrides the relevant one.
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
    public void onBlackListShow(List<BlackList> list) {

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
     * There are three separate hooks for the password recovery steps: request, test and consume.
     * Each one is empty, so a recovery screen overrides only the steps it handles.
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
     * Client errors are dropped by default. A screen that must report the code or message to the
     * user has to override this.
     */
    @Override
    public void onClientError(String code, String message) {

    }

    /**
     * Each call returns a new listener bound to this activity, and a click on it calls finish. For
     * example, setOnClickListener(finishClick()) on a close button makes that button end the
     * screen.
     */
    public View.OnClickListener finishClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    /**
     * Location updates are ignored unless a subclass overrides this method.
     */
    @Override
    public void onUserLocationUpdated(double latitude, double longitude) {

    }

    /**
     * Every result, whatever its request or result code, is forwarded to
     * InApp.handleActivityResult after the framework's own handling. A subclass that overrides
     * onActivityResult must call super to keep that forwarding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InApp.handleActivityResult(requestCode, resultCode, data);
    }


}
