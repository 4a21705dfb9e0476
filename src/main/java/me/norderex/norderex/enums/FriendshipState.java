/*
 * Converts friendship states to and from integer codes 0 to 2 in declaration order. Codes outside
 * that range decode to NONE, so 5 and 0 both give NONE.
 */
package me.norderex.norderex.enums;

public enum FriendshipState {
    NONE,
    CONFIRMED,
    IGNORED;

    public static FriendshipState valueOf(int state){
        FriendshipState friendshipState = NONE;
        switch (state){
            case 0:
                friendshipState = NONE;
                break;
            case 1:
                friendshipState = CONFIRMED;
                break;
            case 2:
                friendshipState = IGNORED;
                break;
        }
        return friendshipState;
    }

    public static int valueOf(FriendshipState state){
        // -1 is never returned for a non-null argument, because every constant has a case below.
        int i = -1;
        switch (state){
            case NONE:
                i = 0;
                break;
            case CONFIRMED:
                i = 1;
                break;
            case IGNORED:
                i = 2;
                break;
        }
        return i;
    }
}
