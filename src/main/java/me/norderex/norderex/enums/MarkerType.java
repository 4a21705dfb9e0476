/*
 * Converts marker categories to and from codes 0 to 4 in declaration order. Any code outside that
 * range, such as -1 or 7, decodes to CHATTING, the same as 0.
 */
package me.norderex.norderex.enums;

public enum MarkerType {
    CHATTING,
    TRANSPORT,
    SPORT,
    HELP,
    OTHER;

    public static MarkerType valueOf(int state){
        MarkerType type = CHATTING;
        switch (state){
            case 0:
                type = CHATTING;
                break;
            case 1:
                type = TRANSPORT;
                break;
            case 2:
                type = SPORT;
                break;
            case 3:
                type = HELP;
                break;
            case 4:
                type = OTHER;
                break;
        }
        return type;
    }

    public static int valueOf(MarkerType state){
        // CHATTING has no case below and keeps this preset 0, which matches the code it decodes
        // from.
        int i = 0;
        switch (state){
            case TRANSPORT:
                i = 1;
                break;
            case SPORT:
                i = 2;
                break;
            case HELP:
                i = 3;
                break;
            case OTHER:
                i = 4;
                break;
        }
        return i;
    }
}
