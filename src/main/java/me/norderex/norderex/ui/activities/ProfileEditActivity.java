/*
 * Lets the current user edit first and last name, city, birthday, gender and photo, starting from
 * the values held by CurrentUser. init copies those values into the form. The text watchers, the
 * date picker and the gender icons all call setEditing, which compares the form with CurrentUser
 * and shows the toolbar save item only when something differs. saveClick writes the form back to
 * CurrentUser, sends it through UserClient and closes the screen. Photo changes go through
 * PhotoDialog and PhotoEditActivity by activity results, and while resumed the screen reloads on
 * user updates and shows a network snackbar on connection errors.
 */
package me.norderex.norderex.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.norderex.norderex.R;
import me.norderex.norderex.base.BaseActivity;
import me.norderex.norderex.dialogs.PhotoDialog;
import me.norderex.norderex.entity.CurrentUser;
import me.norderex.norderex.enums.Gender;
import me.norderex.norderex.socket.GlobalClient;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.text.ValidationEditText;
import me.norderex.norderex.text.ValidationTextWatcher;
import me.norderex.norderex.utils.Images;
import me.norderex.norderex.utils.Network;
import me.norderex.norderex.utils.Utils;
import me.norderex.norderex.views.CircleImageView;

public class ProfileEditActivity extends BaseActivity
    implements DatePickerDialog.OnDateSetListener, ValidationTextWatcher.LUTextWatcherListener,
    Toolbar.OnMenuItemClickListener {

  @Bind(R.id.profile_main) RelativeLayout mParent;
  @Bind(R.id.profile_edit_photo) CircleImageView mPhoto;
  @Bind(R.id.profile_edit_first_name) ValidationEditText mFirstNameET;
  @Bind(R.id.profile_edit_last_name) ValidationEditText mLastNameET;
  @Bind(R.id.profile_edit_city) ValidationEditText mCityET;
  @Bind(R.id.profile_edit_birthday) Button mBirthdayBtn;
  @Bind(R.id.profile_edit_female) ImageView mFemaleBtn;
  @Bind(R.id.profile_edit_male) ImageView mMaleBtn;
  @Bind(R.id.profile_edit_toolbar) Toolbar mToolbar;
  @Bind(R.id.profile_edit_photo_delete) TextView mDelete;

  /**
   * Shared pattern: onDateSet writes it, birthdayClick splits it on the dots, and setEditing
   * compares it with the stored birthday; 5 March 1990 is shown as "05.03.1990".
   */
  private DateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy");
  /**
   * Becomes MAN or WOMAN only through changeGenderIcons; if the stored gender is neither, it stays
   * NONE and matches a stored NONE in setEditing.
   */
  private Gender mCurrentGender = Gender.NONE;
  private MenuItem mSaveItem;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_edit);
    ButterKnife.bind(this);
    mFirstNameET.addTextChangedListener(new ValidationTextWatcher(mFirstNameET, "pattern_empty", this));
    mLastNameET.addTextChangedListener(new ValidationTextWatcher(mLastNameET, "pattern_empty", this));
    mCityET.addTextChangedListener(new ValidationTextWatcher(mCityET, "pattern_empty", this));

    mToolbar.setOnMenuItemClickListener(this);
    mToolbar.inflateMenu(R.menu.menu_profile_edit);
    mToolbar.setTitle(getString(R.string.profile_edit_title));
    mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    mToolbar.setNavigationOnClickListener(backClickListener);
    // Must be assigned before init runs, because init reaches setEditing through changeGenderIcons
    // when the stored gender is MAN or WOMAN, and setEditing calls setVisible on this item.
    mSaveItem = mToolbar.getMenu().findItem(R.id.menu_profile_edit_save);
    mSaveItem.setVisible(false);
    init();
  }

  private void toggleDelete() {
    // Hides the delete link whenever CurrentUser reports no photo; the check runs on each init.
    mDelete.setVisibility(CurrentUser.getInstance().isPhotoExists() ? View.VISIBLE : View.GONE);
  }

  @Override protected void onResume() {
    super.onResume();
    // Listeners are registered only while resumed, so user updates and client errors arriving in
    // the background do not reach this screen.
    UserClient.getInstance().addListener(this);
    GlobalClient.getInstance().addListener(this);
  }

  @Override protected void onPause() {
    super.onPause();
    UserClient.getInstance().removeListener(this);
    GlobalClient.getInstance().removeListener(this);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // A camera capture starts the photo editor with no URI. The gallery codes pass the returned
      // data URI instead. PICTURE_CROP is the editor's own result and reloads the form.
      if (requestCode == PhotoDialog.CAMERA_CAPTURE) {
        // If starting the editor throws, the stack trace is printed and the camera result is
        // dropped.
        try {
          Intent intent = new Intent(this, PhotoEditActivity.class);
          intent.putExtra("PICTURE_EDIT_KEY", "PICTURE_EDIT_CAMERA");
          startActivityForResult(intent, PhotoDialog.PICTURE_CROP);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (requestCode == PhotoDialog.GALLERY_CAPTURE || requestCode == PhotoDialog.GALLERY_CAPTURE_KITKAT) {
        Uri mPictureUri = data.getData();
        Intent intent = new Intent(this, PhotoEditActivity.class);
        intent.putExtra("PICTURE_EDIT_KEY", "PICTURE_EDIT_GALLERY");
        // The gallery URI travels as a Parcelable extra under this key for PhotoEditActivity to
        // read.
        intent.putExtra("PICTURE_EDIT_GALLERY_URI", mPictureUri);
        startActivityForResult(intent, PhotoDialog.PICTURE_CROP);
      } else if (requestCode == PhotoDialog.PICTURE_CROP) {
        // Reloading from CurrentUser also replaces any unsaved text edits with the stored values.
        init();
      }
    }
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_profile_edit_save:
        saveClick();
        break;
    }
    // Returns false for every item, the save item included.
    return false;
  }

  private View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      finish();
    }
  };

  /**
   * Fills the whole form from CurrentUser; for a MAN or WOMAN gender, changeGenderIcons also sets
   * mCurrentGender and refreshes the save item. A NONE gender leaves the icons and mCurrentGender
   * as they were.
   */
  private void init() {
    final File imageFile = Images.getImageFile(CurrentUser.getInstance().getPhoto());
    Log.e("ProfileEditActivity", "init() file = " + imageFile + ", exists = " + imageFile.exists());
    toggleDelete();
    Picasso.with(this)
        .load(Images.getImageFile(CurrentUser.getInstance().getPhoto()))
        .placeholder(R.drawable.x_default_avatar)
        .into(mPhoto);
    mFirstNameET.setText(CurrentUser.getInstance().getFirstName());
    mLastNameET.setText(CurrentUser.getInstance().getLastName());
    mCityET.setText(CurrentUser.getInstance().getCity());
    mBirthdayBtn.setText(CurrentUser.getInstance().getBirthDay());
    Gender gender = CurrentUser.getInstance().getGender();
    if (gender == Gender.WOMAN) {
      changeGenderIcons(false);
    } else if (gender == Gender.MAN) {
      changeGenderIcons(true);
    }
    // Marks the fields valid after filling them, so saveClick accepts stored values without
    // further typing.
    mFirstNameET.setIsValid(true);
    mLastNameET.setIsValid(true);
    mCityET.setIsValid(true);
  }

  @OnClick(R.id.profile_edit_male) public void maleClick() {
    changeGenderIcons(true);
  }

  @OnClick(R.id.profile_edit_female) public void femaleClick() {
    changeGenderIcons(false);
  }

  /**
   * Turns exactly one icon on: for isMan true the male icon is on and the female one off, and the
   * reverse for false.
   */
  private void changeGenderIcons(boolean isMan) {
    mFemaleBtn.setImageDrawable(
        getResources().getDrawable(isMan ? R.drawable.profile_female_off : R.drawable.profile_female_on));
    mMaleBtn.setImageDrawable(
        getResources().getDrawable(isMan ? R.drawable.profile_male_on : R.drawable.profile_male_off));
    mCurrentGender = isMan ? Gender.MAN : Gender.WOMAN;
    setEditing();
  }

  /**
   * Removes both local photo files, sends empty photo names through UserClient, clears both names
   * on CurrentUser and shows the default avatar. This takes effect at once and does not wait for
   * the save item.
   */
  @OnClick(R.id.profile_edit_photo_delete) public void photoDeleteClick() {
    Images.removeFile(CurrentUser.getInstance().getPhoto());
    Images.removeFile(CurrentUser.getInstance().getOriginalPhoto());
    UserClient.getInstance().uploadPhoto("", "");
    CurrentUser.getInstance().setPhoto("");
    CurrentUser.getInstance().setOriginalPhoto("");
    mPhoto.setImageResource(R.drawable.x_default_avatar);
  }

  @OnClick(R.id.profile_edit_photo) public void photoClick() {
    PhotoDialog photoDialog = new PhotoDialog(this);
    photoDialog.show();
  }

  /**
   * Only first name and city are checked for validity before saving; if either fails, a toast is
   * shown and the screen stays open.
   */
  public void saveClick() {
    if (mFirstNameET.isValid() && mCityET.isValid()) {
      String birthday = "";
      if (mBirthdayBtn.getText() != null) {
        birthday = mBirthdayBtn.getText().toString();
      }
      CurrentUser.getInstance().setFirstName(mFirstNameET.getText().toString());
      CurrentUser.getInstance().setLastName(mLastNameET.getText().toString());
      CurrentUser.getInstance().setCity(mCityET.getText().toString());
      CurrentUser.getInstance().setGender(mCurrentGender);
      CurrentUser.getInstance().setDeviceType(Utils.getDeviceType(this));
      CurrentUser.getInstance().setBirthDay(birthday);
      // CurrentUser already holds the form values here, so this call hides the save item before
      // the update is sent and the screen closes.
      setEditing();
      UserClient.getInstance()
          .updateProfile(mFirstNameET.getText().toString(), mLastNameET.getText().toString(), mCurrentGender,
              Utils.getDeviceType(this), birthday, CurrentUser.getInstance().getStatus(),
              mCityET.getText().toString());
      finish();
    } else {
      Toast.makeText(this, getString(R.string.profile_edit_error), Toast.LENGTH_SHORT).show();
    }
  }

  @OnClick(R.id.profile_edit_birthday) public void birthdayClick() {
    DatePickerDialog dialog;
    if (mBirthdayBtn.getText() != null && !mBirthdayBtn.getText().equals("")) {
      // "05.03.1990" splits into day 5, month 3 and year 1990; the month is lowered to the
      // zero-based 2 the picker expects. Text in any other shape makes this parse throw.
      String[] dates = mBirthdayBtn.getText().toString().split("\\.");
      dialog = DatePickerDialog.newInstance(this, Integer.parseInt(dates[2]), Integer.parseInt(dates[1]) - 1,
          Integer.parseInt(dates[0]));
    } else {
      // The no-argument constructor takes no listener, so onDateSet must be attached separately
      // here.
      dialog = new DatePickerDialog();
      dialog.setOnDateSetListener(this);
    }
    dialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
    // Caps the picker at today, so a future birthday cannot be chosen.
    dialog.setMaxDate(Calendar.getInstance());
    dialog.show(getFragmentManager(), "Datepickerdialog");
  }

  @Override public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
    // Date takes years since 1900 and a zero-based month: year 1990, monthOfYear 2 and day 5 give
    // new Date(90, 2, 5), shown as "05.03.1990".
    mBirthdayBtn.setText(mDateFormat.format(new Date(year - 1900, monthOfYear, dayOfMonth)));
    setEditing();
  }

  /**
   * Compares each form value with CurrentUser and shows the save item if any differ. A null stored
   * city counts as unchanged only while the city field is empty, so a null city with "Oslo" typed
   * shows the item.
   */
  private void setEditing() {
    final CurrentUser mUser = CurrentUser.getInstance();
    boolean isSaveItemVisible = false;
    Log.e("ProfileEditActivity", "mUser = " + mUser);
    Log.e("ProfileEditActivity", "mUser first name = " + mUser.getFirstName());
    Log.e("ProfileEditActivity", "mUser last name = " + mUser.getLastName());
    Log.e("ProfileEditActivity", "mUser city = " + mUser.getCity());
    Log.e("ProfileEditActivity", "mUser birthday = " + mUser.getBirthDay());
    Log.e("ProfileEditActivity", "");
    Log.e("ProfileEditActivity", "mFirstNameET = " + mFirstNameET);
    Log.e("ProfileEditActivity", "mFirstNameET = " + mLastNameET);
    Log.e("ProfileEditActivity", "mFirstNameET = " + mCityET);
    Log.e("ProfileEditActivity", "mFirstNameET = " + mBirthdayBtn);
    if (!mUser.getFirstName().equals(mFirstNameET.getText().toString()) || !mUser.getLastName()
        .equals(mLastNameET.getText()
            .toString()) || (mUser.getCity() == null && mCityET.getText().toString().length() > 0) || (
        mUser.getCity() != null && !mUser.getCity()
            .equals(mCityET.getText()
                .toString())) || !mUser.getBirthDay()
        .equals(mBirthdayBtn.getText()
            .toString()) || mCurrentGender != mUser.getGender()) {
      isSaveItemVisible = true;
    }
    // Visibility is set on every call, so undoing all edits hides the item again.
    mSaveItem.setVisible(isSaveItemVisible);
  }

  @Override public void onTextChanged(EditText editText, String text) {
    setEditing();
  }

  @Override public void onCurrentUserUpdated() {
    // A user update from the server reloads the form and overwrites anything not yet saved.
    init();
  }

  @Override public void onClientError(String error_from, String error_type) {
    // Only the no-network and no-connection types show the snackbar; every other error type is
    // ignored here.
    switch (error_type) {
      case "error_no_network":
      case "error_no_connection":
        Network.showNetworkSnackBar(this, mParent);
        break;
    }
  }
}
