/*
 * Keeps one process-wide instance that holds the signed-in user's profile and mirrors each change
 * into the local user table and to UserClient listeners. init loads the profile stored under the
 * saved username, reads the saved password and device type, and starts sign-in. It also registers
 * the instance on the friends, global and user socket clients, whose callbacks feed it profile
 * edits, photo downloads, sign-in results and errors. Every overridden setter calls selfUpdate,
 * which writes only while isInitialized is true. authorize sends a sign-in when the server is
 * connected, and onUserSignIn marks the user authorized and requests profile, settings and
 * language.
 */
package me.norderex.norderex.entity;

import android.content.Context;
import android.util.Log;

import java.util.List;

import me.norderex.norderex.db.DB;
import me.norderex.norderex.enums.DeviceType;
import me.norderex.norderex.enums.Gender;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.ServerClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Settings;
import me.norderex.norderex.utils.Utils;

import org.json.JSONObject;

public class CurrentUser extends User {

    /**
     * Created lazily by getInstance on first use.
     */
    private static CurrentUser instance;

    /**
     * isAuthorized becomes true only in onUserSignIn for this user's id and false only in clear.
     * isInitialized gates both persistence in selfUpdate and every sign-in attempt.
     */
    private boolean isAuthorized = false;
    private boolean isInitialized = false;

    /**
     * Kept in memory so that authorize and onClientSettings can send sign-in again without reading
     * storage.
     */
    private String mPassword;
    private DeviceType mDeviceType;

    public static CurrentUser getInstance() {
        if (instance == null) {
            instance = new CurrentUser();
        }

        return instance;
    }

