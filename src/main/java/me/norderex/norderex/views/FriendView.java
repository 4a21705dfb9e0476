/*
 * Shows one user as a friend list row and lets the current user change the friendship through a
 * dialog. setUser loads the user, plus the friendship record and any black list entry for the
 * pair, from the database; setParams then draws the names, initials or photo, online dot and
 * background from them. While attached, the view listens to the user and friends socket clients.
 * Callbacks that concern this row either reload the records through updateFriend or, for profile
 * and photo changes, redraw directly. The settings button opens a FriendDialog whose visible
 * buttons follow the loaded state, and its callbacks send requests through FriendsClient.
 */
package me.norderex.norderex.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.File;
import java.util.List;
import java.util.Random;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseRelativeLayout;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.dialogs.FriendDialog;
import me.norderex.norderex.entity.BlackList;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.entity.Friend;
import me.norderex.norderex.entity.User;
import me.norderex.norderex.enums.FriendshipState;
import me.norderex.norderex.socket.FriendsClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;

public class FriendView extends BaseRelativeLayout implements FriendDialog.FriendDialogListener {
    @Bind(R.id.friends_item_photo)
    ImageView mPhoto;
    @Bind(R.id.friends_item_first_name)
    TextView mFirstNameTV;
    @Bind(R.id.friends_item_last_name)
    TextView mLastNameTV;
    @Bind(R.id.friends_item_initials)
    TextView mInitialsTV;
    @Bind(R.id.friends_item_layout)
    RelativeLayout mLayout;
    @Bind(R.id.friends_item_settings_button)
    ImageView mSettings;
    @Bind(R.id.friends_item_online_view)
    View mOnline;

    /**
     * Background colors, read as strings from a resource array in setUser and parsed with
     * Color.parseColor in setParams.
     */
    private String[] mColors;
    private User mUser;
    private Friend mFriend;
    private BlackList mBlackList;
    private Context mContext;
    
