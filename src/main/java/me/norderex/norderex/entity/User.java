/*
 * Persists one user row in the "Users" table through ORMLite and keeps it in step with server
 * JSON, other User objects and social-profile responses. createOrUpdate loads the stored row by
 * id, applies update() and saves it again, so fields missing from the JSON keep their stored
 * values. update() also writes blacklist and friend-request rows through the DB DAOs as a side
 * effect. Photo getters call UserClient to download the image when its local file is missing. The
 * remaining helpers build display text (age, counts with plural forms, last-online time) from
 * Android resources.
 */
package me.norderex.norderex.entity;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.norderex.norderex.R;
import me.norderex.norderex.base.Base;
import me.norderex.norderex.db.DB;
import me.norderex.norderex.enums.DeviceType;
import me.norderex.norderex.enums.Gender;
import me.norderex.norderex.socket.UserClient;
import me.norderex.norderex.utils.Images;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "Users")
public class User extends Base {
	/**
	 * A lastOnline of exactly this value means the user is online now. Any other value is read by
	 * getOnline as seconds since the epoch.
	 */
	public static final long ONLINE = 0;

	@DatabaseField(columnName = "userId", id = true)
	private long userId;
	@DatabaseField
	private String webId;
	@DatabaseField(columnName = "username")
	private String username;
	@DatabaseField
	private String birthDay,  firstName, lastName;
	@DatabaseField
	private Gender gender;
	@DatabaseField
	private DeviceType deviceType;
	@DatabaseField
	private String city;
	@DatabaseField
	private String email;
	@DatabaseField
	private String photo;
	@DatabaseField
	private String photoUrl;
    @DatabaseField
    private String status;
    @DatabaseField(columnName = "last_online")
    private long lastOnline = -1;
    @DatabaseField
    private int guestsCount;
	@DatabaseField
    private int markersCount;
	@DatabaseField
    private int friendsCount;
	@DatabaseField
	private int followersCount;
	@DatabaseField
	private int followingsCount;
    @DatabaseField
    private long minFriendMarkerId;
    @DatabaseField
    private long minMarkerId;
	@DatabaseField
	private boolean isBusiness;
	@DatabaseField
	private boolean friendshipAvailable;

	@DatabaseField
	private String originalPhoto;
	@DatabaseField
	private String originalPhotoUrl;
	@DatabaseField
	private int originalPhotoWidth, originalPhotoHeight;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public User() {
	}

	public User(long userId) {
		setId(userId);
	}

	/**
	 * Null strings and enums in u leave this new object's defaults in place, so lastOnline stays
	 * -1 when u's is -1.
	 */
	public User(User u) {
		setUserParams(u);
	}

    /**
     * Runs update, so building a User from JSON also writes blacklist and friend rows to the
     * database, and it throws if the JSON is malformed.
     */
    public User(JSONObject o) throws Exception {
        update(o);
    }

    public static User createOrUpdate(JSONObject o) throws Exception {
        // getLong throws when "id" is absent, so the input must carry an id.
        long id = o.getLong("id");

        User u = DB.getUserDao().getUserById(id);
        // With no stored row this starts from defaults, and update fills userId from the same
        // "id".
        if (u == null) u = new User();

        u.update(o);

        DB.getUserDao().createOrUpdate(u);

        return u;
    }