    /**
     * The load runs only while not yet initialized; later calls just return the flag. If the
     * lookup or setUserParams throws, isInitialized stays false but the listeners are still added,
     * so callers need to check the returned value.
     */
    public boolean init(Context context) {
        if (!isInitialized) {
            String username = Utils.getCurrentLoggedUser();
            mPassword = Utils.getCurrentUserPassword();
            mDeviceType = Utils.getDeviceType(context);

            try {
                User user = DB.getUserDao().getUserByUsername(username);
                // This runs before isInitialized is set, so selfUpdate does not write the freshly
                // loaded profile back. authorize then runs with the flag already true.
                setUserParams(user);
                isInitialized = true;
                authorize();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            FriendsClient.getInstance().addListener(this);
            GlobalClient.getInstance().addListener(this);
            UserClient.getInstance().addListener(this);
        }

        return isInitialized;
    }

    /**
     * Unlike init, this does not load the profile or call authorize. It only raises the flag,
     * refreshes the password and device type, and re-registers the listeners.
     */
    public void setInitialized(Context context) {
        isInitialized = true;
        mPassword = Utils.getCurrentUserPassword();
        mDeviceType = Utils.getDeviceType(context);
        // A failed sign-in's clear() unregistered it: listen again (once), so a reconnect signs in again
        FriendsClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
        FriendsClient.getInstance().addListener(this);
        GlobalClient.getInstance().addListener(this);
        UserClient.getInstance().addListener(this);
    }

    /**
     * When called after initialization, each setter here still sees isInitialized as true.
     * selfUpdate therefore writes every blanked field to the user table and notifies listeners
     * before the flags drop. The id, email, password and photo URL fields are left as they were.
     */
    public void clear() {
        setDeviceType(null);
        setUsername(null);
        setFirstName(null);
        setLastName(null);
        setBirthDay(null);
        setCity(null);
        setGender(null);
        setPhoto(null);
        setStatus(null);
        setLastOnline(0);
        setGuestsCount(0);
        setFriendsCount(0);
        setMarkersCount(0);
        isAuthorized = false;
        isInitialized = false;

        FriendsClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
        UserClient.getInstance().removeListener(this);
    }

    /**
     * Null users and users with a different id are ignored. setUserParams already calls
     * selfUpdate, so a matching user is written and announced once there and once more here.
     */
    public void update(User user) {
        if (user != null && user.getId() == getId()) {
            setUserParams(user);
            selfUpdate();
        }
    }

    /**
     * Every setter override in this class follows the same pattern: change the field through User,
     * then call selfUpdate so the stored row and listeners follow.
     */
    @Override
    public void setUserParams(User user) {
        super.setUserParams(user);
        selfUpdate();
    }

    @Override
    public void setVKParams(JSONObject json) {
        super.setVKParams(json);
        selfUpdate();
    }

    @Override
    public void setFBParams(JSONObject json) {
        super.setFBParams(json);
        selfUpdate();
    }

    @Override
    public void setUsername(String username) {
        super.setUsername(username);
        selfUpdate();
    }

    @Override
    public void setId(long id) {
        super.setId(id);
        selfUpdate();
    }

    @Override
    public void setBirthDay(String birthday) {
        super.setBirthDay(birthday);
        selfUpdate();
    }

    @Override
    public void setFirstName(String firstname) {
        super.setFirstName(firstname);
        selfUpdate();
    }

    @Override
    public void setLastName(String lastname) {
        super.setLastName(lastname);
        selfUpdate();
    }

    @Override
    public void setGender(Gender gender) {
        super.setGender(gender);
        selfUpdate();
    }

    @Override
    public void setDeviceType(DeviceType deviceType) {
        super.setDeviceType(deviceType);
        selfUpdate();
    }

    @Override
    public void setCity(String city) {
        super.setCity(city);
        selfUpdate();
    }

    @Override
    public void setEmail(String email) {
        super.setEmail(email);
        selfUpdate();
    }

    @Override
    public void setLastOnline(long lastOnline) {
        super.setLastOnline(lastOnline);
        selfUpdate();
    }

    @Override
    public void setPhoto(String photo) {
        super.setPhoto(photo);
        selfUpdate();
    }

    @Override
    public void setPhotoUrl(String photoUrl) {
        super.setPhotoUrl(photoUrl);
        selfUpdate();
    }

    @Override
    public void setOriginalPhoto(String photo) {
        super.setOriginalPhoto(photo);
        selfUpdate();
    }

    @Override
    public void setOriginalPhotoHeight(int height) {
        super.setOriginalPhotoHeight(height);
        selfUpdate();
    }

    @Override
    public void setOriginalPhotoUrl(String photoUrl) {
        super.setOriginalPhotoUrl(photoUrl);
        selfUpdate();
    }

    @Override
    public void setOriginalPhotoWidth(int width) {
        super.setOriginalPhotoWidth(width);
        selfUpdate();
    }

    @Override
    public void setStatus(String status) {
        super.setStatus(status);
        selfUpdate();
    }

    @Override
    public void setFriendsCount(int friendsCount) {
        super.setFriendsCount(friendsCount);
        selfUpdate();
    }

    @Override
    public void setMarkersCount(int markersCount) {
        super.setMarkersCount(markersCount);
        selfUpdate();
    }

    @Override
    public void setGuestsCount(int guestsCount) {
        super.setGuestsCount(guestsCount);
        selfUpdate();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    /**
     * Nothing happens until initialized. A DAO or notify failure is only printed, so the in-memory
     * value and the stored row can then differ.
     */
    private void selfUpdate() {
        if (isInitialized) {
            try {
                DB.getUserDao().createOrUpdate(this);
                UserClient.getInstance().notifyCurrentUserUpdated();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only list entries whose id matches this user are applied; the rest are ignored.
     */
    @Override
    public void onUserProfileShow(List<User> users) {
        for (User u : users) {
            if (u.getId() == getId()) {
                setUserParams(u);
            }
        }
    }

    @Override
    public void onUserProfileEdit(User user) {
        if (user.getId() == getId()) {
            setUserParams(user);
        }
    }

    /**
     * setPhoto goes through the override above, so a matching download is also written and
     * announced.
     */
    @Override
    public void onPhotoDownload(long userId, String hashPhoto) {
        if (userId == getId()) {
            setPhoto(hashPhoto);
        }
    }

    @Override
    public void onPhotoUpload(String hashPhoto) {
        super.onPhotoUpload(hashPhoto);
    }

    /**
     * A sign-in result for another id is ignored. The flag is set first so that listeners notified
     * next already see isAuthorized as true; after that come the profile, settings and language
     * requests.
     */
    @Override
    public void onUserSignIn(long userId) {
        if (getId() == userId) {
            isAuthorized = true;
            UserClient.getInstance().notifyCurrentUserUpdated();
            UserClient.getInstance().notifyCurrentUserAuthorize();
            UserClient.getInstance().showProfile(getId());
            UserClient.getInstance().getSettings();
            UserClient.getInstance().setLanguage();
        }
    }

    @Override
    public void onGCMTokenReceived(String token) {
    }

    /**
     * The switch is on the message, not the type. Any of the four listed codes triggers another
     * sign-in attempt, which authorize skips while uninitialized or disconnected; other messages
     * are ignored.
     */
    @Override
    public void onClientError(String type, String message) {
        switch (message) {
            case "error_no_connection":
            case "error_no_network":
            case "error_server_version":
            case "error_auth": {
                Log.e("CurrentUser", "Authorize because of error");
                authorize();
                break;
            }
        }
    }

    /**
     * setAllUsersLastOnline is called on the user DAO first. A failure there is printed, and
     * sign-in still goes ahead if the server is connected.
     */
    public void authorize() {
        if (isInitialized) {
            try {
                DB.getUserDao().setAllUsersLastOnline();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (ServerClient.getInstance().isServerConnected()) {
                UserClient.getInstance().signIn(getUsername(), mPassword, mDeviceType, Settings.getGCMToken());
            }
        }
    }

    @Override
    public void onCurrentUserAuthorize() {
    }

    /**
     * Unlike authorize, this signs in without checking the server connection and without touching
     * stored users.
     */
    @Override
    public void onClientSettings() {
        if (isInitialized) {
            UserClient.getInstance().signIn(getUsername(), mPassword, mDeviceType, Settings.getGCMToken());
        }
    }
}