    public FriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public FriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FriendView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Unregisters from both clients so a row that has left the window stops receiving updates;
     * this pairs with the registration in onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserClient.getInstance().removeListener(this);
        FriendsClient.getInstance().removeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UserClient.getInstance().addListener(this);
        FriendsClient.getInstance().addListener(this);
    }

    /**
     * Reacts only when the removed record is the one this row holds; updateFriend then re-reads
     * the record for the pair from the database.
     */
    @Override
    public void onFriendsRemove(long friendId) {
        if (mFriend != null && mFriend.getId() == friendId) {
            updateFriend();
        }
    }

    /**
     * A record matches when it links this row's user and the current user in either direction,
     * from current user to row user or from row user to current user; any other record is ignored.
     */
    @Override
    public void onFriendsAdd(Friend friend) {
        if ((friend.getToUserId() == mUser.getId()
                && friend.getFromUserId() == CurrentUser.getInstance().getId())
                || (friend.getFromUserId() == mUser.getId()
                && friend.getToUserId() == CurrentUser.getInstance().getId())) {
            updateFriend();
        }
    }

    /**
     * A state change is handled like an addition, so the same pair test decides whether to reload.
     */
    @Override
    public void onFriendsChangeState(Friend friend) {
        onFriendsAdd(friend);
    }

    /**
     * Adding and removing a black list entry both only need a reload for this user, so both share
     * one check.
     */
    @Override
    public void onBlackListAdd(long userId) {
        onBlackListRemove(userId);
    }

    @Override
    public void onBlackListRemove(long userId) {
        if (mUser != null && mUser.getId() == userId) {
            updateFriend();
        }
    }

    /**
     * Re-reads both records for the pair and redraws. An exception is only printed, so the row
     * keeps whatever fields were set before it and is not redrawn.
     */
    private void updateFriend() {
        try {
            mFriend = DB.getFriendDao().getFriendByUserIds(mUser.getId(), CurrentUser.getInstance().getId());
            mBlackList = DB.getBlackListDao().getBlackListByBoth(mUser.getId(), CurrentUser.getInstance().getId());
            setParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Fills the row: binds the child views, loads the colors, then loads the user, friendship and
     * black list for the given id before setParams draws them. An exception is printed and skips
     * the remaining steps.
     */
    public void setUser(long userId) {
        ButterKnife.bind(this, this);
        mColors = getResources().getStringArray(R.array.friends_adapter_colors);

        try {
            mUser = DB.getUserDao().getUserById(userId);
            mFriend = DB.getFriendDao().getFriendByUserIds(mUser.getId(), CurrentUser.getInstance().getId());
            mBlackList = DB.getBlackListDao().getBlackListByBoth(mUser.getId(), CurrentUser.getInstance().getId());

            setParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the whole row from mUser and mColors, so setUser must already have set both.
     */
    private void setParams() {
        // An empty first or last name gives no initial.
        final  String initials = initial(mUser.getFirstName()) + initial(mUser.getLastName());

        mSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        mFirstNameTV.setText(mUser.getFirstName());
        mLastNameTV.setText(mUser.getLastName());
        mInitialsTV.setText(initials);
        // A last-online value of 0 selects the green dot; any other value selects the gray one.
        mOnline.setBackgroundResource(mUser.getLastOnline() == 0 ? R.drawable.light_green_circle : R.drawable.light_gray_circle);

        // A color index is drawn at random on every call, so a row without a photo can change
        // color each time it is redrawn; with five colors, for example, the index is 0 to 4.
        int random = new Random().nextInt(mColors.length);
        // If the photo file exists locally it is shown. Otherwise a download is requested only
        // when the user has a non-empty photo value, and onPhotoDownload redraws the row when it
        // reports this user.
        File photo = Images.getImageFile(mUser.getPhoto());
        if (photo.exists()) {
            mPhoto.setImageBitmap(Images.getImage(mUser.getPhoto()));
        }
        else if (mUser.getPhoto() != null && !mUser.getPhoto().equals("")) {
            UserClient.getInstance().downloadPhoto(mUser);
        }

        // Photo and initials are exclusive: an existing file shows the photo on white, and
        // otherwise the initials show on the random color.
        mInitialsTV.setVisibility(photo.exists() ? View.GONE : View.VISIBLE);
        mPhoto.setVisibility(!photo.exists() ? View.GONE : View.VISIBLE);
        mLayout.setBackgroundColor(photo.exists() ? Color.WHITE : Color.parseColor(mColors[random]));
    }

    /**
     * TextUtils.isEmpty also covers null, so a missing name adds nothing instead of failing on
     * charAt.
     */
    private static String initial(String name) {
        return TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(0));
    }

    /**
     * Stores the new photo value for this row's user and redraws, so setParams looks up the file
     * for the new value.
     */
    @Override
    public void onPhotoDownload(long userId, String photoHash) {
        if (mUser != null && mUser.getId() == userId) {
            mUser.setPhoto(photoHash);
            setParams();
        }
    }

    /**
     * Copies the profile of each list entry with this row's id into mUser, and redraws only if at
     * least one entry matched; an empty list changes nothing.
     */
    @Override
    public void onUserProfileShow(List<User> users) {
        if (mUser != null) {
            boolean isNeedUpdate = false;

            for (User user : users) {
                if (user.getId() == mUser.getId()) {
                    isNeedUpdate = true;
                    mUser.setUserParams(user);
            }
        }

        if (isNeedUpdate) {
            setParams();
        }
        }
    }

    /**
     * Buttons follow the loaded state, checked in order. A black list entry shows only the
     * cancel-black button. No friendship offers add and black. A NONE or IGNORED record offers
     * approve and ignore when this row's user sent it, and cancel otherwise. A CONFIRMED record
     * offers black and delete. Any other state opens the dialog with none of these set.
     */
    private void showDialog() {
        FriendDialog dialog = new FriendDialog(mContext, this);

        if (mBlackList != null) {
            dialog.setBlackCancelBtnVisibility(true);
        }
        else if (mFriend == null) {
            dialog.setAddBtnVisibility(true);
            dialog.setBlackBtnVisibility(true);
        }
        else if (mFriend.getState() == FriendshipState.NONE || mFriend.getState() == FriendshipState.IGNORED) {
            if (mFriend.getFromUserId() == mUser.getId()) {
                dialog.setApproveBtnVisibility(true);
                dialog.setIgnoreBtnVisibility(true);
            }
            else {
                dialog.setCancelBtnVisibility(true);
            }
        }
        else if (mFriend.getState() == FriendshipState.CONFIRMED) {
            dialog.setBlackBtnVisibility(true);
            dialog.setDeleteBtnVisibility(true);
        }

        dialog.show();
    }

    @Override
    public void onFriendMessage() { }

    @Override
    public void onFriendAdd() {
        FriendsClient.getInstance().addFriend(mUser.getId());
    }

    /**
     * Sends the removal and clears mFriend at once, so a reopened dialog offers add without
     * waiting for a reload.
     */
    @Override
    public void onFriendCancel() {
        FriendsClient.getInstance().removeFriend(mFriend.getId());
        mFriend = null;
    }

    @Override
    public void onFriendApprove() {
        // This and the following callbacks use the records loaded for the row; they rely on the
        // dialog having offered each button only in the matching state, for example approve only
        // when mFriend exists.
        FriendsClient.getInstance().changeFriendState(mFriend.getId(), FriendshipState.CONFIRMED);
    }

    @Override
    public void onFriendIgnore() {
        FriendsClient.getInstance().changeFriendState(mFriend.getId(), FriendshipState.IGNORED);
    }

    /**
     * Deleting a friend is sent as a change to the IGNORED state, not as a removal.
     */
    @Override
    public void onFriendDelete() {
        FriendsClient.getInstance().changeFriendState(mFriend.getId(), FriendshipState.IGNORED);
    }

    @Override
    public void onFriendBlack() {
        FriendsClient.getInstance().addToBlackList(mUser);
    }

    @Override
    public void onFriendBlackCancel() {
        FriendsClient.getInstance().removeFromBlackList(mBlackList);
    }
}
