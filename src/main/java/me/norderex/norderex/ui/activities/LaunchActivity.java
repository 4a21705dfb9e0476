/*
 * Runs the app's entry screen: a user already initialized goes straight to MainActivity, otherwise
 * the screen offers the sign-in and sign-up screens or a Facebook or VK login. A social login sets
 * CurrentUser's username to a network prefix plus the network user id and asks UserClient to check
 * it. onUsersCheck then either signs in or fetches the network profile and friends, checks the
 * friends and signs up with the ids returned. After sign-in the photo is uploaded only for a fresh
 * sign-up, then the profile is requested and onUserProfileShow stores the user and opens the main
 * screen. Flags tell the shared socket callbacks which step they answer.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.dialogs.CommonDialog;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.notifications.GCMRegister;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Settings;
import me.norderex.norderex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {

    private static final String[] vkScope = new String[] {"email", "friends"};

    /**
     * Sent with both SignInActivity and SignUpActivity; onActivityResult opens the main screen
     * only when this code returns with SIGN_RESULT_OK.
     */
    public static final int SIGN_REQUEST_CODE = 9940;
    public static final int SIGN_RESULT_OK = 9941;
    public static final int SIGN_RESULT_NO = 9942;

    /**
     * Prefixed to the network user id to form the username, e.g. "vk_" plus 12345 gives
     * "vk_12345"; onUsersCheck picks the VK or Facebook path by whether the username contains
     * "vk_".
     */
    private static final String FB_PREFIX = "fb_";
    private static final String VK_PREFIX = "vk_";

    /**
     * Fields for the Graph me request; friends comes back as friends.data and is read in
     * getFBUserInfo.
     */
    private static final String FB_USER_PARAMS = "id,birthday,first_name,last_name,gender,hometown,location,picture,friends";
    /**
     * Fields for VK users.get; photo_400_orig becomes the URL of the photo to upload.
     */
    private static final String VK_USER_PARAMS = "id,first_name,last_name,photo_id,sex,bdate,city,country,home_town,photo_400_orig";

    private CallbackManager mFBCallbackManager;
    /**
     * Null until a Facebook login succeeds; getFBUserInfo uses it for the me request.
     */
    private AccessToken mFacebookToken = null;
    /**
     * Photo to upload after a fresh sign-up; null skips the upload, and both error paths reset it.
     */
    private String mCurrentPhotoUrl = null;
    /**
     * True while the next onUsersCheck answers the check of the user's own username; that answer
     * sets it false, so the following answer is handled as the friends check. Errors set it back
     * to true.
     */
    private boolean isLoggingUserCheck = true;
    /**
     * VK numeric id of the current user, -1 until found in the users.get response; passed as
     * user_id to friends.get.
     */
    private long mVKId = -1;
    /**
     * Set by onUserSignUp so onUserSignIn knows this run created the account and should upload the
     * social photo.
     */
    private boolean isUserSignUp = false;

    /**
     * Picasso holds a Target only weakly, so keeping it in a field keeps it alive until the bitmap
     * arrives. A failed load skips the upload by calling onPhotoUpload(null), which moves on to
     * the profile request.
     */
    private Target mLoadPhoto = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            onPhotoUpload(null);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The full image is encoded before cropping replaces bitmap: JPEG quality 70, then
            // Base64 with no line breaks.
            ByteArrayOutputStream originalStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, originalStream);
            byte[] byteArray = originalStream.toByteArray();
            String originalPhoto = Base64.encodeToString(byteArray, Base64.NO_WRAP);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Crops a square from the top-left corner using the shorter side, e.g. 500x300 becomes
            // 300x300 taken from x 0 to 299; a square image is left as it is.
            if (width > height) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, height, height);
            } else if (width < height) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width);
            }

            ByteArrayOutputStream squareStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, squareStream);
            String encodedPhoto = Base64.encodeToString(squareStream.toByteArray(), Base64.NO_WRAP);

            // Sends the square and the original together; the flow continues at onPhotoUpload,
            // which requests the profile.
            UserClient.getInstance().uploadPhoto(encodedPhoto, originalPhoto);
        }
    };

    /**
     * Set by startMain so profile answers arriving while the main screen starts are ignored.
     */
    private boolean isMainStart = false;

    /**
     * Sets up the layout and social login, and opens the main screen if the user is already signed in
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        ButterKnife.bind(this);
        Utils.detectScreenWidth(this);
        // Must exist before fbClick registers its callback and before onActivityResult forwards
        // results to it.
        mFBCallbackManager = CallbackManager.Factory.create();

        // start GCM registering process
        if (!Settings.isGCMTokenExists()) {
            GCMRegister.start(this);
        }

        CurrentUser.getInstance().init(this);
        if (CurrentUser.getInstance().isInitialized()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This screen receives socket callbacks only between onResume and onPause.
        UserClient.getInstance().addListener(this);
        GlobalClient.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserClient.getInstance().removeListener(this);
        GlobalClient.getInstance().removeListener(this);
    }

    @OnClick(R.id.launch_fb_button_text)
    public void fbTextClick() {
        fbClick();
    }

    @OnClick(R.id.launch_vk_button_text)
    public void vkTextClick() {
        vkClick();
    }

    @OnClick(R.id.launch_fb_button)
    public void fbClick() {
        // logOut drops any earlier Facebook session before a new login starts; the result returns
        // through onActivityResult into mFBCallbackManager and then fbCallback.
        LoginManager.getInstance().registerCallback(mFBCallbackManager, fbCallback);
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    @OnClick(R.id.launch_vk_button)
    public void vkClick() {
        // The VK result returns through onActivityResult, which passes it to vkCallback.
        VKSdk.login(this, vkScope);
    }

    @OnClick(R.id.launch_login_button)
    public void loginClick() {
        startActivityForResult(new Intent(this, SignInActivity.class), SIGN_REQUEST_CODE);
    }

    @OnClick(R.id.launch_registration_button)
    public void registrationClick() {
        startActivityForResult(new Intent(this, SignUpActivity.class), SIGN_REQUEST_CODE);
    }

    @OnClick(R.id.launch_privacy)
    public void privacyClick() {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a sign-in or sign-up result of SIGN_RESULT_OK opens the main screen; any other
        // result, including SIGN_RESULT_NO, goes to the else branch. There VK handles it first,
        // and the base handler runs only if VK did not consume it. The Facebook callback manager
        // sees every such result.
        if (requestCode == SIGN_REQUEST_CODE && resultCode == SIGN_RESULT_OK) {
            startMain();
        } else {
            if (!VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClientError(String type, String error) {
        boolean showError = false;

        // Only errors from these request types, plus the no-network and server-version errors,
        // abort the login; other error types are ignored here.
        if (type.equals("user:sign:in") || type.equals("user:sign:up") ||
                type.equals("user:profile:show") || type.equals("user:sncheck") ||
                type.equals("error_no_network") ||
                type.equals("error_server_version")) {
            showError = true;
        }

        if (showError) {
            // Resets the same login state as parseSocialError so a new attempt starts again with
            // the own-username check; any exception while resetting or showing the dialog is only
            // logged.
            try {
                mVKId = -1;
                isLoggingUserCheck = true;
                CurrentUser.getInstance().clear();
                mCurrentPhotoUrl = null;

                showDialog(false);
                CommonDialog.showClientErrorDialog(this, error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUsersCheck(Map<String, Long> users) {
        // The first answer reports whether the user's own social username is already registered. A
        // matching key means sign in with the password derived from CurrentUser. Otherwise the
        // network profile is fetched: "vk_12345" takes the VK path and "fb_678" the Facebook path.
        if (isLoggingUserCheck) {
            isLoggingUserCheck = false;
            boolean check = false;
            for (Map.Entry<String, Long> entry : users.entrySet()) {
                if (entry.getKey().equals(CurrentUser.getInstance().getUsername())) {
                    check = true;
                }
            }
            if (check) {
                UserClient.getInstance().signIn(CurrentUser.getInstance().getUsername(), Utils.getSocialPassword(CurrentUser.getInstance()),
                        Utils.getDeviceType(this), Settings.getGCMToken());
            } else {
                Log.e("LaunchActivity", "Current user username = " + CurrentUser.getInstance().getUsername());
                if (CurrentUser.getInstance().getUsername().contains(VK_PREFIX)) {
                    getVKUserInfo();
                } else {
                    getFBUserInfo();
                }
            }
        } else {
            // The second answer is the friends check; its values are the ids passed to signUp
            // together with the user and the derived password.
            List<Long> ids = new ArrayList<>();
            for (Map.Entry<String, Long> entry : users.entrySet()) {
                ids.add(entry.getValue());
            }
            UserClient.getInstance().signUp(CurrentUser.getInstance(), Utils.getSocialPassword(CurrentUser.getInstance()), ids);
        }
    }

    @Override
    public void onUserSignUp() {
        // Marks this run as a sign-up, then signs in with the same username and derived password.
        isUserSignUp =  true;
        UserClient.getInstance().signIn(CurrentUser.getInstance().getUsername(), Utils.getSocialPassword(CurrentUser.getInstance()),
                Utils.getDeviceType(this), Settings.getGCMToken());
    }

    @Override
    public void onPhotoUpload(String hashPhoto) {
        UserClient.getInstance().showProfile(CurrentUser.getInstance().getId());
    }

    @Override
    public void onUserSignIn(long id) {
        // Uploads the photo only after a fresh sign-up with a known URL; otherwise
        // onPhotoUpload(null) goes straight to the profile request.
        if (isUserSignUp && mCurrentPhotoUrl != null) {
            Picasso.with(this).load(mCurrentPhotoUrl).into(mLoadPhoto);
        } else {
            onPhotoUpload(null);
        }
    }

    @Override
    public void onUserProfileShow(List<User> users) {
        // The loop keeps the last user flagged as current. When none is found, the progress dialog
        // closes and the user stays on this screen with no message.
        if (!isMainStart) {
            User neededUser = null;
            for (User user : users) {
                if (user.isCurrentUser()) {
                    neededUser = user;
                }
            }

            if (neededUser != null) {
                // Login name and derived password are saved, then the profile is copied into
                // CurrentUser before it is marked initialized and the main screen opens.
                Utils.setCurrentLoggedUser(CurrentUser.getInstance().getUsername());
                Utils.setCurrentUserPassword(Utils.getSocialPassword(CurrentUser.getInstance()));
                CurrentUser.getInstance().setUserParams(neededUser);
                CurrentUser.getInstance().setInitialized(this);
                startMain();
            } else {
                showDialog(false);
            }
        }
    }

    private void startMain() {
        // Set before finishing so profile answers arriving meanwhile do nothing.
        isMainStart = true;
        showDialog(false);

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void getVKUserInfo() {
        VKApi.users().get(VKParameters.from("fields", VK_USER_PARAMS)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                parseSocialError();
            }

            @Override
            public void onComplete(VKResponse response) {
                // Profile and device type are stored before the friends check so the later signUp
                // can send them.
                CurrentUser.getInstance().setVKParams(response.json);
                CurrentUser.getInstance().setDeviceType(Utils.getDeviceType(LaunchActivity.this));

                // First pass: mVKId becomes the id of the entry whose "vk_" plus id equals the
                // username, e.g. id 12345 matches "vk_12345"; with no match mVKId keeps its value.
                try {
                    JSONArray array = response.json.getJSONArray("response");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = array.getJSONObject(i);
                        if (info.has("id") && (VK_PREFIX + String.valueOf(info.getLong("id"))).equals(CurrentUser.getInstance().getUsername())) {
                            mVKId = info.getLong("id");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Second pass: the URL is taken from the last entry; a missing field throws and
                // leaves the earlier value. Both passes catch their own exceptions, so
                // getVKUserFriends is always called.
                try {
                    JSONArray jsonArray = response.json.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        mCurrentPhotoUrl = object.getString("photo_400_orig");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getVKUserFriends();
            }
        });
    }

    private void getVKUserFriends() {
        VKApi.friends().get(VKParameters.from("user_id", mVKId)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                parseSocialError();
            }

            @Override
            public void onComplete(VKResponse response) {
                // Friend ids get the same prefix as usernames, e.g. 777 becomes "vk_777"; any
                // parse failure shows the social error instead of sending checkUsers.
                List<String> friends = new ArrayList<>();
                try {
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        friends.add(VK_PREFIX + String.valueOf(items.getLong(i)));
                    }
                    UserClient.getInstance().checkUsers(friends);
                } catch (Exception e) {
                    parseSocialError();
                    e.printStackTrace();
                }
            }
        });
    }

    private void getFBUserInfo() {
        GraphRequest request = GraphRequest.newMeRequest(mFacebookToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A Graph error stops the flow. A missing friends list only leaves friends empty,
                // and checkUsers is still sent, so sign-up goes ahead without friends.
                if (response.getError() != null) {
                    parseSocialError();
                    return;
                }
                List<String> friends = new ArrayList<>();
                try {
                    JSONArray friendsData = response.getJSONObject().getJSONObject("friends").getJSONArray("data");
                    for (int i = 0; i < friendsData.length(); i++) {
                        friends.add(FB_PREFIX + friendsData.getJSONObject(i).getString("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CurrentUser.getInstance().setFBParams(response.getJSONObject());
                CurrentUser.getInstance().setDeviceType(Utils.getDeviceType(LaunchActivity.this));
                UserClient.getInstance().checkUsers(friends);
            }

        });
        // The fields parameter limits the me response to FB_USER_PARAMS.
        Bundle parameters = new Bundle();
        parameters.putString("fields", FB_USER_PARAMS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    private VKCallback<VKAccessToken> vkCallback = new VKCallback<VKAccessToken>() {
        @Override
        public void onResult(VKAccessToken res) {
            // The progress dialog stays until startMain, an error, or a profile answer with no
            // current user closes it.
            showDialog(true, getString(R.string.launch_auth));
            Log.e("LaunchActivity", "Setting current user username to '" + VK_PREFIX + res.userId + "'");
            CurrentUser.getInstance().setUsername(VK_PREFIX + res.userId);
            UserClient.getInstance().checkUser(CurrentUser.getInstance().getUsername());
        }

        @Override
        public void onError(VKError vkError) {
            parseSocialError();
        }
    };

    private FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            showDialog(true, getString(R.string.launch_auth));
            mFacebookToken = loginResult.getAccessToken();
            CurrentUser.getInstance().setUsername(FB_PREFIX + mFacebookToken.getUserId());
            // The photo URL asks for a 500x500 picture of the user; the host comes from a system
            // property, with the public Graph host as the default.
            mCurrentPhotoUrl = System.getProperty("norderex.facebook.graph.url", "https://graph.facebook.com")
                    + "/" + mFacebookToken.getUserId() + "/picture?width=500&height=500";
            UserClient.getInstance().checkUser(CurrentUser.getInstance().getUsername());
        }

        @Override
        public void onCancel() {
            parseSocialError();
        }

        @Override
        public void onError(FacebookException e) {
            e.printStackTrace();
            parseSocialError();
        }
    };

    /**
     * Resets the same state as onClientError, so the next onUsersCheck is again treated as the
     * own-username check. The dialog's OK button only dismisses it.
     */
    private void parseSocialError() {
        showDialog(false);
        mVKId = -1;
        isLoggingUserCheck = true;
        CurrentUser.getInstance().clear();
        mCurrentPhotoUrl = null;

        final CommonDialog dialog = new CommonDialog(this);
        dialog.setText(getString(R.string.error_social));
        dialog.setOkButton(getString(R.string.app_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
