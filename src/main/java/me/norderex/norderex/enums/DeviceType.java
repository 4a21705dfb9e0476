/*
 * Maps device kinds to and from integer codes 0 to 3 in declaration order. Any other code decodes
 * to UNKNOWN. UNKNOWN encodes as -1, which decodes back to UNKNOWN.
 */
package me.norderex.norderex.enums;

public enum DeviceType {
    IPAD,
    IPHONE,
    ANDROID_TABLET,
    ANDROID_PHONE,
    UNKNOWN;

    public static DeviceType valueOf(int value){
        DeviceType type;
        switch (value){
            case 0:
                type = IPAD;
                break;
            case 1:
                type = IPHONE;
                break;
            case 2:
                type = ANDROID_TABLET;
                break;
            case 3:
                type = ANDROID_PHONE;
                break;
            default:
                type = UNKNOWN;
        }
        return type;
    }

    public static int valueOf(DeviceType type){
        // Stays -1 for UNKNOWN, the only constant with no case below. A null argument makes the
        // switch throw NullPointerException.
        int i = -1;
        switch (type){
            case IPAD:
                i = 0;
                break;
            case IPHONE:
                i = 1;
                break;
            case ANDROID_TABLET:
                i = 2;
                break;
            case ANDROID_PHONE:
                i = 3;
                break;
        }
        return i;
    }
}
