// Stand-in for the VK SDK's signed-in account: the account the stand-in's login answers with and whose data its API
// requests answer. Configure it from the start or a test:
//   com.vk.sdk.StandInAccount.set(2001L, "Ivan", "Petrov", 2002L, 2003L);         // id, first name, last name, friends' ids
//   com.vk.sdk.StandInAccount.setProfile("5.3.1990", 2, "Moscow", "Tula", null); // bdate (d.M.yyyy), sex (1 woman, 2 man),
//                                                                                 // city title, home town, photo_400_orig URL
//   com.vk.sdk.StandInAccount.clear();                                            // no account: every login fails
// No account is configured at first.
package com.vk.sdk;

public final class StandInAccount {

    private static volatile boolean sSet = false;
    private static volatile long sId;
    private static volatile String sFirstName;
    private static volatile String sLastName;
    private static volatile String sBirthDate;
    private static volatile int sSex;
    private static volatile String sCity;
    private static volatile String sHomeTown;
    private static volatile String sPhotoUrl;
    private static volatile long[] sFriendIds = new long[0];

    private StandInAccount() {
    }

    /**
     * Configures the account; its birth date, sex, city, home town and photo are unset until setProfile.
     */
    public static synchronized void set(long id, String firstName, String lastName, long... friendIds) {
        sId = id;
        sFirstName = firstName;
        sLastName = lastName;
        sFriendIds = friendIds != null ? friendIds.clone() : new long[0];
        sBirthDate = null;
        sSex = 0;
        sCity = null;
        sHomeTown = null;
        sPhotoUrl = null;
        sSet = true;
    }

    /**
     * bdate as VK gives it ("d.M.yyyy"), sex 0 unknown / 1 woman / 2 man, city title, home town, photo URL; null
     * leaves a field out.
     */
    public static synchronized void setProfile(String bdate, int sex, String city, String homeTown, String photoUrl) {
        sBirthDate = bdate;
        sSex = sex;
        sCity = city;
        sHomeTown = homeTown;
        sPhotoUrl = photoUrl;
    }

    /**
     * Removes the account: logins fail from now on (the current token stays until the next login).
     */
    public static synchronized void clear() {
        sSet = false;
        sId = 0;
        sFirstName = null;
        sLastName = null;
        sBirthDate = null;
        sSex = 0;
        sCity = null;
        sHomeTown = null;
        sPhotoUrl = null;
        sFriendIds = new long[0];
    }

    public static boolean isSet() {
        return sSet;
    }

    public static long getId() {
        return sId;
    }

    public static String getFirstName() {
        return sFirstName;
    }

    public static String getLastName() {
        return sLastName;
    }

    public static String getBirthDate() {
        return sBirthDate;
    }

    public static int getSex() {
        return sSex;
    }

    public static String getCity() {
        return sCity;
    }

    public static String getHomeTown() {
        return sHomeTown;
    }

    public static String getPhotoUrl() {
        return sPhotoUrl;
    }

    public static long[] getFriendIds() {
        return sFriendIds.clone();
    }
}
