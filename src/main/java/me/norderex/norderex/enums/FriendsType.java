/*
 * Converts friend list categories to and from integer codes 0 to 5, following declaration order.
 * Any code outside that range decodes to TYPE_UNKNOWN. TYPE_UNKNOWN encodes as 6, which has no
 * decode case and so also decodes back to TYPE_UNKNOWN.
 */
package me.norderex.norderex.enums;

public enum FriendsType {
    TYPE_FRIENDS,
    TYPE_ONLINE,
    TYPE_INBOX,
    TYPE_OUTBOX,
    TYPE_BLACKLIST,
    TYPE_GLOBAL,
    TYPE_UNKNOWN;

    public static FriendsType valueOf(int value){
        // The default covers every code without a case, such as -1 or 6.
        FriendsType type = TYPE_UNKNOWN;
        switch (value){
            case 0 :
                type = TYPE_FRIENDS;
                break;
            case 1 :
                type = TYPE_ONLINE;
                break;
            case 2 :
                type = TYPE_INBOX;
                break;
            case 3 :
                type = TYPE_OUTBOX;
                break;
            case 4 :
                type = TYPE_BLACKLIST;
                break;
            case 5 :
                type = TYPE_GLOBAL;
                break;
        }
        return type;
    }

    public static int valueOf(FriendsType type){
        // 6 is left for TYPE_UNKNOWN, the only constant with no case below, and equals its
        // ordinal.
        int i = 6;
        switch (type){
            case TYPE_FRIENDS:
                i = 0;
                break;
            case TYPE_ONLINE:
                i = 1;
                break;
            case TYPE_INBOX:
                i = 2;
                break;
            case TYPE_OUTBOX:
                i = 3;
                break;
            case TYPE_BLACKLIST:
                i = 4;
                break;
            case TYPE_GLOBAL:
                i = 5;
                break;
        }
        return i;
    }
}