    /**
     * org.json's isNull is true for both a missing key and JSON null, so each field changes only
     * when the key holds a real value. Otherwise it keeps what it had.
     */
    private void update(JSONObject o) throws Exception {
        if (!o.isNull("id")) userId = o.getLong("id");
        if (!o.isNull("web_id")) setWebId(o.getString("web_id"));
        if (!o.isNull("username")) username = o.getString("username");
        if (!o.isNull("first_name")) firstName = o.getString("first_name");
        if (!o.isNull("last_name")) lastName = o.getString("last_name");
        // Gender.valueOf(int) is the project's own code-to-enum lookup, and getIntGender reverses
        // it.
        if (!o.isNull("gender")) gender = Gender.valueOf(o.getInt("gender"));
        if (!o.isNull("device_type")) deviceType = DeviceType.valueOf(o.getInt("device_type"));
        if (!o.isNull("last_online")) lastOnline = o.getLong("last_online");
        if (!o.isNull("birthdate")) birthDay = o.getString("birthdate");
        if (!o.isNull("city")) city = o.getString("city");

        if (!o.isNull("photo")) photo = o.getString("photo");
        if (!o.isNull("photo_url")) photoUrl = o.getString("photo_url");
        if (!o.isNull("photo_original")) originalPhoto = o.getString("photo_original");
        if (!o.isNull("photo_original_url")) originalPhotoUrl = o.getString("photo_original_url");
        if (!o.isNull("photo_original_width")) originalPhotoWidth = o.getInt("photo_original_width");
        if (!o.isNull("photo_original_height")) originalPhotoHeight = o.getInt("photo_original_height");

        if (!o.isNull("status")) status = o.getString("status");

        if (!o.isNull("is_business")) isBusiness = o.getBoolean("is_business");
        if (!o.isNull("friendship_available")) friendshipAvailable = o.getBoolean("friendship_available");
        if (o.has("guests_count") && !o.isNull("guests_count")) guestsCount = o.getInt("guests_count");
        if (o.has("markers_count") && !o.isNull("markers_count")) markersCount = o.getInt("markers_count");
        if (o.has("friends_count") && !o.isNull("friends_count")) friendsCount = o.getInt("friends_count");
        if (o.has("followers_count") && !o.isNull("followers_count")) followersCount = o.getInt("followers_count");
        if (o.has("followings_count") && !o.isNull("followings_count")) followingsCount = o.getInt("followings_count");

        // The blacklist direction comes from these flags. With black_listed, the current user
        // blocked this user. With black_listed_from, this user blocked the current user. When
        // neither flag is true, or neither key is present, stored entries for this id are removed
        // in both columns. Any JSON without these flags therefore clears blacklist state for this
        // user.
        if (o.has("black_listed") && o.getBoolean("black_listed")) {
            BlackList b = new BlackList();
            // CurrentUser.getInstance() must already hold the signed-in user here, or the row gets
            // the wrong owner id.
            b.setUserId(CurrentUser.getInstance().getId());
            b.setBlacklistedUserId(o.getLong("id"));
            DB.getBlackListDao().createBlackList(b);
        } else if (o.has("black_listed_from") && o.getBoolean("black_listed_from")) {
            BlackList b = new BlackList();
            b.setBlacklistedUserId(CurrentUser.getInstance().getId());
            b.setUserId(o.getLong("id"));
            DB.getBlackListDao().createBlackList(b);
        } else {
            DB.getBlackListDao().deleteByUserId(o.getLong("id"));
            DB.getBlackListDao().deleteByBlackListedUserId(o.getLong("id"));
        }

        // A nested "request" object is stored as its own Friend row, not as a field of this user.
        if (o.has("request") && !o.isNull("request")) {
            Friend friend = new Friend(o.getJSONObject("request"));
            DB.getFriendDao().createOrUpdate(friend);
        }
    }

	/**
	 * Merge rules: strings, enums and lastOnline are copied only when u has a value. id, webId,
	 * the five counts, original photo size, isBusiness and friendshipAvailable are always copied,
	 * even as null, 0 or false. email and the two min marker ids are never copied.
	 */
	public void setUserParams(User u) {
        if (u.getDeviceType() != null) deviceType = u.getDeviceType();
        if (u.getUsername() != null) username = u.getUsername();
		if (u.getFirstName() != null) firstName = u.getFirstName();
        if (u.getBirthDay() != null) birthDay = u.getBirthDay();
        // getCity turns an empty string into null, so an empty city in u never replaces this one.
        if (u.getCity() != null) city = u.getCity();
		if (u.getGender() != null) gender = u.getGender();
		userId = u.getId();
		webId = u.getWebId();
        if (u.getLastName() != null) lastName = u.getLastName();
        // u.getPhoto() runs u's loadPhotoIfNeeded, so merging can start a download for u's photo.
        if (u.getPhoto() != null) photo = u.getPhoto();
        if (u.getStatus() != null) status = u.getStatus();
        if (u.getLastOnline() != -1) lastOnline = u.getLastOnline();
        markersCount = u.getMarkersCount();
		friendsCount = u.getFriendsCount();
		guestsCount = u.getGuestsCount();
		followersCount = u.getFollowersCount();
		followingsCount = u.getFollowingsCount();
        if (u.getPhotoUrl() != null) photoUrl = u.getPhotoUrl();
        if (u.getOriginalPhoto() != null) originalPhoto = u.getOriginalPhoto();
        if (u.getOriginalPhotoUrl() != null) originalPhotoUrl = u.getOriginalPhotoUrl();
        originalPhotoWidth = u.getOriginalPhotoWidth();
        originalPhotoHeight = u.getOriginalPhotoHeight();
        isBusiness = u.isBusiness();
		friendshipAvailable = u.isFriendshipAvailable();
	}

