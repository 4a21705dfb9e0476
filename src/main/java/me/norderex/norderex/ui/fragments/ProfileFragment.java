/*
 * Shows the current user's profile: name, age and city, status, counts on five buttons and the
 * avatar, all read from CurrentUser. initInterface fills these views on every resume and again
 * whenever UserClient reports that the current user was updated. Those reports reach the fragment
 * only between onResume and onPause. The status is edited in place: tapping the button swaps it
 * for StatusEditText, and the done action or an IME back event swaps back and sends the new text
 * through UserClient if it changed. The host activity must implement ProfileFragmentListener,
 * which receives the friends button tap.
 */
package me.norderex.norderex.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseFragment;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.text.StatusEditText;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.views.CircleImageView;

/**
 *
 * Use the {@link ProfileFragment#newInstance()} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends BaseFragment implements StatusEditText.EditTextImeBackListener {

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Bind(R.id.profile_background_image)
    ImageView mBackgroundPhoto;


    @Bind(R.id.profile_photo)
    CircleImageView mPhoto;

    @Bind(R.id.profile_name)
    TextView mNameTV;

    @Bind(R.id.profile_age)
    TextView mAgeTV;


    @Bind(R.id.profile_online_view)
    View mOnlineView;


    @Bind(R.id.profile_status_button)
    Button mStatusButton;

    @Bind(R.id.profile_status_edit_text)
    StatusEditText mStatusET;

    @Bind(R.id.profile_guests_button)
    Button mGuestsButton;

    @Bind(R.id.profile_markers_button)
    Button mMarkersButton;

    @Bind(R.id.profile_friends_button)
    Button mFriendsButton;

    @Bind(R.id.profile_followers_button)
    Button mFollowersButton;

    @Bind(R.id.profile_followings_button)
    Button mFollowingsButton;

    @Bind(R.id.profile_no_records_layout)
    RelativeLayout mNoRecords;

    @Bind(R.id.profile_list_view)
    ListView mListView;

    private ProfileFragmentListener mListener;


    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, view);
        mStatusET.setOnEditTextImeBackListener(this);
        mStatusET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action commits the status; other actions fall through. The
                // keyboard is hidden through whichever view holds focus. Returning false leaves
                // the event unconsumed, so TextView's own handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    clearFocusStatus();
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        return view;

    }

    /**
     * Swaps the editor back to the button. Empty text shows the placeholder string. An update is
     * sent only when the typed text differs from the stored status; a null stored status counts as
     * empty.
     */
    private void clearFocusStatus() {
        mStatusET.setVisibility(View.GONE);
        mStatusButton.setVisibility(View.VISIBLE);
        String text = mStatusET.getText().toString();
        mStatusButton.setText(text.length() == 0 ? getString(R.string.profile_status) : text);
        String stored = CurrentUser.getInstance().getStatus();
        // For example, a null stored status and text "" compare equal, so nothing is sent. A
        // stored "hi" and text "hi " differ, so the update goes out.
        if (!text.equals(stored == null ? "" : stored)) {
            // Only the sixth argument is set, and it carries the new status text.
            UserClient.getInstance().updateProfile(null, null, null, null, null, text, null);
        }
    }

    /**
     * Reads every value fresh from CurrentUser, so calling this repeatedly just overwrites the
     * views with the latest state.
     */
    private void initInterface() {
        mGuestsButton.setText(CurrentUser.getInstance().getGuests(getActivity()));
        mMarkersButton.setText(CurrentUser.getInstance().getMarkers(getActivity()));
        mFriendsButton.setText(CurrentUser.getInstance().getFriends(getActivity()));
        mFollowersButton.setText(CurrentUser.getInstance().getFollowers(getActivity()));
        mFollowingsButton.setText(CurrentUser.getInstance().getFollowings(getActivity()));
        mNameTV.setText(CurrentUser.getInstance().getFirstName() +" " + CurrentUser.getInstance().getLastName());
        String status = CurrentUser.getInstance().getStatus();
        // A null or empty status shows the placeholder string on the button, while the editor gets
        // the raw status.
        mStatusButton.setText((status == null || status.length() == 0) ? getString(R.string.profile_status) : status);
        mStatusET.setText(status);
        // Puts the cursor after the last character so editing continues at the end of the text.
        mStatusET.setSelection(mStatusET.getText().length());
        String age = CurrentUser.getInstance().getAge(getActivity());
        String city = CurrentUser.getInstance().getCity();
        // A comma is added only after a present age. "25" and "Oslo" give "25, Oslo", "25" and
        // null give "25, ", and null and "Oslo" give "Oslo".
        String text = (age == null ? "" : age + ", ") + (city == null ? "" : city);
        mAgeTV.setText(text);

        // The same local photo file fills both the circular avatar and the background image.
        // Without a photo only the avatar gets the default drawable, and the background keeps
        // whatever it showed.
        if (CurrentUser.getInstance().isPhotoExists()) {
            Picasso.with(getActivity()).load(Images.getImageFile(CurrentUser.getInstance().getPhoto())).into(mPhoto);
            Picasso.with(getActivity()).load(Images.getImageFile(CurrentUser.getInstance().getPhoto())).into(mBackgroundPhoto);
        } else {
            mPhoto.setImageResource(R.drawable.x_default_avatar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration pairs with removal in onPause. initInterface then refreshes views that may
        // have gone stale while the fragment was paused.
        UserClient.getInstance().addListener(this);
        initInterface();
    }

    @Override
    public void onPause() {
        super.onPause();
        UserClient.getInstance().removeListener(this);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The cast fails when the host activity lacks ProfileFragmentListener, and the rethrow
            // adds a message naming the activity.
            mListener = (ProfileFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ProfileFragmentListener");
        }
    }

    @OnClick(R.id.profile_location_button)
    public void locationClick() {

    }

    @OnClick(R.id.profile_status_button)
    public void statusClick() {
        mStatusButton.setVisibility(View.GONE);
        mStatusET.setVisibility(View.VISIBLE);

        // Focus is requested before showSoftInput, which needs the editor to hold focus for the
        // keyboard to open for it.
        mStatusET.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mStatusET, 0);
    }

    @OnClick(R.id.profile_guests_button)
    public void guestsClick() {

    }

    @OnClick(R.id.profile_markers_button)
    public void markersClick() {

    }

    @OnClick(R.id.profile_followers_button)
    public void followersClick() {

    }

    @OnClick(R.id.profile_followings_button)
    public void followingsClick() {

    }

    @OnClick(R.id.profile_friends_button)
    public void friendsClick() {
        // mListener is set in onAttach, and the null check skips the call if it was never set.
        if (mListener != null) {
            mListener.showCurrentUserFriends();
        }
    }

    @Override
    public void onImeBack(StatusEditText ctrl, String text) {
        // Clears the editor's focus first, then swaps back to the button and commits the text the
        // same way as the done action.
        ctrl.clearFocus();
        clearFocusStatus();
    }

    @Override
    public void onCurrentUserUpdated() {
        // UserClient calls this while the listener is registered, and it re-reads all profile
        // values.
        initInterface();
    }

    public interface ProfileFragmentListener {
        void showCurrentUserFriends();
    }


}
