/*
 * Converts chat message kinds to and from codes 0 to 3 in declaration order. Decoding any code
 * outside that range yields TEXT, the kind for code 0.
 */
package me.norderex.norderex.enums;

public enum MessageType {
    TEXT,
    JOIN,
    LEAVE,
    BAN;

    /**
     * Codes outside 0 to 3, such as 4 or -1, fall through every case and keep the TEXT preset.
     */
    public static MessageType valueOf(int type){
        MessageType messageType = TEXT;
        switch (type){
            case 0:
                messageType = TEXT;
                break;
            case 1:
                messageType = JOIN;
                break;
            case 2:
                messageType = LEAVE;
                break;
            case 3:
                messageType = BAN;
                break;
        }
        return messageType;
    }

    public static int valueOf(MessageType type){
        // Every current constant has a case, so this preset 0 is always overwritten for a non-null
        // argument.
        int messageType = 0;
        switch (type){
            case TEXT:
                messageType = 0;
                break;
            case JOIN:
                messageType = 1;
                break;
            case LEAVE:
                messageType = 2;
                break;
            case BAN:
                messageType = 3;
                break;
        }
        return messageType;
    }
}
