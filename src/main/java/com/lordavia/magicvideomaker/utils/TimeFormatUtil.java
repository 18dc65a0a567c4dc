/*
 * Formats durations for display.
 */
package com.lordavia.magicvideomaker.utils;

public class TimeFormatUtil {
    /**
     * Milliseconds as whole seconds followed by the unit, e.g. 125400 and "s" give "125s".
     */
    public static String formatDuration(long millis, String unit) {
        // Rounds half up, so 1500 ms gives 2 and 1499 ms gives 1.
        return Math.round(millis / 1000.0) + unit;
    }
}
