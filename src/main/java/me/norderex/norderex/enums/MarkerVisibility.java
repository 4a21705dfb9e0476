/*
 * Converts marker visibility settings to and from codes 0 to 3 in declaration order. Any code
 * outside that range, such as 9, decodes to ALL, the same as 0.
 */
package me.norderex.norderex.enums;

public enum MarkerVisibility {
    ALL, FRIENDS, FRIENDS_AND_FOLLOWERS, LIST_OF_FRIENDS;

    public static MarkerVisibility valueOf(int state){
        MarkerVisibility visibility = ALL;
        switch (state){
            case 0 :
                visibility = ALL;
                break;
            case 1 :
                visibility = FRIENDS;
                break;
            case 2 :
                visibility = FRIENDS_AND_FOLLOWERS;
                break;
            case 3 :
                visibility = LIST_OF_FRIENDS;
                break;
        }
        return visibility;
    }

    public static int valueOf(MarkerVisibility state){
        // ALL has no case below and keeps this preset 0, which matches the code it decodes from.
        int i = 0;
        switch (state){
            case FRIENDS:
                i = 1;
                break;
            case FRIENDS_AND_FOLLOWERS:
                i = 2;
                break;
            case LIST_OF_FRIENDS:
                i = 3;
                break;
        }
        return i;
    }
}
