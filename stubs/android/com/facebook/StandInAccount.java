// Stand-in for the Facebook SDK's signed-in account: the account the stand-in's login answers with and whose data its
// graph requests answer. Configure it from the start or a test:
//   com.facebook.StandInAccount.set("1001", "Anna", "Smith", "1002", "1003");   // id, first name, last name, friends' ids
//   com.facebook.StandInAccount.setProfile("5/3/1990", "female", "Berlin");     // birthday (d/M/yyyy), gender, hometown
//   com.facebook.StandInAccount.clear();                                         // no account: every login cancels
// No account is configured at first.
package com.facebook;

public final class StandInAccount {

    private static volatile String sId;
    private static volatile String sFirstName;
    private static volatile String sLastName;
    private static volatile String sBirthday;
    private static volatile String sGender;
    private static volatile String sHometown;
    private static volatile String[] sFriendIds = new String[0];

    private StandInAccount() {
    }

    /**
     * Configures the account; its birthday, gender and hometown are unset until setProfile.
     */
    public static synchronized void set(String id, String firstName, String lastName, String... friendIds) {
        sId = id;
        sFirstName = firstName;
        sLastName = lastName;
        sFriendIds = friendIds != null ? friendIds.clone() : new String[0];
        sBirthday = null;
        sGender = null;
        sHometown = null;
    }

    /**
     * Birthday as the app reads it ("d/M/yyyy"), gender "male" / "female", hometown name; null leaves a field out.
     */
    public static synchronized void setProfile(String birthday, String gender, String hometown) {
        sBirthday = birthday;
        sGender = gender;
        sHometown = hometown;
    }

    /**
     * Removes the account and signs out: logins cancel from now on.
     */
    public static synchronized void clear() {
        sId = null;
        sFirstName = null;
        sLastName = null;
        sBirthday = null;
        sGender = null;
        sHometown = null;
        sFriendIds = new String[0];
        AccessToken.setCurrentAccessToken(null);
    }

    public static boolean isSet() {
        return sId != null;
    }

    public static String getId() {
        return sId;
    }

    public static String getFirstName() {
        return sFirstName;
    }

    public static String getLastName() {
        return sLastName;
    }

    public static String getBirthday() {
        return sBirthday;
    }

    public static String getGender() {
        return sGender;
    }

    public static String getHometown() {
        return sHometown;
    }

    public static String[] getFriendIds() {
        return sFriendIds.clone();
    }
}
