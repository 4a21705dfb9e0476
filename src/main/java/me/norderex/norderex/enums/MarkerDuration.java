/*
 * Converts marker durations to and from the codes 0 (ENDLESS) and 1 (TIMED). Decoding any other
 * code yields ENDLESS.
 */
package me.norderex.norderex.enums;

public enum MarkerDuration {
    ENDLESS, TIMED;


    public static MarkerDuration valueOf(int arg){
        MarkerDuration duration = ENDLESS;
        switch (arg){
            case 0:
                duration = ENDLESS;
                break;
            case 1:
                duration = TIMED;
                break;
        }
        return duration;
    }

    public static int  valueOf(MarkerDuration arg){
        // Only TIMED changes this value, so ENDLESS encodes as 0 by default.
        int i = 0;
        switch (arg){
            case TIMED:
                i = 1;
                break;
        }
        return i;
    }
}
