/*
 * Computes integer base-2 logarithms by scanning powers of two, and clamps int, float and long
 * values into a range.
 */
package me.norderex.norderex.image;

public class MathUtils {

    /**
     * Returns the smallest i in 0..30 with 2^i >= value, or 31 if there is none. For 5 that is 3,
     * since 8 >= 5. Values at or below 1 give 0.
     */
    public static int ceilLog2(float value) {
        int i;
        for (i = 0; i < 31; i++) {
            if ((1 << i) >= value) break;
        }
        return i;
    }

    /**
     * Returns the largest i with 2^i <= value. For 5 the first larger power is 8 at i=3, so the
     * result is 2. Values below 1 give -1, and values of 2^30 or more give 30.
     */
    public static int floorLog2(float value) {
        int i;
        for (i = 0; i < 31; i++)  {
            if ((1 << i) > value) break;
        }
        return i - 1;
    }

    /**
     * x is checked against max first, so when min > max every input above max returns max.
     */
    public static int clamp(int x, int min, int max) {
        return (x > max) ? max : (x < min) ?  min : x;
    }

    public static float clamp(float x, float min, float max) {
        return (x > max) ? max : (x < min) ? min : x;
    }

    public static long clamp(long x, long min, long max) {
        return (x > max) ? max : (x < min) ? min : x;
    }
}
