package me.norderex.norderex.enums;

public enum Gender {
    MAN,
    WOMAN,
    NONE;

    /**
     * Any code other than 0 or 1 decodes as NONE.
     */
    public static Gender valueOf(int state){
        Gender friendshipState = NONE;
        switch (state){
            case 0:
                friendshipState = MAN;
                break;
            case 1:
                friendshipState = WOMAN;
                break;
        }
        return friendshipState;
    }

    /**
     * Round trip holds for all three constants: NONE encodes as 2, which decodes back to NONE.
     */
    public static int valueOf(Gender state){
        int i = 2;
        switch (state){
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