    /**
     * All six fields are copied without null checks, so nulls in friend clear them here. getPhoto
     * can also start a download for friend.
     */
    public void setUserFromFriend(User friend) {
        userId = friend.getId();
        webId = friend.getWebId();
        firstName = friend.getFirstName();
        lastName = friend.getLastName();
        lastOnline = friend.getLastOnline();
        photo = friend.getPhoto();
    }

    /**
     * Only the "response" entry whose id, prefixed with "vk_", equals the current username is
     * applied. For example, username "vk_42" matches the entry with id 42. With a null username
     * nothing matches. Any exception is printed and swallowed, so fields set before the failure
     * stay set.
     */
    public void setVKParams(JSONObject json) {
        try {
            JSONArray array = json.getJSONArray("response");
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                if (j.has("id") && ("vk_" + String.valueOf(j.getLong("id"))).equals(username)) {
                    if (j.has("id"))
                        username = "vk_" + j.getLong("id");

                    if (j.has("first_name"))
                        firstName = j.getString("first_name");

                    if (j.has("last_name"))
                        lastName = j.getString("last_name");

                    if (j.has("sex")) {
                        int g = j.getInt("sex");
                        // sex 0 becomes NONE, 1 becomes WOMAN, and any other number becomes MAN.
                        gender = g == 0 ? Gender.NONE : g == 1 ? Gender.WOMAN : Gender.MAN;
                    }

                    if (j.has("bdate")) {
                        String oldBirthDay = j.getString("bdate");
                        // Only full day.month.year dates are converted, so "5.3.1990" becomes
                        // "05.03.1990", the dd.MM.yyyy form getAge splits. A partial date such as
                        // "5.3" leaves birthDay unchanged.
                        if (oldBirthDay.split("\\.").length == 3) {
                            DateFormat oldFormat = new SimpleDateFormat("d.M.yyyy");
                            DateFormat newFormat = new SimpleDateFormat("dd.MM.yyyy");
                            Date oldDate = oldFormat.parse(oldBirthDay);
                            birthDay = newFormat.format(oldDate);
                        }
                    }

                    // The "city" object's title wins. home_town is used only when there is no
                    // "city" key, even if that object lacks a title.
                    if (j.has("city")) {
                        JSONObject city = j.getJSONObject("city");

                        if (city.has("title"))
                            this.city = city.getString("title");
                    } else if (j.has("home_town"))
                        this.city = j.getString("home_town");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like setVKParams, errors are printed and swallowed, and fields already assigned before the
     * failure keep their new values.
     */
    public void setFBParams(JSONObject json) {
        try {
            if (json.has("birthday")) {
                String oldBirthDay = json.getString("birthday");
                // The date is parsed as day/month/year, so "3/7/1985" becomes "03.07.1985". Dates
                // without three slash-separated parts are ignored.
                if (oldBirthDay.split("/").length == 3) {
                    DateFormat oldFormat = new SimpleDateFormat("d/M/yyyy");
                    DateFormat newFormat = new SimpleDateFormat("dd.MM.yyyy");
                    Date oldDate = oldFormat.parse(oldBirthDay);
                    birthDay = newFormat.format(oldDate);
                }
            }

            if (json.has("first_name"))
                this.firstName = json.getString("first_name");

            if (json.has("last_name"))
                this.lastName = json.getString("last_name");

            // Any value other than "male" or "female", or none, maps to NONE.
            switch (json.optString("gender")) {
                case "male":
                    gender = Gender.MAN;
                    break;
                case "female":
                    gender = Gender.WOMAN;
                    break;
                default:
                    gender = Gender.NONE;
                    break;
            }

            if (json.has("hometown"))
                this.city = json.getString("hometown");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public long getId() {
		return userId;
	}

	public void setId(long id) {
		this.userId = id;
	}

	public String getWebId() {
		return webId;
	}
	
	public void setWebId(String webId) {
		this.webId = webId;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String bDate) {
		this.birthDay = bDate;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public int getIntGender() {
		return Gender.valueOf(getGender());
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public int getIntDeviceType() {
		return DeviceType.valueOf(getDeviceType());
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getCity() {
		// An empty stored city is reported as null, so callers only need a null check.
		return city != null && !city.equals("") ? city : null;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Reading the photo has a side effect: when it names a file that isn't on disk, a download is
	 * requested.
	 */
	public String getPhoto() {
		loadPhotoIfNeeded();
		return photo;
	}

	/**
	 * Returns the same stored photo value as getPhoto but never triggers a download.
	 */
	public String getHash() {
		return photo;
	}
	
	public int getOriginalPhotoWidth() {
		return originalPhotoWidth;
	}

	public void setOriginalPhotoWidth(int originalPhotoWidth) {
		this.originalPhotoWidth = originalPhotoWidth;
	}

	public int getOriginalPhotoHeight() {
		return originalPhotoHeight;
	}

	public void setOriginalPhotoHeight(int originalPhotoHeight) {
		this.originalPhotoHeight = originalPhotoHeight;
	}
	
	public String getOriginalPhoto() {
		loadOriginalPhotoIfNeeded();
		return originalPhoto;
	}
	
	public void setOriginalPhoto(String originalPhoto) {
		this.originalPhoto = originalPhoto;
	}
	
	public String getOriginalPhotoUrl() {
		return originalPhotoUrl;
	}
	
	public void setOriginalPhotoUrl(String originalPhotoUrl) {
		this.originalPhotoUrl = originalPhotoUrl;
	}

	/**
	 * Setting a new value checks right away whether its file exists locally and requests a
	 * download if not.
	 */
	public void setPhoto(String photo) {
		Log.e("User", "setPhoto, photo was = '" + this.photo + "', photo became = " + photo);
		this.photo = photo;
		loadPhotoIfNeeded();
	}
	
	public File getPhotoFile() {
		// Resolves the local file through Images without checking existence or downloading.
		return Images.getImageFile(photo);
	}

	public boolean isPhotoExists() {
		loadPhotoIfNeeded();
		// A null or empty photo gives false before any file check.
		return photo != null && !photo.equals("") && Images.isFileExists(photo);
	}
	
	/**
	 * Every call made while the file is missing calls downloadPhoto again, because no pending
	 * state is kept here. The whole User is passed to UserClient.
	 */
	private void loadPhotoIfNeeded() {
		Log.e("User", "loadPhotoIfNeeded photo = " + photo + ", photo exists = " + Images.isFileExists(photo));
		if (photo != null && !photo.equals("") && !Images.isFileExists(photo)) {
			Log.e("User", "download photo");
			UserClient.getInstance().downloadPhoto(this);
		}
	}

	public File getOriginalPhotoFile() {
		return Images.getImageFile(originalPhoto);
	}

	public boolean isOriginalPhotoExists() {
		loadOriginalPhotoIfNeeded();
		// Checks only the local file for originalPhoto.
		return originalPhoto != null && !originalPhoto.equals("") && Images.isFileExists(originalPhoto);
	}
	
	private void loadOriginalPhotoIfNeeded() {
	}

    public long getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(long lastOnline) {
        this.lastOnline = lastOnline;
    }

    public boolean isOnline() {
        // The unknown value -1 does not count as online.
        return getLastOnline() == ONLINE;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getGuestsCount() {
        return guestsCount;
    }

    public void setGuestsCount(int guestsCount) {
        this.guestsCount = guestsCount;
    }

    public int getMarkersCount() {
        return markersCount;
    }

    public void setMarkersCount(int markersCount) {
        this.markersCount = markersCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }
	
    public int getFollowersCount() {
		return followersCount;
	}
	
	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}
	
	public int getFollowingsCount() {
		return followingsCount;
	}
	
	public void setFollowingsCount(int followingsCount) {
		this.followingsCount = followingsCount;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public boolean isBusiness() {
		return isBusiness;
	}

	public void setIsBusiness(boolean isBusiness) {
		this.isBusiness = isBusiness;
	}

	public boolean isFriendshipAvailable() {
		return this.friendshipAvailable;
	}

	public void setFriendshipAvailable(boolean friendshipAvailable) {
		this.friendshipAvailable = friendshipAvailable;
	}

    public long getMinFriendMarkerId() {
        return minFriendMarkerId;
    }

    public void setMinFriendMarkerId(long minFriendMarkerId) {
        this.minFriendMarkerId = minFriendMarkerId;
    }

    public long getMinMarkerId() {
        return minMarkerId;
    }

    public void setMinMarkerId(long minMarkerId) {
        this.minMarkerId = minMarkerId;
    }

    /**
     * Returns null when there is no birthday. Otherwise birthDay must be "dd.MM.yyyy": fewer than
     * three dot-separated parts or non-numeric parts make this method throw.
     */
    public String getAge(Context context) {
        String age = null;

        if (getBirthDay() != null && !getBirthDay().equals("")) {
        String[] sp = getBirthDay().split("\\.");

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // birthDay is "dd.MM.yyyy"; Calendar months are zero-based
        dob.set(Integer.parseInt(sp[2]), Integer.parseInt(sp[1]) - 1, Integer.parseInt(sp[0]));
        // Subtracts one year when this year's birthday hasn't come yet. Born 15.06.2000 and
        // checked on 14.06.2024: 2024 minus 2000 is 24, same month, day 14 is before 15, so the
        // age is 23.
        int count = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)))	{
            count--;
        }

            age = getCountedString(context, R.array.profile_years, count);
        }

        return age;
    }

    public String getMarkers(Context context) {
        return getCountedString(context, R.array.profile_status_markers, getMarkersCount());
    }

    public String getFriends(Context context) {
        return getCountedString(context, R.array.profile_status_friends, getFriendsCount());
    }

    public String getGuests(Context context) {
        return getCountedString(context, R.array.profile_status_guests, getGuestsCount());
    }

    public String getFollowers(Context context) {
        return getCountedString(context, R.array.profile_status_followers, getFollowersCount());
    }

    public String getFollowings(Context context) {
        return getCountedString(context, R.array.profile_status_followings, getFollowingsCount());
    }

    // Picks the plural form from the array: [0] many/zero, [1] one, [2] few
    public String getCountedString(Context context, int resId, int count) {
        // The array needs at least three entries, because indexes 0 to 2 are read.
        String[] forms = context.getResources().getStringArray(resId);

        // The result always starts with the number and a space, for example "21 " followed by the
        // chosen form.
        String value = String.valueOf(count) + " ";

        List<Integer> digits = new ArrayList<Integer>();
        // Digits are gathered least significant first, so index 0 is the ones digit and index 1
        // the tens digit. Zero or a negative count adds none.
        while (count > 0) {
            digits.add(count % 10);
            count /= 10;
        }

        if (digits.size() == 0) {
            // Zero, or any negative count, takes forms[0], such as "0 " plus forms[0].
            value += forms[0];
        } else if (digits.size() == 1) {
            int digit = digits.get(0);
            if (digit == 1) {
                value += forms[1];
            } else if (digit == 2 || digit == 3 || digit == 4) {
                value += forms[2];
            } else {
                value += forms[0];
            }
        } else if (digits.size() > 1) {
            // Only the last two digits decide: 21 and 101 take forms[1], 23 takes forms[2], while
            // 11, 12 and 114 take forms[0] because their tens digit is 1.
            int lastDigit = digits.get(0);
            int tensDigit = digits.get(1);
            if (lastDigit == 1) {
                if (tensDigit == 1) {
                    value += forms[0];
                } else {
                    value += forms[1];
                }
            } else if (lastDigit == 2 || lastDigit == 3 || lastDigit == 4) {
                if (tensDigit == 1) {
                    value += forms[0];
                } else {
                    value += forms[2];
                }
            }  else {
                value += forms[0];
            }
        }

        return value;
    }

    public String getOnline(Context context) {
        String online = "";

        if (isOnline()) {
            online = context.getResources().getString(R.string.chat_user_online);
        } else {
            DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            DateFormat dayMonthTimeFormat = new SimpleDateFormat("dd.MM HH:mm");
            DateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // lastOnline is in seconds and Date needs milliseconds. The unknown value -1 becomes a
            // moment just before the epoch, which falls in another year and gets the full date
            // format.
            Date lastOnlineDate = new Date(lastOnline * 1000);

            Calendar lastOnlineCalendar = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            lastOnlineCalendar.setTime(lastOnlineDate);

            // Precision narrows with recency. A different year shows the full date and time. A
            // different month or day of the same year shows "dd.MM HH:mm". The same day shows the
            // "today" string plus "HH:mm".
            if (lastOnlineCalendar.get(Calendar.YEAR) != now.get(Calendar.YEAR))
                online = dateTimeFormat.format(lastOnlineDate);
            else {
                if (lastOnlineCalendar.get(Calendar.MONTH) != now.get(Calendar.MONTH))
                    online = dayMonthTimeFormat.format(lastOnlineDate);
                else {
                    if (lastOnlineCalendar.get(Calendar.DATE) != now.get(Calendar.DATE)) {
                        online = dayMonthTimeFormat.format(lastOnlineDate);
                    } else {
                        online = context.getString(R.string.user_last_online_today) + " " + timeFormat.format(lastOnlineDate);
                    }
                }
            }

            // Only MAN picks the male wording. WOMAN, NONE and a null gender all get the female
            // string.
            String prefix = (gender == Gender.MAN ? context.getString(R.string.chat_user_no_online_male) : context.getString(R.string.chat_user_no_online_female)) + " ";
            online = prefix + online;
        }

        return online;
    }

	public String getFullName() {
		// A null name part appears as the text "null" through string concatenation.
		return getFirstName() + " " + getLastName();
	}

	public boolean isCurrentUser() {
		// Relies on equals below, which matches by id when the argument is a User.
		return this.equals(CurrentUser.getInstance());
	}

    @Override
    public boolean equals(Object o) {
        // Two Users with the same id are equal whatever their other fields. Anything else falls
        // back to Base.equals.
        if (o instanceof User && ((User)o).getId() == getId()) {
            return true;
        }

        return super.equals(o);
    }

	@Override
	public String toString() {
		// followersCount, followingsCount and the original photo fields are left out of this text.
		return "User{" +
				"userId=" + userId +
				", webId='" + webId + '\'' +
				", username='" + username + '\'' +
				", birthDay='" + birthDay + '\'' +
				", firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				", gender=" + gender +
				", deviceType=" + deviceType +
				", city='" + city + '\'' +
				", email='" + email + '\'' +
				", photo='" + photo + '\'' +
				", photoUrl='" + photoUrl + '\'' +
				", status='" + status + '\'' +
				", lastOnline=" + lastOnline +
				", guestsCount=" + guestsCount +
				", markersCount=" + markersCount +
				", friendsCount=" + friendsCount +
				", minFriendMarkerId=" + minFriendMarkerId +
				", minMarkerId=" + minMarkerId +
				", isBusiness=" + isBusiness +
				", friendshipAvailable=" + friendshipAvailable +
				'}';
	}

	public static class UserLastNameComparator implements Comparator<User> {
		@Override
		public int compare(User u1, User u2) {
			// Both users need non-null last names, or this throws. Ordering ignores case.
			if (u1.getLastName().equalsIgnoreCase(u2.getLastName())) return 0;
			else return u1.getLastName().compareToIgnoreCase(u2.getLastName());
		}
	}

	public static class UserComparator implements Comparator<User> {
		@Override
		public int compare(User u1, User u2) {
			// A null first or last name becomes the text "null", so such users sort as if named
			// "null". Comparison ignores case.
			String s1 = u1.getFirstName() + " " + u1.getLastName();
			String s2 = u2.getFirstName() + " " + u2.getLastName();

			if (s1.equalsIgnoreCase(s2)) return 0;
			else return s1.compareToIgnoreCase(s2);
		}
	}
}
