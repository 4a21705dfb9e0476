/*
 * Converts genders to and from the codes 0 (MAN), 1 (WOMAN) and 2 (NONE). Any code other than 0 or
 * 1 decodes to NONE, including 2.
 */
package me.norderex.norderex.enums;

public enum Gender {
    MAN,
    WOMAN,
    NONE;

    public static Gender valueOf(int code){
        Gender gender = NONE;
        switch (code){
            case 0:
                gender = MAN;
                break;
            case 1:
                gender = WOMAN;
                break;
        }
        return gender;
    }

    public static int valueOf(Gender gender){
        // Preset to 2 and also set by the NONE case, so NONE always encodes as 2.
        int i = 2;
        switch (gender){
            case NONE:
                i = 2;
                break;
            case MAN:
                i = 0;
                break;
            case WOMAN:
                i = 1;
                break;
        }
        return i;
    }
}
